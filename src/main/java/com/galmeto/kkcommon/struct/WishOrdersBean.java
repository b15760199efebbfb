package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of WishOrdersBean.
 */
public class WishOrdersBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public long addTime;
	public String addrInfo;
	public String courierCompany;
	public int goodsCount;
	public String goodsDesc;
	public String goodsUrl;
	public int state;
	public int type;
	public String waybillNumber;
	public String wishGoodsIcon;
	public String wishGoodsName;
	public int wishGoodsPrice;
	public int wishOrderId;

	public long getAddTime() { return addTime; }
	public String getAddrInfo() { return addrInfo; }
	public String getCourierCompany() { return courierCompany; }
	public int getGoodsCount() { return goodsCount; }
	public String getGoodsDesc() { return goodsDesc; }
	public String getGoodsUrl() { return goodsUrl; }
	public int getState() { return state; }
	public int getType() { return type; }
	public String getWaybillNumber() { return waybillNumber; }
	public String getWishGoodsIcon() { return wishGoodsIcon; }
	public String getWishGoodsName() { return wishGoodsName; }
	public int getWishGoodsPrice() { return wishGoodsPrice; }
	public int getWishOrderId() { return wishOrderId; }
}

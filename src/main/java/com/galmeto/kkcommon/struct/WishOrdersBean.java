package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of WishOrdersBean.
 */
public class WishOrdersBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public long addTime;
	public AddrInfoBean addrInfo;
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
	public AddrInfoBean getAddrInfo() { return addrInfo; }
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

	/** The delivery address of an order. */
	public static class AddrInfoBean implements Serializable {
		private static final long serialVersionUID = 1L;

		private String consigneeName;
		private String consigneeMobile;
		private String detailAddress;

		public String getConsigneeName() { return consigneeName; }
		public String getConsigneeMobile() { return consigneeMobile; }
		public String getDetailAddress() { return detailAddress; }
	}
}

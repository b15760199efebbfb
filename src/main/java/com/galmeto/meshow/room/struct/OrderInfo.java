package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.struct.AddressInfoBean;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * An order of the room shop, read with Gson from the order APIs (field names are the JSON keys); money values are in cents.
 */
public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String orderNo;
    public int orderState;
    public int orderType;
    public String nickname;
    public long sellerId;
    public long buyerId;
    public long distributorId;
    public int orderMoney;
    public int expressMoney;
    public String paymentName;
    public long addTime;
    public ArrayList<ProductInfo> products;
    public AddressInfoBean addrInfo;
    public ExpressInfo expressInfo;
    public RefundInfo refundInfo;
}

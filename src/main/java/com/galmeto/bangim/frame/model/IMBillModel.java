/*
 * Order card carried inside a custom message and serialised with Gson. @Keep stops code shrinking
 * from removing or renaming the class, whose field names become the JSON keys.
 */
package com.galmeto.bangim.frame.model;

import android.support.annotation.Keep;

import com.galmeto.kkcommon.util.GsonUtil;

/**
 * 功能描述 自定义消息体
 */
@Keep
public class IMBillModel {
    /**
     * Defaults to orderMsgType, the value that CustomMessage maps to type 7 and reads back into
     * this class.
     */
    private String pushMsgType="orderMsgType";
    private String orderNo; //订单号
    private String productName; //货品名称
    /**
     * CustomMessage divides this by 100 for display, so 12345 is shown as 123.45.
     */
    private long total;//货品金额
    private long postage;//运费
    private String merchantPhone;//商家电话
    public String productUrl;//货品图片

    public IMBillModel(String orderNO, String productName, long total, long postage, String merchantPhone,String productUrl){
        this.orderNo = orderNO;
        this.productName = productName;
        this.total = total;
        this.postage = postage;
        this.merchantPhone = merchantPhone;
        this.productUrl=productUrl;
    }

    /**
     * Serialises every field, pushMsgType included, so the JSON can be sent as custom data and
     * parsed back by CustomMessage.
     */
    public String toJson(){
        return GsonUtil.toJson(this);
    }


    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPushMsgType() {
        return pushMsgType;
    }

    public void setPushMsgType(String pushMsgType) {
        this.pushMsgType = pushMsgType;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public long getPostage() {
        return postage;
    }

    public void setPostage(int postage) {
        this.postage = postage;
    }

    public String getMerchantPhone() {
        return merchantPhone;
    }

    public void setMerchantPhone(String merchantPhone) {
        this.merchantPhone = merchantPhone;
    }


}

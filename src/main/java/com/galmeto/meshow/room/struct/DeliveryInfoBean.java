package com.galmeto.meshow.room.struct;

import java.io.Serializable;

/**
 * Where won dolls are sent, read with Gson.
 */
public class DeliveryInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String consignee;
    public String mobile;
    public String address;

    public String getConsignee() {
        return consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }
}

package com.galmeto.meshow.room.struct;

/**
 * A doll the user caught and exchanged, read with Gson: type 1 for doll tickets (their number),
 * type 2 to be delivered (to the consignee, phone and address given).
 */
public class DollExchangedBean extends UnExchangesBean {
    public int type;
    public int dollTicketCount;
    public String consignee;
    public String mobile;
    public String address;

    public int getType() {
        return type;
    }

    public int getDollTicketCount() {
        return dollTicketCount;
    }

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

package com.galmeto.meshow.room.struct;

import java.io.Serializable;

/**
 * Shipping of an order: courier company and waybill number.
 */
public class ExpressInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String courierCompany;
    public String waybillNumber;
}

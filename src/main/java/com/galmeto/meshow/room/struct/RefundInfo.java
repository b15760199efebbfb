package com.galmeto.meshow.room.struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Refund request of an order; the price is in cents.
 */
public class RefundInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public long refundPrice;
    public String refundDesc;
    public ArrayList<RefundImage> refundUrls;
}

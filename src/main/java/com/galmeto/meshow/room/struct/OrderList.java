package com.galmeto.meshow.room.struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of orders and the total count.
 */
public class OrderList implements Serializable {
    private static final long serialVersionUID = 1L;

    public int count;
    public ArrayList<OrderInfo> orders;
}

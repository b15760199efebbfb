/*
 * Wraps a count and a list of WishOrdersBean. The count is stored on its own, not derived from the
 * list size, so the two can differ.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 心愿单订单 bean
 */
@Keep
public class WishGoodsOrderBean {
    private int count;
    private List<WishOrdersBean> wishOrders;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<WishOrdersBean> getWishOrders() {
        return wishOrders;
    }

    public void setWishOrders(List<WishOrdersBean> wishOrders) {
        this.wishOrders = wishOrders;
    }
}

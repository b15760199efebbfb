/*
 * An OrderListLoader that supplies order status 4 and list type 2; loading and callbacks come from
 * the base class.
 */
package com.galmeto.meshow.order;

import android.content.Context;

/**
 * @brief 退款售后列表的model
 */
public class ShippedOrderPage extends OrderListLoader {

    public ShippedOrderPage(Context context, OrderListCallback callback) {
        super(context, callback);
    }

    @Override
    protected int getOrderStatus() {
        return 4;
    }

    @Override
    protected int getListType() {
        return 2;
    }
}

/*
 * List page whose tab type is orderType and whose extra type is always 0. setOrderType also pushes
 * the value to the adapter, because the superclass constructor reads getOrderType before orderType
 * is initialized and so gives the adapter 0.
 */
package com.galmeto.meshow.order;

import android.content.Context;
import android.view.View;

public class OrderTypeList extends OrderListPage {

    private int orderType = 1;

    public OrderTypeList(Context context, View root, OrderListPage.OrderListListener listener) {
        super(context, root, listener);
    }

    public void setOrderType(int type) {
        orderType = type;
        if (adapter != null) {
            adapter.setTabType(type);
        }
    }

    @Override
    public int getOrderType() {
        return orderType;
    }

    @Override
    public int getExtraType() {
        return 0;
    }
}

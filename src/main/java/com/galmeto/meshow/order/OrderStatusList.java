/*
 * Loader for one order list with the status fixed at 0 and the list type taken from pageType,
 * which is 1 unless setPageType changes it.
 */
package com.galmeto.meshow.order;

import android.content.Context;

public class OrderStatusList extends OrderListLoader {

    private int pageType = 1;

    public OrderStatusList(Context context, OrderListCallback orderListCallback) {
        super(context, orderListCallback);
    }

    public void setPageType(int type) {
        pageType = type;
    }

    @Override
    protected int getOrderStatus() {
       return 0;
    }

    @Override
    protected int getListType() {
        return pageType;
    }

}

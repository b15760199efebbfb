/*
 * An OrderListLoader that supplies order status 2 and list type 2; everything else is inherited.
 */
package com.galmeto.meshow.order;

import android.content.Context;

public class WaitDeliverLoader extends OrderListLoader {

    public WaitDeliverLoader(Context context, OrderListCallback callback) {
        super(context, callback);
    }

    @Override
    protected int getOrderStatus() {
        return 2;
    }

    @Override
    protected int getListType() {
        return 2;
    }
}

/*
 * An OrderListPage that supplies order type 2 and extra type 4; all list behavior comes from the
 * base class.
 */
package com.galmeto.meshow.order;

import android.content.Context;
import android.view.View;

/**
 * @brief 退款/售后的列表页
 */
public class RefundSalesListPage extends OrderListPage {

    public RefundSalesListPage(Context context, View contentView, OrderListListener listener) {
        super(context, contentView, listener);

    }

    @Override
    public int getOrderType() {
        return 2;
    }

    @Override
    public int getExtraType() {
        return 4;
    }
}

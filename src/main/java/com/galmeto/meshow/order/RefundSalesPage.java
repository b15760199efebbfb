/*
 * A page view that builds its model and list controller lazily and wires them to each other. The
 * model, a ShippedOrderPage, delivers loaded orders to the RefundSalesListPage controller through
 * showOrders. The controller sends refresh and load-more requests back to the model and passes
 * order changes to listener. showActions turns load-more on or off, and onShow refreshes only once
 * until onEnd clears locked.
 */
package com.galmeto.meshow.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.meshow.goldtask.BaseGoldTaskView;
import com.galmeto.meshow.goldtask.GoldTaskBase;
import com.galmeto.meshow.goldtask.GoldTaskViewBase;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.struct.OrderInfo;

import java.util.List;

/**
 * @brief 退款售后列表
 */
public class RefundSalesPage extends BaseGoldTaskView {

    private Context context;
    /**
     * Stored so that a controller created later still picks up the setting in ensureListPage.
     */
    private boolean showActions = true;

    public RefundSalesPage(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Applied at once if the controller already exists; otherwise it takes effect when
     * ensureListPage creates the controller.
     */
    public void setShowActions(boolean show) {
        this.showActions = show;
        if (controller != null) {
            ((RefundSalesListPage) controller).setLoadMore(show);
        }
    }

    @Override
    public void onShow() {
        // locked makes the refresh happen once per showing. onEnd clears it.
        if (model != null && !locked) {
            ((ShippedOrderPage) model).refresh();
            this.locked = true;
        }
    }

    @Override
    public void onEnd() {
        super.onEnd();
        this.locked = false;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.kk_order_refund_sales_page, null);
    }

    /**
     * Built only once. Loaded orders are dropped if no controller exists yet to show them.
     */
    protected ShippedOrderPage ensureModel() {
        if (model == null) {
            model = new ShippedOrderPage(context, new OrderListLoader.OrderListCallback() {
                @Override
                public void onOrdersLoaded(List<OrderInfo> orders, boolean append, boolean hasMore) {
                    if (controller != null) {
                        ((RefundSalesListPage) controller).showOrders(orders, append, hasMore);
                    }
                }
            });
        }
        return (ShippedOrderPage) model;
    }

    protected RefundSalesListPage ensureListPage(View view) {
        if (controller == null) {
            // Refresh and load-more go to the model. onOrderChanged is passed on to listener when
            // one is set. The controller casts rely on it being created only here.
            controller = new RefundSalesListPage(context, view, new OrderListPage.OrderListListener() {
                @Override
                public void onRefresh() {
                    if (model != null) {
                        ((ShippedOrderPage) model).refresh();
                    }
                }

                @Override
                public void onLoadMore() {
                    if (model != null) {
                        ((ShippedOrderPage) model).loadMore();
                    }
                }

                @Override
                public void onOrderChanged() {
                    if (listener != null) {
                        listener.onFinished();
                    }
                }
            });
            ((RefundSalesListPage) controller).setLoadMore(showActions);
        }
        return (RefundSalesListPage) controller;
    }

    /**
     * Both base-class hooks go through the ensure methods, so repeated calls return the same
     * instances.
     */
    @Override
    protected GoldTaskViewBase createController(View headView) {
        return ensureListPage(headView);
    }

    @Override
    protected GoldTaskBase createModel() {
        return ensureModel();
    }
}

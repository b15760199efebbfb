/*
 * One order-list page that pairs an OrderStatusList loader as model with an OrderTypeList view as
 * controller, through the createModel and createController overrides. Loaded orders go from the
 * model's callback to the controller's showOrders. The controller's refresh, load-more and change
 * events go back to the model or to the page's finish listener. pageType and isAutoLoad are kept
 * in fields, so values set before the model or controller exists are applied when it is created,
 * and are pushed straight through once it exists.
 */
package com.galmeto.meshow.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.meshow.goldtask.GoldTaskBase;
import com.galmeto.meshow.goldtask.BaseGoldTaskView;
import com.galmeto.meshow.goldtask.GoldTaskViewBase;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.struct.OrderInfo;

import java.util.List;

public class OrderAllTab extends BaseGoldTaskView {

    private Context context;

    private boolean isAutoLoad = true;
    private int pageType = 1;

    @Override
    protected GoldTaskViewBase createController(View root) {
        return createListPage(root);
    }

    @Override
    protected GoldTaskBase createModel() {
        return createOrderList();
    }

    public OrderAllTab(Context context) {
        super(context);
        this.context = context;
        pageType = 1;
    }

    /**
     * Keeps the loader's list type and the list view's tab type equal; with type 2, both
     * getListType and getOrderType return 2.
     */
    public void setPageType(int type) {
        pageType = type;
        if (model != null) {
            ((OrderStatusList) model).setPageType(type);
        }
        if (controller != null) {
            ((OrderTypeList) controller).setOrderType(type);
        }
    }

    /**
     * Goes to OrderListPage.setLoadMore, which sets whether the adapter's items are clickable.
     */
    public void setAutoLoad(boolean enabled) {
        isAutoLoad = enabled;
        if (controller != null) {
            ((OrderTypeList) controller).setLoadMore(enabled);
        }
    }

    /**
     * Refreshes only while locked is false and then sets it, so later shows do nothing until
     * locked is cleared again, for example by onEnd.
     */
    @Override
    public void onShow() {
        if (model != null && !locked) {
            ((OrderStatusList) model).refresh();
            locked = true;
        }
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // Cleared after the base cleanup so that a reused page refreshes on its next show.
        locked = false;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (controller != null) {
            ((OrderTypeList) controller).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.kk_order_all_page, null);
    }

    /**
     * Lazy and idempotent: the loader is created once, and results that arrive while controller is
     * null are dropped.
     */
    protected OrderStatusList createOrderList() {
        if (model == null) {
            model = new OrderStatusList(context,
                    new OrderListLoader.OrderListCallback() {
                        @Override
                        public void onOrdersLoaded(List<OrderInfo> list, boolean refresh, boolean isLast) {
                            if (controller != null) {
                                ((OrderTypeList) controller).showOrders(list, refresh, isLast);
                            }
                        }
                    });
            ((OrderStatusList) model).setPageType(pageType);
        }

        return (OrderStatusList) model;
    }

    protected OrderTypeList createListPage(View view) {
        if (controller == null) {
            // The OrderListPage constructor calls getOrderType before the OrderTypeList field
            // initializer runs, so the adapter first gets tab type 0; the setOrderType and
            // setLoadMore calls after construction apply the stored values.
            controller = new OrderTypeList(context, view, new OrderListPage.OrderListListener() {

                @Override
                public void onRefresh() {
                    if (model != null) {
                        ((OrderStatusList) model).refresh();
                    }
                }

                @Override
                public void onLoadMore() {
                    if (model != null) {
                        ((OrderStatusList) model).loadMore();
                    }
                }

                @Override
                public void onOrderChanged() {
                    // Relays an order change to the finish listener; in MyOrderPage this leads to
                    // hideOthers calling setLocked(false) on the other pages.
                    if (listener != null) {
                        listener.onFinished();
                    }
                }

            });
            ((OrderTypeList) controller).setOrderType(pageType);
            ((OrderTypeList) controller).setLoadMore(isAutoLoad);
        }
        return (OrderTypeList) controller;
    }

}

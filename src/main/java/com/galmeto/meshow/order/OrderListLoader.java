/*
 * Pages through a server list of orders for one status and list type, which the subclass supplies
 * through the two abstract getters. Each call submits an OrderListRequest to TaskRegistry with an
 * item offset and a page size. The response handler appends the returned orders to a shared list,
 * updates pageIndex and hasMore, and posts the result to the callback through a Handler. refresh
 * clears that state and asks for offset 0; loadMore asks for the offset of the page after
 * pageIndex.
 */
package com.galmeto.meshow.order;

import android.content.Context;
import android.os.Handler;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.goldtask.GoldTaskBase;
import com.galmeto.meshow.room.sns.request.OrderListRequest;
import com.galmeto.meshow.room.struct.OrderInfo;
import com.galmeto.meshow.room.struct.OrderList;

import java.util.ArrayList;
import java.util.List;

public abstract class OrderListLoader extends GoldTaskBase {

    /**
     * Orders from every page loaded since the last refresh; each non-empty response appends to it
     * and refresh clears it.
     */
    private ArrayList<OrderInfo> orders;

    /**
     * Page number of the last response that held orders, worked out from its offset rather than
     * counted.
     */
    private int pageIndex;

    private int pageSize = 20;

    /**
     * Set by each successful response from the accumulated size against the server's count; it is
     * passed to the callback and decides whether loadMore sends a request.
     */
    private boolean hasMore;

    private Context context;

    public OrderListCallback callback;

    private Handler handler;

    public interface OrderListCallback {
        void onOrdersLoaded(List<OrderInfo> orders, boolean isAppend, boolean hasMore);
    }
    protected abstract int getOrderStatus();

    protected abstract int getListType();

    public OrderListLoader(Context ctx, OrderListCallback callback) {
        this.context = ctx;
        orders = new ArrayList<>();
        this.callback = callback;
        // A no-argument Handler binds to the constructing thread's Looper, so the loader must be
        // built on such a thread, and every callback is delivered there.
        handler = new Handler();
    }

    public void refresh() {
        // State is reset before the request so the first response starts a fresh list at page 0.
        pageIndex = 0;
        hasMore = false;
        orders.clear();
        loadOrders(pageIndex, pageSize);
    }

    public void loadMore() {
        // Only requests when hasMore is false. The offset is (pageIndex + 1) * pageSize, so page 2 with
        // size 20 starts at 40.
        if(!hasMore) {
            loadOrders((pageIndex + 1)*pageSize, pageSize);
        }
    }

    /**
     * start is an item offset, not a page number; pageSize here only sizes the request.
     */
    public void loadOrders(final int start, final int pageSize) {


        TaskRegistry.getInstance().submit(new OrderListRequest(context, getOrderStatus(), start, pageSize, getListType(),
                new ResultCallback<GenericParser<OrderList>>() {
                    @Override
                    public void onResult(GenericParser<OrderList> parser) throws Exception {
                        ArrayList<OrderInfo> orderInfos = null;
                        if(parser.isSuccess()) {
                            OrderList orderList = parser.getData();
                            if(orderList != null) {
                                int count = orderList.count;
                                orderInfos = orderList.orders;
                                if(orderList.orders != null && orderList.orders.size() > 0) {
                                    // This divides by the field, not the parameter: start 40 with
                                    // field 20 gives pageIndex 2. An empty page leaves pageIndex
                                    // unchanged.
                                    pageIndex = start / OrderListLoader.this.pageSize;
                                    if(orders != null) {
                                        orders.addAll(orderList.orders);
                                    }
                                }

                                // With count 45 and 40 orders held, hasMore becomes false; at 45
                                // or more it becomes true. A failed or data-less response leaves
                                // hasMore as it was.
                                if(orders != null && orders.size() >= count) {
                                    hasMore = true;
                                } else {
                                    hasMore = false;
                                }
                            }
                        }

                        // The callback runs on failure too, then with a null list.
                        if(callback != null && handler != null) {
                            // p is only this response's orders, or null, not the accumulated list;
                            // isAppend is true for any offset above 0.
                            final ArrayList<OrderInfo> p = orderInfos;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onOrdersLoaded(p, start > 0, hasMore);
                                }
                            });
                        }
                    }
                }));
    }
}

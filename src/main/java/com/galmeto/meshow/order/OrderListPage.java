/*
 * Shows one order list in an IRecyclerView with a pull-to-refresh header, a load-more footer and
 * an empty view, and leaves the loading itself to an OrderListListener. A pull asks the listener
 * to refresh, marks refreshState and starts a 5 second timeout tagged with a sequence number. The
 * loader later answers through showOrders, which appends or replaces items and turns the footer on
 * or off. The refreshing state ends when a non-empty list is shown, when a replacement brings an
 * empty list, or when the timeout fires. Subclasses give the adapter its tab and extra type.
 */
package com.galmeto.meshow.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ScanUtil;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;
import com.galmeto.meshow.goldtask.GoldTaskViewBase;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.struct.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class OrderListPage extends GoldTaskViewBase {

    enum RefreshState {
        none,
        refreshing
    }

    private IRecyclerView recyclerView;
    private LinearLayout emptyView;

    protected OrderListAdapter adapter;

    /**
     * Set when a pull-to-refresh starts and cleared either by the first list shown, empty or not,
     * or by the 5 second timeout, whichever comes first.
     */
    RefreshState refreshState = RefreshState.none;
    /**
     * Incremented on each pull, and a timeout acts only if its captured value still equals this.
     * Example: pulls at 0 s and 3 s give seq 1 and 2; the timer firing at 5 s sees 1 != 2 and does
     * nothing, and the one at 8 s may end the refresh.
     */
    private int refreshSeq;
    protected OrderListListener listener;

    /**
     * Already true when initViews reads it, since this class's field initializers run before its
     * constructor body; only adapter clickability depends on it.
     */
    private boolean loadMore = true;

    public OrderListPage(Context context, View root, OrderListListener l) {
        super(context, root);
        listener = l;
        initViews();
    }

    public void setLoadMore(boolean enabled) {
        loadMore = enabled;
        if (adapter != null) {
            adapter.setClickable(loadMore);
        }
    }

    /**
     * Runs from the constructor, so getOrderType and getExtraType are called on the subclass
     * before the subclass's own field initializers have run.
     */
    private void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.order_empty);
        recyclerView = (IRecyclerView) findViewById(R.id.order_rv);

        // 设置动画效果
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // 设置下拉刷新监听
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                }
                // A previous last page disabled load-more and swapped the footer for a blank View,
                // so a new pull restores both.
                recyclerView.setLoadMoreEnabled(true);
                recyclerView.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);

                //设置刷新状态
                refreshState = RefreshState.refreshing;
                final int seq = ++refreshSeq;
                //超时显示无网络，避免请求长时间不返回一直刷新
                new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only fires if no list shown has already ended this refresh, and only
                        // for the most recent refresh; a failed load is left to it.
                        if (seq == refreshSeq && refreshState == RefreshState.refreshing) {
                            refreshState = RefreshState.none;
                            recyclerView.setRefreshing(false);
                            CommonUtil.showShortToastById(context, R.string.kk_home_error_no_network);
                        }
                    }
                }, 5000);
            }
        });

        // The header height is a fixed 80 dp.
        KKRefreshHeaderView header = new KKRefreshHeaderView(context);
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(80.0F)));
        recyclerView.setRefreshHeaderView(header);

        recyclerView.setRefreshEnabled(true);//默认打开 false close
        recyclerView.setLoadMoreEnabled(true);//默认打开 false close
        recyclerView.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);//默认填充

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (listener != null) {
                    listener.onLoadMore();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new OrderListAdapter(context);
        // onListChanged goes out to the owner as onOrderChanged, and an adapter that becomes empty
        // switches the page to the empty view.
        adapter.setListener(new OrderListAdapter.OrderItemListener() {
            @Override
            public void onListChanged() {
                if (listener != null) {
                    listener.onOrderChanged();
                }
            }

            @Override
            public void onListEmpty() {
                showEmpty();
            }
        });
        adapter.setTabType(getOrderType());
        adapter.setFilterType(getExtraType());
        adapter.setClickable(loadMore);

        recyclerView.setIAdapter(adapter);
    }

    /**
     * refresh true appends a further page through addOrders, and false replaces the list through
     * setOrders. Example: refresh false with 10 orders and isLast false replaces the items, shows
     * the list, scrolls to the top, ends refreshing and keeps the footer. refresh true with null
     * or no orders only disables load-more. The append branch leaves visibility and refreshState
     * unchanged.
     */
    public void showOrders(List<OrderInfo> data, boolean refresh, boolean isLast) {
        if (refresh) {
            if (data != null && data.size() > 0) {
                if (adapter != null) {
                    // The raw cast needs data to be an ArrayList at run time.
                    adapter.addOrders((ArrayList) data);
                }
                if (isLast) {
                    recyclerView.setLoadMoreEnabled(false);
                    // Disabling load-more alone keeps the footer view; a blank View hides the
                    // loading footer.
                    recyclerView.setLoadMoreFooterView(new View(context));
                } else {
                    enableLoadMore();
                }
            } else { // no more
                recyclerView.setLoadMoreEnabled(false);
                recyclerView.setLoadMoreFooterView(new View(context));
            }
        } else {
            if (adapter != null) {
                adapter.setOrders((ArrayList) data);
            }
            if (data != null && data.size() > 0) {
                showList();
                // A replaced list starts at the top.
                recyclerView.smoothScrollToPosition(0);
            } else {
                showEmpty();
                // An empty list ends the refresh like showList; a failed load (null) does not.
                if (data != null && refreshState == RefreshState.refreshing) {
                    refreshState = RefreshState.none;
                    recyclerView.setRefreshing(false);
                }
            }
            // The footer follows isLast even when the replacement was empty or null.
            if (isLast) {
                recyclerView.setLoadMoreEnabled(false);
                recyclerView.setLoadMoreFooterView(new View(context));
            } else {
                enableLoadMore();
            }
        }
    }

    private void showList() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (refreshState == RefreshState.refreshing) {
            refreshState = RefreshState.none;
            recyclerView.setRefreshing(false);
        }
    }

    /**
     * Leaves refreshState unchanged; showOrders ends a refresh that brought an empty list.
     */
    public void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the loading footer that a last page replaced with a blank View.
     */
    private void enableLoadMore() {
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // MyOrderPage forwards every result to every page, so only the visible page acts on it.
        if (!visible) {
            return;
        }

        // request 101 returns an updated order; any other result is passed on as a scan result
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK && adapter != null) {
                // updateOrderState finds the row by orderNo.
                OrderInfo item = (OrderInfo) data.getSerializableExtra("orderInfo");
                if (item != null) {
                    adapter.updateOrderState(item.orderNo, item.orderState);
                }
            }
        } else {
            // Passes on whatever ScanUtil parses from the result.
            String scanText = ScanUtil.parseScanResult(requestCode, resultCode, data);
            if(adapter != null) {
                adapter.fillTrackingNumber(scanText);
            }
        }
    }

    /**
     * Implemented by OrderAllTab to drive its loader and to report order changes.
     */
    public interface OrderListListener {
        void onRefresh();
        void onLoadMore();
        void onOrderChanged();
    }

    /**
     * Called during construction, so implementations cannot rely on their own fields yet;
     * OrderTypeList returns 0 here until setOrderType runs.
     */
    public abstract int getOrderType();
    public abstract int getExtraType();
}

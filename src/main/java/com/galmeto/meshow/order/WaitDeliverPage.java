/*
 * Shows the wait-deliver order list as a page, pairing one WaitDeliverLoader (kept in the
 * base-class model field) with one WaitDeliverListController (kept in controller), each created
 * lazily and then reused. Loader results go to the controller's showOrders; the controller's
 * refresh and load-more requests go back to the loader, and an order change is reported to the
 * outer listener as finished. onShow refreshes only while unlocked and then locks, and onEnd
 * unlocks, so each showing triggers at most one refresh. Activity results are passed on to the
 * controller.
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

public class WaitDeliverPage extends BaseGoldTaskView{
	
	private Context context;
	
	/**
	 * Load-more setting for the controller; applied when the controller is created and on each
	 * later setAutoRefresh.
	 */
	private boolean autoRefresh = true;

	public WaitDeliverPage(Context context) {
		super(context);
		this.context = context;
	}
	
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
		// Before the controller exists the value is only stored, and getOrCreateController applies
		// it.
		if (controller != null) {
			((WaitDeliverListController)controller).setLoadMore(autoRefresh);
		}
	}
	
	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.kk_order_wait_deliver_page, null);
	}

	@Override
	public void onShow() {
		// model stays null until createModel has run, so an earlier show does nothing and leaves
		// the page unlocked.
		if (model != null && !locked) {
			((WaitDeliverLoader)model).refresh();
			locked = true;
		}
	}

	/**
	 * Reuses an existing model; results that arrive while no controller exists are ignored by the
	 * callback.
	 */
	protected WaitDeliverLoader createLoader() {
		if (model == null) {
			model = new WaitDeliverLoader(context, new OrderListLoader.OrderListCallback() {
				@Override
				public void onOrdersLoaded(List<OrderInfo> list, boolean hasMore, boolean isLoadMore) {
					if(controller != null){
						((WaitDeliverListController)controller).showOrders(list, hasMore, isLoadMore);
					}
				}
			});
		}
		return (WaitDeliverLoader)model;
	}

	@Override
	protected GoldTaskViewBase createController(View childView) {
		return getOrCreateController(childView);
	}

	@Override
	protected GoldTaskBase createModel() {
		return createLoader();
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, final Intent data) {
		if (controller != null) {
			((WaitDeliverListController)controller).onActivityResult(requestCode, resultCode, data);
		}
	}

	protected WaitDeliverListController getOrCreateController(View childView) {
		if (controller == null) {
			controller = new WaitDeliverListController(context, childView, new OrderListPage.OrderListListener() {
				@Override
				public void onRefresh() {
					if (model != null) {
						((WaitDeliverLoader)model).refresh();
					}
				}

				@Override
				public void onLoadMore() {
					if (model != null) {
						((WaitDeliverLoader)model).loadMore();
					}
				}

				@Override
				public void onOrderChanged() {
					if(listener != null){
						// A changed order is passed on to the outer listener.
						listener.onFinished();
					}
				}
			});
			((WaitDeliverListController)controller).setLoadMore(autoRefresh);
		}
		return (WaitDeliverListController)controller;
	}

	@Override
	public void onEnd() {
		super.onEnd();
		// Unlocked after super.onEnd so the next onShow refreshes again.
		locked = false;
	}
}

/*
 * Shows the wait-receive order list as a page, pairing one WaitReceiveLoader (in the base-class
 * model field) with one WaitReceiveListController (in controller), both created lazily and then
 * reused. Loader results go to the controller's showOrders, the controller's refresh and load-more
 * requests go back to the loader, and an order change is reported to the outer listener as
 * finished. onShow refreshes only while unlocked and then locks; onEnd unlocks, so each showing
 * triggers at most one refresh.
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
 * Description： 待收货分类页面
 */
public class WaitReceivePage extends BaseGoldTaskView{

	private Context context;
	/**
	 * Load-more setting, applied when the controller is created and on later setAutoRefresh calls.
	 */
	private boolean autoRefresh = true;

	public WaitReceivePage(Context context) {
		super(context);
		this.context = context;
	}
	
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
		// Before the controller exists the value is only stored for getOrCreateController.
		if (controller != null) {
			((WaitReceiveListController)controller).setLoadMore(autoRefresh);
		}
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.kk_order_wait_receive_page, null);
	}

	@Override
	public void onShow() {
		// Does nothing until createModel has made the loader; the page then stays unlocked.
		if (model != null && !locked) {
			((WaitReceiveLoader)model).refresh();
			locked = true;
		}
	}
	/**
	 * Activity results are ignored on this page.
	 */
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	@Override
	public void onEnd() {
		super.onEnd();
		// Cleared after super.onEnd so the next onShow refreshes again.
		locked = false;
	}

	/**
	 * Reuses an existing model; results arriving while no controller exists are ignored by the
	 * callback.
	 */
	protected WaitReceiveLoader createLoader() {
		if (model == null) {
			model = new WaitReceiveLoader(context, new OrderListLoader.OrderListCallback() {
				@Override
				public void onOrdersLoaded(List<OrderInfo> list, boolean hasMore, boolean isLoadMore) {
					if(controller != null){
						((WaitReceiveListController)controller).showOrders(list, hasMore, isLoadMore);
					}
				}
			});
		}
		return (WaitReceiveLoader)model;
	}

	@Override
	protected GoldTaskViewBase createController(View childView) {
		return getOrCreateController(childView);
	}

	@Override
	protected GoldTaskBase createModel() {
		return createLoader();
	}

	protected WaitReceiveListController getOrCreateController(View childView) {
		if (controller == null) {
			controller = new WaitReceiveListController(context, childView, new OrderListPage.OrderListListener() {
				@Override
				public void onRefresh() {
					if (model != null) {
						((WaitReceiveLoader)model).refresh();
					}
				}

				@Override
				public void onLoadMore() {
					if (model != null) {
						((WaitReceiveLoader)model).loadMore();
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
			((WaitReceiveListController)controller).setLoadMore(autoRefresh);
		}
		return (WaitReceiveListController)controller;
	}
}

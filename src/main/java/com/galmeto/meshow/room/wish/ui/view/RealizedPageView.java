/*
 * Shows a paged list of wish orders of one wishType, fetched with WishOrderTask through the shared
 * TaskRegistry. The displayed content is rootView, which is inflated from a layout and returned by
 * getView(). offset is the shared paging state: loadData sends it, and showOrders replaces the
 * list when it is 0 and appends otherwise, then advances it by the page size. Loads start from
 * dismiss(), onDismissed(), the retry button and the list's load-more callback.
 */
package com.galmeto.meshow.room.wish.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.WishOrderTask;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.struct.WishGoodsOrderBean;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.goldtask.GoldTaskView2;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.wish.ui.adapter.WishOrderAdapter;

public class RealizedPageView extends View implements GoldTaskView2 {

	private WishOrderAdapter adapter;
	private IRecyclerView recyclerView;
	private View rootView;
	/**
	 * Order category sent with every WishOrderTask; only the three-argument constructor sets it,
	 * otherwise it stays 0.
	 */
	private int wishType;
	private AnimProgressBar progressBar;
	/**
	 * Number of orders received so far; while it is 0 the next reply replaces the list instead of
	 * appending to it.
	 */
	private int offset = 0;
	private Context context;

	private boolean loadOnCreate = false;

	public RealizedPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.kk_wish_realized_list, null, false);
		initViews();
		offset = 0;
		if (loadOnCreate) {
			loadData();
		}
	}

	public RealizedPageView(Context context, int wishType, boolean loadOnCreate) {
		this(context, null);
		this.wishType = wishType;
		this.loadOnCreate = loadOnCreate;
	}

	public RealizedPageView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void loadData() {
		TaskRegistry.getInstance().submit(new WishOrderTask(context, wishType, offset, new ResultCallback<GenericParser<WishGoodsOrderBean>>() {
			@Override
			public void onResult(GenericParser<WishGoodsOrderBean> result) throws Exception {
				if (result.isSuccess()) {
					showOrders(result.getData());
				} else {
					showLoadFailed();
				}
			}
		}));
	}

	/**
	 * Any failed request, a load-more one included, hides the whole list and turns the progress
	 * bar into a retry prompt.
	 */
	private void showLoadFailed() {
		progressBar.setRetryView(R.string.kk_load_failed);
		progressBar.setVisibility(VISIBLE);
		recyclerView.setVisibility(GONE);
	}

	private void initViews() {
		recyclerView = (IRecyclerView) rootView.findViewById(R.id.rv_list);
		progressBar = (AnimProgressBar) rootView.findViewById(R.id.progress);

		adapter = new WishOrderAdapter(context);

		recyclerView.setVisibility(GONE);
		progressBar.showLoading();

		recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadData();
			}
		});
		recyclerView.setRefreshEnabled(false);
		recyclerView.setLoadMoreEnabled(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setIAdapter(adapter);

		// Retry restarts from the first page: offset returns to 0, so the next reply goes through
		// setOrders and makes the list visible again.
		progressBar.setRetryClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				recyclerView.setVisibility(GONE);
				progressBar.showLoading();
				offset = 0;
				loadData();
			}
		});
	}

	private void showOrders(WishGoodsOrderBean wishGoodsOrderBean) {

		// offset is read before it is advanced, which is what tells the first page apart from
		// later ones.
		if (offset > 0) {
			adapter.appendOrders(wishGoodsOrderBean.getWishOrders());
		} else {
			adapter.setOrders(wishGoodsOrderBean.getWishOrders());
			progressBar.hideAll();
			recyclerView.setVisibility(VISIBLE);
		}

		offset += wishGoodsOrderBean.getWishOrders().size();

		// a page with fewer than 20 orders is the last one
		if (wishGoodsOrderBean.getWishOrders().size() <= 0) {
			recyclerView.setLoadMoreEnabled(false);

			if (offset > 0) {
				recyclerView.setLoadMoreFooterView(R.layout.kk_data_list_no_more);
			}
		} else if (wishGoodsOrderBean.getWishOrders().size() < 20) {
			recyclerView.setLoadMoreEnabled(false);
			recyclerView.setLoadMoreFooterView(R.layout.kk_data_list_no_more);
		} else {
			recyclerView.setLoadMoreEnabled(true);
			recyclerView.setLoadMoreFooterView(R.layout.kk_data_loadmore);
		}
	}

	@Override
	public void dismiss() {
		// Loads only while nothing has been received yet, for example on the first show or after
		// an empty first page; otherwise the current list is kept.
		if (offset == 0) {
			loadData();
		}
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onEnd() {

	}

	@Override
	public void setLocked(boolean b) {

	}

	@Override
	public boolean isShown() {
		return false;
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onDismissed() {
		// Unlike dismiss(), this always restarts from the first page and replaces the current
		// list.
		offset = 0;
		loadData();
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public void setVisible(boolean visible, boolean animate) {

	}
}

/*
 * Order list page that differs from OrderListPage only in reporting order type 2 with extra type
 * 1.
 */
package com.galmeto.meshow.order;

import android.content.Context;
import android.view.View;

/**
 * Description： 待付款列表
 */
public class WaitPaidListController extends OrderListPage {
	public WaitPaidListController(Context context, View rootView, OrderListListener listener) {
		super(context, rootView, listener);
	}

	@Override
	public int getOrderType() {
		return 2;
	}

	@Override
	public int getExtraType() {
		return 1;
	}

}

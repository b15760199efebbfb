/*
 * Order list page that differs from OrderListPage only in the codes it reports: order type 2 with
 * extra type 2.
 */
package com.galmeto.meshow.order;

import android.content.Context;
import android.view.View;

/**
 * Description： 待发货列表
 */
public class WaitDeliverListController extends OrderListPage {

	public WaitDeliverListController(Context context, View rootView, OrderListListener listener) {
		super(context, rootView, listener);
	}

	@Override
	public int getOrderType() {
		return 2;
	}

	@Override
	public int getExtraType() {
		return 2;
	}
}

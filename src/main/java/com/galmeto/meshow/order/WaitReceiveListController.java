/*
 * Order list page that differs from OrderListPage only in reporting order type 2 with extra type
 * 3.
 */
package com.galmeto.meshow.order;

import android.content.Context;
import android.view.View;

/**
 * Description： 待收货列表
 */
public class WaitReceiveListController extends OrderListPage {
	public WaitReceiveListController(Context context, View rootView, OrderListListener listener) {
		super(context, rootView, listener);
	}

	@Override
	public int getOrderType() {
		return 2;
	}

	@Override
	public int getExtraType() {
		return 3;
	}

}

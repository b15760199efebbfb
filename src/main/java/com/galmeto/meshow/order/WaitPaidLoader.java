/*
 * Order list loader requesting order status 1 with list type 2; all loading comes from
 * OrderListLoader.
 */
package com.galmeto.meshow.order;

import android.content.Context;

/**
 * Description： 待付款列表
 */
public class WaitPaidLoader extends OrderListLoader {

	public WaitPaidLoader(Context context, OrderListCallback callback) {
		super(context, callback);
	}

	@Override
	protected int getOrderStatus() {
		return 1;
	}

	@Override
	protected int getListType() {
		return 2;
	}
}

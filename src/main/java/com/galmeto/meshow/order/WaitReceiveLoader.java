/*
 * Order list loader requesting order status 3 with list type 2; all loading comes from
 * OrderListLoader.
 */
package com.galmeto.meshow.order;

import android.content.Context;

/**
 * Description： 待收货列表
 */
public class WaitReceiveLoader extends OrderListLoader {

	public WaitReceiveLoader(Context context, OrderListCallback callback) {
		super(context, callback);
	}

	@Override
	protected int getOrderStatus() {
		return 3;
	}

	@Override
	protected int getListType() {
		return 2;
	}
}

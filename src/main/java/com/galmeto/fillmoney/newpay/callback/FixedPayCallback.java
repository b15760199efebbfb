package com.galmeto.fillmoney.newpay.callback;

import android.os.Bundle;

/**
 * Screen side of the fixed-amount page: requests an order for the amount and product codes, or
 * reports an error text.
 */
public interface FixedPayCallback extends PayController {

	void onOrderRequested(int amount, String message, String phone, Bundle b);

	void onPayFailed(String e);
}

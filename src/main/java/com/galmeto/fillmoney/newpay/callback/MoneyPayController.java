package com.galmeto.fillmoney.newpay.callback;

import android.os.Bundle;

/**
 * Screen side of the amount-and-method page: opens an activity page by url and starts the chosen
 * pay type with the amount and the pay bundle.
 */
public interface MoneyPayController extends PayController {

	void onUrlAction(String url);

	void onPaySelected(int payType, int amount, Bundle bundle);
}

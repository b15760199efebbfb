package com.galmeto.fillmoney.newpay.callback;

/**
 * What a payment page asks of its screen: leave it, or fetch the payment config again when none
 * is loaded.
 */
public interface PayController {

	void onBack();

	void onReloadRequested();
}

package com.galmeto.fillmoney.newpay.callback;

import android.os.Bundle;

/**
 * Screen side of the mobile card page: submits the card with the amounts and the operator, or
 * reports an error text.
 */
public interface CardPayCallback extends PayController {

	void payByCard(int channel, int configId, int money, String cardNumber, String cardPassword, Bundle args);

	void onError(String msg);
}

package com.galmeto.fillmoney;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Hands a signed order to Alipay off the UI thread and posts the raw result string
 * ("resultStatus={...};memo={...};result={...}") to the handler as a message of the given what.
 */
public class AlipayPayer {

    /**
     * Pay through the Alipay plugin. Returns true once the payment has been started; the result
     * arrives later on the handler.
     */
    public boolean pay(String signData, Handler handler, int what, Activity activity) {
        if (signData == null || handler == null || activity == null) {
            return false;
        }
        startPay(signData, handler, what, activity);
        return true;
    }

    /** Pay through the Alipay SDK directly; the result arrives on the handler. */
    public void payDirect(String signData, Handler handler, int what, Activity activity) {
        startPay(signData, handler, what, activity);
    }

    private void startPay(final String signData, final Handler handler, final int what, final Activity activity) {
        new Thread() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(signData, true);
                Message msg = handler.obtainMessage(what, result);
                handler.sendMessage(msg);
            }
        }.start();
    }
}

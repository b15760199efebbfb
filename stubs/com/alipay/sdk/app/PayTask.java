// Stand-in for the Alipay SDK's PayTask: answers with the stand-in's own version; it pays nothing (pay answers failure).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String VERSION = "0.0.0-standin";

    /** resultStatus that pay answers with (4000: the order was not paid); only tests change it. */
    private static String payStatus = "4000";

    private final Activity activity;

    /** For tests only: makes pay answer with the given resultStatus instead of 4000. */
    public static void setPayStatusForTest(String status) {
        payStatus = status;
    }

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String getVersion() {
        return VERSION;
    }

    /** Answers in Alipay's result form; without a test setting the order stays unpaid. */
    public String pay(String orderInfo, boolean showLoading) {
        String status = payStatus;
        String memo = "4000".equals(status) ? "Alipay payment is not available" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}

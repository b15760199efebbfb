// Stand-in for the Alipay SDK's PayTask: answers with the stand-in's own version; it pays nothing.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String VERSION = "0.0.0-standin";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String getVersion() {
        return VERSION;
    }
}

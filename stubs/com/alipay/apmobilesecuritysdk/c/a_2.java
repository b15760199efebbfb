// Stand-in for the device-security SDK's error log (shortened name apmobilesecuritysdk.c.a): writes caught errors to the Android log.
package com.alipay.apmobilesecuritysdk.c;

import android.util.Log;

public final class a_2 {
    private static final String TAG = "apsecuritysdk";

    private a_2() {
    }

    public static void a(Throwable t) {
        Log.w(TAG, "caught error", t);
    }
}

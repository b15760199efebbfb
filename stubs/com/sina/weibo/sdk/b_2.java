// Stand-in for the Weibo SDK's entry point (shortened name b): keeps the app's registration; nothing is contacted.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class b_2 {
    private static Context appContext;
    private static AuthInfo authInfo;

    private b_2() {
    }

    /** Sets the SDK up for the app; later calls replace the earlier registration. */
    public static synchronized void a(Context context, AuthInfo info) {
        appContext = context.getApplicationContext();
        authInfo = info;
    }
}

// Stand-in for the device-security SDK's update-time store (shortened name apmobilesecuritysdk.f.h).
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;

public final class h {
    private static final String STORE = "apsecuritysdk_times";

    private h() {
    }

    /** Time in ms stored for the key, 0 when none is stored. */
    public static long c(Context context, String key) {
        String stored = com.alipay.b.a.a.d.c.a(context, STORE, key, "");
        return stored.length() == 0 ? 0L : Long.parseLong(stored);
    }
}

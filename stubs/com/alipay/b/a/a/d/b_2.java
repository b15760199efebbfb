// Stand-in for the device-security SDK's storage check (shortened name b.a.a.d.b).
package com.alipay.b.a.a.d;

import android.os.Environment;

public final class b_2 {
    private b_2() {
    }

    /** True when external storage is mounted for reading and writing. */
    public static boolean a() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

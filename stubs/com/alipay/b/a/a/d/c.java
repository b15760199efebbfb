// Stand-in for the device-security SDK's preference store (shortened name b.a.a.d.c): named SharedPreferences files.
package com.alipay.b.a.a.d;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class c {
    private c() {
    }

    /** The value under key in the named store, or def when there is none. */
    public static String a(Context context, String storeName, String key, String def) {
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getString(key, def);
    }

    /** Writes every pair into the named store, keeping the other keys. */
    public static void a(Context context, String storeName, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }
}

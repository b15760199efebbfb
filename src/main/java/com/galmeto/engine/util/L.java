package com.galmeto.engine.util;

import android.util.Log;

/**
 * Short log calls of the render code, all under one tag.
 */
public class L {
    private static final String TAG = "KKEngine";

    private L() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

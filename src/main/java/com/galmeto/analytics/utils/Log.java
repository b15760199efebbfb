package com.galmeto.analytics.utils;

import com.galmeto.analytics.AnalyticsConfig;

/**
 * android.util.Log behind the analytics debug-log switch.
 */
public class Log {

    public static void v(String tag, String msg) {
        if (AnalyticsConfig.isDebugLog()) {
            android.util.Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (AnalyticsConfig.isDebugLog()) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (AnalyticsConfig.isDebugLog()) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (AnalyticsConfig.isDebugLog()) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }
}

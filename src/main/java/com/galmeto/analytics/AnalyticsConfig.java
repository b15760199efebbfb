package com.galmeto.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Switches and constants of the analytics SDK.
 */
public class AnalyticsConfig {

    public static final int DB_VERSION = 1;
    public static final String SDK_VERSION = "1.0";
    public static final String SYSTEM_NAME = "android";

    public static String SERVER_URL;

    private static boolean analyticOn;
    private static boolean debug;
    private static boolean debugLog;

    public static String getServerUrl() {
        return SERVER_URL;
    }

    public static void setServerUrl(String serverUrl) {
        SERVER_URL = serverUrl;
    }

    public static boolean isAnalyticOn() {
        return analyticOn;
    }

    public static void setAnalyticOn(boolean on) {
        analyticOn = on;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static boolean isDebugLog() {
        return debugLog;
    }

    public static void setDebugLog(boolean on) {
        debugLog = on;
    }

    /**
     * The versionName of the app that initialised KKAgent, or "" before init.
     */
    public static String getAppVersion() {
        if (!KKAgent.isInit()) {
            return "";
        }
        Context context = KKAgent.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? context.getPackageName() : label.toString();
    }
}

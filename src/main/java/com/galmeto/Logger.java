package com.galmeto;

import android.util.Log;

/**
 * Debug log of the media code: each line is tagged with the calling class and method.
 */
public class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    /**
     * Logs the message with the caller's class, method and line.
     */
    public static void log(String message) {
        Log.d(TAG, caller() + " " + message);
    }

    /**
     * Logs that the calling method was entered.
     */
    public static void trace() {
        Log.d(TAG, caller());
    }

    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // 0 is caller(), 1 is log/trace, 2 is the code that logged
        if (stack.length < 3) {
            return "";
        }
        StackTraceElement e = stack[2];
        return e.getClassName() + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
    }
}

package com.galmeto.engine.util;

import android.util.Log;

/**
 * Debug output of the shell helpers.
 */
public class Debug {
    private static final String TAG = "Shell";

    private Debug() {
    }

    /**
     * Logs one line a shell printed.
     */
    public static void logOutput(String line) {
        Log.d(TAG, line);
    }
}

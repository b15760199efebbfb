// Stand-in for the identity-check SDK's Logger: writes to the Android log.
package com.megvii.zhimasdk.utils;

import android.util.Log;

public class Logger {
	public static void log(String tag, String message) {
		Log.d(tag, message);
	}
}

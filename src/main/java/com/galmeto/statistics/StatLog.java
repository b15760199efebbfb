/*
 * Gates Android logging behind one static switch. Each method writes at its Log level only while
 * enabled is on and the message is non-null, and StatService.init sets the switch.
 */
package com.galmeto.statistics;

import android.util.Log;

public class StatLog {
	private static boolean enabled = false;
	
	public static void logInfo(String tag, String info) {
		if (info != null && enabled) {
			Log.i(tag, info);
		}
	}

	public static void logVerbose(String tag, String info) {
		if (info != null && enabled) {
			Log.v(tag, info);
		}
	}
	
	public static void logDebug(String tag, String info) {
		if (info != null && enabled) {
			Log.d(tag, info);
		}
	}

	public static void logError(String tag, String info) {
		if (info != null && enabled) {
			Log.e(tag, info);
		}
	}
	
	public static void setEnabled(boolean enabled){
		StatLog.enabled = enabled;
	}
}

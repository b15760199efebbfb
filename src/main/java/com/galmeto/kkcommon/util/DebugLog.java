/*
 * Each method wraps one android.util.Log level. Every method ignores a null message and writes
 * only while GlobalConfig.isCompat is true, so with that flag off all calls do nothing.
 */
package com.galmeto.kkcommon.util;

import android.util.Log;

import com.galmeto.kkcommon.cfg.GlobalConfig;

public class DebugLog {
	public static void info(String tag, String msg) {
		if(null == msg) return;
		if (GlobalConfig.isCompat) {
			Log.i(tag, msg);
		}
	}
	
	public static void verbose(String tag, String msg) {
		if(null == msg) return;
		if(GlobalConfig.isCompat) {
			Log.v(tag, msg);
		}
	}

   public static void debug(String tag, String msg) {
	   if(null == msg) return;
	   if(GlobalConfig.isCompat) {
            Log.d(tag, msg);
       }
    }

    public static void error(String tag, String msg) {
    	if(null == msg) return;
    	if(GlobalConfig.isCompat) {
            Log.e(tag, msg);
       }
    }
    
    /**
     * The throwable is handed to Log.e so its stack trace is logged with the message. A null
     * message still suppresses the whole call.
     */
    public static void errorWithThrowable(String tag, String msg, Throwable t) {
    	if(null == msg) return;
    	if(GlobalConfig.isCompat) {
            Log.e(tag, msg, t);
       }
    }

    public static void warn(String tag, String msg) {
    	if(null == msg) return;
    	if(GlobalConfig.isCompat) {
            Log.w(tag, msg);
       }
    }

}

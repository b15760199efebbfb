/*
 * Thin wrappers over android.util.Log, one per level. Each one drops null content and writes
 * nothing at all unless ImConfig.autoConnect is true.
 */
package com.galmeto.bangim.frame.util;

import android.util.Log;

import com.galmeto.bangim.ImConfig;

/**
 * 功能描述 log 日志输出
 */

public class ImLogger {
    public static void info(String tag,String content){
        // The same guard is repeated in every method, so that single flag switches logging on and
        // off for all levels together.
        if(null==content||!ImConfig.autoConnect){
            return;
        }
        Log.i(tag, content);
    }
    public static void verbose(String tag,String content){
        if(null==content||!ImConfig.autoConnect){
            return;
        }
        Log.v(tag, content);
    }
    public static void debug(String tag,String content){
        if(null==content||!ImConfig.autoConnect){
            return;
        }
        Log.d(tag, content);
    }
    public static void error(String tag,String content){
        if(null==content||!ImConfig.autoConnect){
            return;
        }
        Log.e(tag, content);
    }
    public static void warn(String tag,String content){
        if(null==content||!ImConfig.autoConnect){
            return;
        }
        Log.w(tag, content);
    }
}

/*
 * Turns numeric engine result codes into readable messages. Codes 0 to 6 have text, and
 * getErrorInfo answers "UNKNOWN ERROR" for anything else, such as -1 or 7.
 */
package com.galmeto.audioengine;

import android.util.SparseArray;

public class OrioleError {
	public static final int OK = 0;

	private static final String UNKNOWN_ERROR = "UNKNOWN ERROR";
	private static SparseArray<String> ERROR;
	static{
		ERROR = new SparseArray<String>(7);
		ERROR.put(6, "[播放/暂停/终止] 音乐前, 先调用 Oriole#start() 开始采集模式");
		ERROR.put(5, "连续重复调用 {@link Oriole#stop()}");
		ERROR.put(4, "连续重复调用 {@link Oriole#start()}");
		ERROR.put(3, "音频文件不存在");
		ERROR.put(2, "重复创建 Oriole, Oriole#createOrioleEngine()");
		ERROR.put(1, "尚未创建 Oriole, Oriole#createOrioleEngine()");
		ERROR.put(0, "OK!");
	}

	public static String getErrorInfo(int errCode){
		String info = ERROR.get(errCode);
		if(info == null){
			return UNKNOWN_ERROR;
		} else {
			return info;
		}
	}
}

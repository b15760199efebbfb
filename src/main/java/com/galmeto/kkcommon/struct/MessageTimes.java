/*
 * Keeps one timestamp per message-center tab, addressed by the message type codes 3, 9, 4 and 6
 * through setTimeByType and getTimeByType. All four start at 0, reset and setAllTimes assign them
 * together, and toJson and fromJson save and restore them as a JSON string under keys named like
 * the fields.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 消息中心tab更新时间
 */
public class MessageTimes implements Serializable {

	public long dynamicTime = 0;
	public long praiseTime = 0;
	public long systemTime = 0;
	public long newsTime = 0;

	public MessageTimes() {
		super();
		dynamicTime = 0;
		praiseTime	= 0;
		systemTime	= 0;
		newsTime	= 0;
	}
	
	public void setAllTimes(long time) {
		dynamicTime = time;
		praiseTime	= time;
		systemTime	= time;
		newsTime	= time;
	}
	
	
	/**
	 * 通过消息类型设置时间
	 * @param time
	 * @param messageType 3动态 9点赞 4系统消息 6站内新闻
	 */
	public void setTimeByType(long time, int messageType) {
		// Any type other than 3, 9, 4 and 6 leaves all four times unchanged.
		switch (messageType) {
			case 3:
				dynamicTime = time;
				break;
			case 9:
				praiseTime	= time;
				break;
			case 4:
				systemTime	= time;
				break;
			case 6:
				newsTime = time;
			default:
				break;
		}
	}
	
	/**
	 * 通过消息类型获取时间
	 */
	public long getTimeByType(int messageType) {
		// Any other type returns 0, the same value as a tab whose time was never set.
		long time = 0;
		switch (messageType) {
			case 3:
				time = dynamicTime;
				break;
			case 9:
				time = praiseTime;
				break;
			case 4:
				time = systemTime;
				break;
			case 6:
				time = newsTime;
			default:
				break;
		}
		return time;
	}
	
	public void reset() {
		dynamicTime = 0;
		praiseTime	= 0;
		systemTime	= 0;
		newsTime	= 0;
	}
	
	/**
	 * The keys written here are the same four that fromJson reads back.
	 */
	public String toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("dynamicTime", dynamicTime);
			obj.put("praiseTime", praiseTime);
			obj.put("systemTime", systemTime);
			obj.put("newsTime", newsTime);
		} catch (Exception e) {}
		return obj.toString();
	}
	
	/**
	 * If jsonStr does not parse, the exception is swallowed and all four fields keep their old
	 * values; if it parses, a missing or non-numeric key sets that field to 0.
	 */
	public void fromJson(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			dynamicTime = jsonObj.optLong("dynamicTime", 0);
			praiseTime = jsonObj.optLong("praiseTime", 0);
			systemTime = jsonObj.optLong("systemTime", 0);
			newsTime = jsonObj.optLong("newsTime", 0);
		} catch (Exception e) {}
	}

}

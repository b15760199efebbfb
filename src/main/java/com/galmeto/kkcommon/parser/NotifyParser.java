/*
 * Copies a notification JSON object into the one NotifyInfo this parser holds. Every field is read
 * with an opt call, so missing keys give 0, "" or false. parse returns RESULT_OK even when the
 * text is not valid JSON.
 */
package com.galmeto.kkcommon.parser;

import com.galmeto.kkcommon.struct.NotifyInfo;

import org.json.JSONObject;

public class NotifyParser extends BaseParser {
	
	/**
	 * The same instance is overwritten on each parse. If the body fails to parse, the fields from
	 * the previous call remain.
	 */
	private NotifyInfo notifyInfo = new NotifyInfo();
	
	@Override
	public long parse(String json) {
		JSONObject object;
		try {
			object = new JSONObject(json);
			notifyInfo.type = object.optString("type");
			notifyInfo.gotos = object.optString("goto");
			notifyInfo.userId = object.optLong("id");
			notifyInfo.msg = object.optString("msg");
			notifyInfo.versionCode = object.optInt("versioncode");
			notifyInfo.feature = object.optString("feature");
			notifyInfo.url = object.optString("url");
			notifyInfo.title = object.optString("title");
			notifyInfo.description = object.optString("description");
			notifyInfo.fromId = object.optLong("fromId");
			notifyInfo.fromNick = object.optString("fromNick");
			// An empty fromNick falls back to the nickname key. With neither key present, it stays
			// "".
			if(notifyInfo.fromNick == null || "".equals(notifyInfo.fromNick)){
				notifyInfo.fromNick = object.optString("nickname");
			}
			notifyInfo.portrait = object.optString("portrait");
			notifyInfo.toUserId = object.optLong("to");
			// Several fields use different key names: streamType comes from screenType, and userId
			// comes from id.
			notifyInfo.roomMode = object.optInt("mode");
			notifyInfo.roomSource = object.optInt("roomSource");
			notifyInfo.streamType = object.optInt("screenType");
			//帖子ID
			notifyInfo.dynamicId = object.optLong("dynamicId");
			//话题ID
			notifyInfo.topicId = object.optLong("topicId");
			//话题名称
			notifyInfo.topicName = object.optString("topicName");
            //活动ID
            notifyInfo.actId = object.optString("actId");
			
			notifyInfo.isNotification = object.optBoolean("isNotification",false);

			// The im fields read keys from the same top-level object, not from a nested one.
			notifyInfo.imContent = object.optString("content");
			notifyInfo.imFromId = object.optLong("from");
			notifyInfo.imRoomId = object.optLong("roomId");
			notifyInfo.imRoomName = object.optString("roomName");
			notifyInfo.imStamp = object.optLong("stamp");
			notifyInfo.imFromNick = object.optString("senderName");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is RESULT_OK whether or not the body parsed.
		return RESULT_OK;
	}
	
	public NotifyInfo getNotifyInfo(){
		return notifyInfo;
	}

}

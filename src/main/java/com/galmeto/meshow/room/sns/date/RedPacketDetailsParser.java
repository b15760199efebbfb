/*
 * Parses a red packet's detail record: the sender's id, nickname, send time and portrait from the
 * top level, then one RedPacketRecord per receiver from the getRedUserList array. Each receiver
 * record is stamped with the sender fields read first, so parse must read those before
 * parseRedUsers runs. getPortrait and getRedUsers expose the results, and reset drops the JSON
 * reference but keeps the list.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.RedPacketRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包领取记录列表
 */
public class RedPacketDetailsParser extends JsonBean {
	private static final String TAG = RedPacketDetailsParser.class
			.getSimpleName();
	/**
	 * 发送者头像
	 */
	private String portrait;
	/**
	 * 领取者列表
	 */
	private ArrayList<RedPacketRecord> redUsers;

	/**
	 * The receiver list is read from this key as text and then parsed as a JSON array.
	 */
	private final String keyRedUserList = "getRedUserList";
	
	private final String keyRedPaperId = "redPaperId";
	private final String keySUserId = "sUserId";
	private final String keySNickname = "sNickname";
	private final String keyGiveTime = "giveTime";
	private final String keyDUserId = "dUserId";
	private final String keyDNickname = "dNickname";
	private final String keyGiftCount = "giftCount";
	private final String keyGiftId = "giftId";
	private final String keyGiftName = "giftName";
	private final String keyUnit = "unit";
	private final String keyGetRedTime = "getRedTime";
	/**
	 * The same key supplies the sender portrait at the top level and each receiver's portrait
	 * inside the list.
	 */
	private final String keyPortrait128 = "portrait_path_128";
	
	
	private String redPaperId;
	/**
	 * 发送者userId
	 */
	private long senderUserId;
	/**
	 * 发送者昵称
	 */
	private String senderNickname;
	/**
	 * 送出时间
	 */
	private long giveTime;
	public RedPacketDetailsParser(JSONObject jsonObj) {
		super(jsonObj);
		// Created here, and never reassigned, so getRedUsers returns an empty list rather than
		// null when parse finds no receivers or was not called.
		redUsers = new ArrayList<RedPacketRecord>();
	}

	public String getPortrait() {
		return portrait;
	}
	
	public ArrayList<RedPacketRecord> getRedUsers() {
		return redUsers;
	}

	public void parse() {
		DebugLog.info(TAG, "RedPacketDetails Parser = " + json.toString());
		try {

			// Each field keeps its default of null or 0 unless the read gives a non-null string or
			// a non-zero number.
			if (getStringField(keyRedPaperId) != null) {
				redPaperId = getStringField(keyRedPaperId);
			}
			if(getLongField(keySUserId) != 0) {
				senderUserId = getLongField(keySUserId);
			}
			if(getStringField(keySNickname) != null) {
				senderNickname = getStringField(keySNickname);
			}
			if(getLongField(keyGiveTime) != 0) {
				giveTime = getLongField(keyGiveTime);
			}
			if(getStringField(keyPortrait128) != null) {
				portrait = getStringField(keyPortrait128);
			}
			// This is read after the sender fields because parseRedUsers copies redPaperId,
			// senderUserId, senderNickname and giveTime into every receiver record.
			String getRedUserList = getStringField(keyRedUserList);
			if(getRedUserList != null) {
				parseRedUsers(getRedUserList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one record per array element and copies receiver fields only when their keys are
	 * present. For example, an element with only dUserId and giftCount yields a record with the
	 * sender data, that id and that count, and defaults elsewhere.
	 */
	private void parseRedUsers(String redUserList) {
		try {
			JSONArray redArr = new JSONArray(redUserList);
			for(int i=0;i< redArr.length();i++) {
				RedPacketRecord redRec = new RedPacketRecord();
				JSONObject redJo = (JSONObject) redArr.get(i);
				redRec.redPaperId = redPaperId;
				redRec.senderUserId = senderUserId;
				redRec.senderNickname = senderNickname;
				redRec.giveTime = giveTime;
				if(redJo.has(keyDUserId)) {
					redRec.receiverUserId = redJo.getLong(keyDUserId);
				}
				if(redJo.has(keyDNickname)) {
					redRec.receiverNickname = redJo.getString(keyDNickname);
				}
				if(redJo.has(keyGiftCount)) {
					redRec.giftCount = redJo.getInt(keyGiftCount);
				}
				if(redJo.has(keyGiftId)) {
					redRec.giftId = redJo.getInt(keyGiftId);
				}
				if(redJo.has(keyGiftName)) {
					redRec.giftName = redJo.getString(keyGiftName);
				}
				if(redJo.has(keyUnit)) {
					redRec.unit = redJo.getString(keyUnit);
				}
				if(redJo.has(keyGetRedTime)) {
					redRec.redTime = redJo.getLong(keyGetRedTime);
				}
				if(redJo.has(keyPortrait128)) {
					redRec.portrait = redJo.getString(keyPortrait128);
				}
				redUsers.add(redRec);
			}
		} catch (JSONException e) {
			// A JSON error stops at the failing element, and records already added remain in
			// redUsers.
			e.printStackTrace();
		}
	}

	/**
	 * Drops only the JSON reference, so parsed fields and redUsers stay; parse after this
	 * dereferences a null json in its first line.
	 */
	public void reset() {
		json = null;
	}

}

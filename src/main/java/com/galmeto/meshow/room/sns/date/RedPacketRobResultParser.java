/*
 * Turns a red-packet grab reply into one RedPacketRecord holding both sender and receiver data;
 * the record is created in the constructor and filled field by field in parse. String fields are
 * set only when the read is non-null, so missing keys keep the record's defaults, while ids, rich
 * level, gift count and gift id take whatever the reads return. Any exception ends parse, and the
 * fields set so far are kept.
 */
package com.galmeto.meshow.room.sns.date;

import android.text.TextUtils;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.RedPacketRecord;
import com.galmeto.kkcommon.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 抢红包返回结果
 */
public class RedPacketRobResultParser extends JsonBean {
	private final String TAG = "RedPacketParser";

	/**
	 * 抢红包的结果 包含红包信息和抢红包请求者(获得红包的用户)信息
	 */
	private RedPacketRecord result;

	private final String keyRedPaperId = "redPaperId";
	private final String keySUserId = "sUserId";
	private final String keySNickname = "sNickname";
	private final String keySPortrait = "sPortrait";
	private final String keySRichLevel = "sRichLevel";
	private final String keySPropList = "sPropList";
	private final String keyDUserId = "dUserId";
	private final String keyDNickname = "dNickname";
	private final String keyGiftCount = "giftCount";
	private final String keyGiftId = "giftId";
	private final String keyGiftName = "giftName";
	private final String keyUnit = "unit";
	private final String keyGetRedTime = "getRedTime";

	public RedPacketRobResultParser(JSONObject jsonObj) {
		super(jsonObj);
		result = new RedPacketRecord();
	}

	public RedPacketRecord getResult() {
		return result;
	}

	public void parse() {
		DebugLog.info(TAG, "RedPacket RobResult Parser = " + json.toString());
		try {
			if (getStringField(keyRedPaperId) != null) {
				result.redPaperId = getStringField(keyRedPaperId);
			}
			result.senderUserId = getLongField(keySUserId);
			if (getStringField(keySNickname) != null) {
				result.senderNickname = getStringField(keySNickname);
			}
			
			result.receiverUserId = getLongField(keyDUserId);
			if(getStringField(keyDNickname) != null) {
				result.receiverNickname = getStringField(keyDNickname);
			}
			if(getStringField(keySPortrait) != null) {
				// The sender portrait is stored as a full address: the fixed image prefix, then
				// the sPortrait value, then the suffix !60.
				result.senderPortrait = "http://res.example/images" +  getStringField(keySPortrait)+ "!60";
			}
			result.senderRichLevel = getIntField(keySRichLevel);
			// An empty sPropList only logs an error and leaves propList unset; non-empty text must
			// parse as a JSON array, or the exception ends parse here.
			if(getStringField(keySPropList) != null) {
				String propList = getStringField(keySPropList);
				if (!TextUtils.isEmpty(propList)) {
					JSONArray array = new JSONArray(propList);
					result.propList = CommonUtil.getCodeFromArray(array);
				} else {
					DebugLog.error(TAG, "no propList value");
				}
			}
			result.giftCount = getIntField(keyGiftCount);
			result.giftId = getIntField(keyGiftId);
			if(getStringField(keyGiftName) != null) {
				result.giftName = getStringField(keyGiftName);
			}
			if(getStringField(keyUnit) != null) {
				result.unit = getStringField(keyUnit);
			}
			// getRedTime is checked for presence as a string before it is read as a long.
			if(getStringField(keyGetRedTime) != null) {
				result.redTime = getLongField(keyGetRedTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears only the JSON reference; the parsed result stays available through getResult.
	 */
	public void reset() {
		json = null;
	}

}

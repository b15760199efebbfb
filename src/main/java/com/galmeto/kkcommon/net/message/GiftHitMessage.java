/*
 * Reads one gift-hit JSON message into fields. parse pulls the room, time, gift, win and money
 * values from the top level, and parseUserInfo decodes the nested userInfo into sender fields.
 * Parse errors are printed and swallowed, so any field not reached keeps its default. reset clears
 * the two name strings once the message has been handled.
 */
package com.galmeto.kkcommon.net.message;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.struct.UserMedal;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftHitMessage extends JsonBean {

	public String hitId;
	private boolean mys;
	private String nickname;// 发送人昵称
	private int userId;
	private long time;
	private long roomId;
	public ArrayList<UserMedal> userMedals;
	private int richLevel;// 富豪等级
	public int actorTag;
	public int actorLevel;
	private String giftName;// 礼物名
	int roomSource;
	int screenType;
	private long totalMoney;
	private int winType;
	private int valueType;
	public int giftId;
	public int hitTimes;

	public GiftHitMessage(JSONObject json) {
		super(json);
	}

	/**
	 * The has-guarded getInt reads throw on a non-integer value, and the single outer catch then
	 * skips every later field; opt reads fall back to 0 or an empty string instead. Example: a
	 * textual roomSource leaves roomId, time, the user fields and the gift at their defaults.
	 */
	public void parse() {
		try {

			if (json.has("roomSource"))
				roomSource = json.getInt("roomSource");
			if (json.has("screenType"))
				screenType = json.getInt("screenType");

			roomId = json.optLong("roomId");
			time = json.optLong("time");
			parseUserInfo(json.optString("userInfo"));

			// optString yields the gift value as text whether it arrives as a nested object or as
			// a JSON string, and that text is parsed again into its own object.
			if (json.has("gift")) {
				String gift = json.optString("gift");
				JSONObject o = new JSONObject(gift);
				giftName = o.optString("giftName");
				giftId = o.optInt("giftId");
			}
			winType = json.optInt("winType");
			valueType = json.optInt("valueType", 0);

			totalMoney = json.optLong("totalMoney");
			hitId = json.optString("hitId");
			hitTimes = json.optInt("hitTimes", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reset() {
		nickname = null;
		giftName = null;
	}

	private void parseUserInfo(String userInfo) {
		try {
			JSONObject json = new JSONObject(userInfo);
			if (json.has("nickname"))
				nickname = json.getString("nickname");
			if (json.has("richLevel"))
				richLevel = json.getInt("richLevel");
			actorTag = json.optInt("actorTag");
			actorLevel = json.optInt("actorLevel");
			// The inner catch keeps a malformed medal list from stopping the userId and isMys
			// reads.
			try {
				if (json.has("userMedalList"))
					userMedals = ResponseParser.parseMedalList(json.getString("userMedalList"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (json.has("userId"))
				userId = json.getInt("userId");
			if (json.has("isMys")) {
				mys = json.getInt("isMys") == 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public long getTotalMoney() {
		return totalMoney;
	}

	public String getNickname() {
		return nickname;
	}

	public int getRichLevel() {
		return richLevel;
	}

	public String getGiftName() {
		return giftName;
	}

	public int getWinType() {
		return winType;
	}

	public int getUserId() {
		return userId;
	}

	public boolean isMys() {
		return mys;
	}
}

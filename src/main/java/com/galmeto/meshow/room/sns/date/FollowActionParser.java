/*
 * Turns a follow-action message into a RoomMember for the acting user plus the follow details: the
 * action flag, the followed user's id and nickname, and the room id. parse fills all of these in
 * one pass, and getCount and getUserInfo return what it stored.
 */
package com.galmeto.meshow.room.sns.date;

import android.text.TextUtils;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowActionParser extends JsonBean {
	/**
	 * Stays -1 until parse runs.
	 */
	private int count = -1;
	public RoomMember userInfo;

	public boolean isAction;
	public long followedId;
	public String followedNick;
	public long roomId;
	public FollowActionParser(JSONObject jsonObj) {
		super(jsonObj);

	}

	public int getCount() {
		return count;
	}

	public RoomMember getUserInfo() {
		return userInfo;
	}

	final String propListKey = "sPropList";
	public void parse() {
		count = getIntField("count");
		userInfo = new RoomMember();
		userInfo.setUserId(getLongField("userId"));
		userInfo.setNickName(getStringField("userNick"));
		if (json.has(propListKey)) {
			String propList = getStringField(propListKey);
			if (!TextUtils.isEmpty(propList)) {
				JSONArray array = null;
				try {
					array = new JSONArray(propList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				userInfo.setPropList(CommonUtil.getCodeFromArray(array));
			}
		}
		userInfo.setIsRoomAdmin(getIntField("isRoomAdmin"));
		// mysType and action are flags: only the value 1 counts as true, and any other value gives
		// false.
		userInfo.setMys(getIntField("mysType") == 1);
		isAction = getIntField("action") == 1;
		roomId = getLongField("roomId");
		followedId = getLongField("followedId");
		followedNick = getStringField("followedNick");
	}
}

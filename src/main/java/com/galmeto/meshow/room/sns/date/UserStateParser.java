/*
 * Reads one user's id, nickname, rich level, state and sort index from the top-level JSON into a
 * RoomMember created in the constructor. getUserInfo returns that same object, so it is non-null
 * but still unfilled before parse runs.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.struct.RoomMember;

import org.json.JSONObject;

public class UserStateParser extends JsonBean {
	private final String keyUserId = "userId";
	private final String keyNickname = "nickname";
	private final String keyRichLevel = "richLevel";
	private final String keyState = "state";
	private final String keySortIndex = "sortIndex";

	private RoomMember userInfo;

	public UserStateParser(JSONObject jsonObj) {
		super(jsonObj);
		userInfo = new RoomMember();
	}

	public void parse() {
		userInfo.setUserId(getLongField(keyUserId));
		userInfo.setNickName(getStringField(keyNickname));
		userInfo.setRichLevel(getIntField(keyRichLevel));
		userInfo.state = getIntField(keyState);
		userInfo.sortIndex = getIntField(keySortIndex);
	}

	public RoomMember getUserInfo() {
		return userInfo;
	}

}

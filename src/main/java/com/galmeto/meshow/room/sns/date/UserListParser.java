/*
 * Parses the list array into RoomMember entries holding id, nickname, rich level, state and sort
 * index. It adds field readers that take the object to read from, so every element is read with
 * the same defaulting: 0 or null for a missing key or an unreadable value.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.struct.RoomMember;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户列表
 */
public class UserListParser extends JsonBean {
	private List<RoomMember> users;

	private String keyList;
	private String keyUserId;
	private String keyNickname;
	private String keyRichLevel;
	private String keyState;
	private String keySortIndex;

	public UserListParser(JSONObject jsonObj) {
		super(jsonObj);
		users = new ArrayList<RoomMember>();
		keyList = "list";
		keyUserId = "userId";
		keyNickname = "nickname";
		keyRichLevel = "richLevel";
		keyState = "state";
		keySortIndex = "sortIndex";
	}

	public void parse() {
		try {
			if (json.has(keyList)) {
				// getJSONArray needs list to hold a real JSON array, not text; with no list key,
				// users stays empty.
				JSONArray array = json.getJSONArray(keyList);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						// getJSONObject throws on an element that is not an object, which ends the
						// loop with earlier users kept.
						JSONObject userJo = array.getJSONObject(i);
						RoomMember user = new RoomMember();
                        user.setUserId(getLongField(userJo, keyUserId));
                        user.setNickName(getStringField(userJo, keyNickname));
                        user.setRichLevel(getIntField(userJo, keyRichLevel));
						user.state = getIntField(userJo, keyState);
						user.sortIndex = getIntField(userJo, keySortIndex);
						users.add(user);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when the key is missing or its value cannot be read as an int; getInt also accepts
	 * a numeric string such as "12".
	 */
	protected int getIntField(JSONObject jo, String key) {
		int retStrV = 0;
		if (jo.has(key)) {
			try {
				retStrV = jo.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return retStrV;
	}

	/**
	 * Returns null for a missing key or a failed read.
	 */
	protected String getStringField(JSONObject jo, String key) {
		String retStrV = null;
		if (jo.has(key)) {
			try {
				retStrV = jo.getString(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return retStrV;
	}
	
	/**
	 * Returns 0 for a missing or non-numeric value, so a user without userId gets id 0.
	 */
	protected long getLongField(JSONObject jo,String key){
		long retLong = 0l;
		if (jo.has(key)) {
			try {
				retLong = jo.getLong(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return retLong;
	}

	public List<RoomMember> getUsers() {
		return users;
	}

}

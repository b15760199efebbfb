/*
 * Parses a room's member list. The three counts come straight from the top level through optInt,
 * and userList is handed to parseUserList, which builds one RoomMember per element and appends it
 * to members. A missing userList is logged and leaves members empty. The counts and the list are
 * read separately, so the counts are not checked against the list length.
 */
package com.galmeto.meshow.room.sns.date;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前在房间的人员列表
 */
public class RoomMemberListParser extends JsonBean {
	private final String TAG = "RoomMemParser";
	// 在房间人总数
	private int count;
	// 在房间用户数
	private int userCount;
	// 在房间游客数
	private int guestCount;

	/**
	 * Created in the constructor, so getMembers returns an empty list rather than null before or
	 * without parsing.
	 */
	private ArrayList<RoomMember> members;

	public RoomMemberListParser(JSONObject jsonObj) {
		super(jsonObj);
		members = new ArrayList<RoomMember>();
	}

	public int getUserCount() {
		return userCount;
	}

	public int getCount() {
		return count;
	}

	public int getGuestCount() {
		return guestCount;
	}

	public ArrayList<RoomMember> getMembers() {
		return members;
	}

	public void parse() {
		// optInt gives 0 for a missing or non-numeric count.
		count = json.optInt("count");
		userCount = json.optInt("userCount");
		guestCount = json.optInt("guestCount");
		String userListStr = getStringField("userList");
		if (userListStr != null) {
			parseUserList(userListStr);
		} else {
			DebugLog.error(TAG, "userListStr=null");
		}

	}

	/**
	 * Members are built in array order; a JSON error on one element ends the loop, which keeps
	 * earlier members in the list and skips the rest.
	 */
	private void parseUserList(String userListStr) {
		try {
			JSONArray usersArr = new JSONArray(userListStr);
			int len = usersArr.length();
			for (int i = 0; i < len; i++) {
				RoomMember mem = new RoomMember();
				JSONObject memJo = (JSONObject) usersArr.get(i);
				if (memJo.has("userId")) {
                    mem.setUserId(memJo.getLong("userId"));
				}
				if (memJo.has("nickname")) {
                    mem.setNickName(memJo.getString("nickname"));
				}
				if (memJo.has("portrait_path_128")) {
					mem.setPortrait(memJo.getString("portrait_path_128"));
				}
				if (memJo.has("gender")) {
					mem.setGender(memJo.getInt("gender"));
				} else {
					// A member without gender gets 1 rather than the RoomMember default.
					mem.setGender(1);
				}
				if (memJo.has("actorLevel")) {
					mem.actorLevel = memJo.getInt("actorLevel");
				}
				// actorTag is read with optInt, so it is set on every member, to 0 when absent.
				mem.setActorTag(memJo.optInt("actorTag"));
				if (memJo.has("richLevel")) {
                    mem.setRichLevel(memJo.getInt("richLevel"));
				}
                if (memJo.has("isMys")) {
                    mem.setMys(memJo.getInt("isMys") == 1);
                }
                if (memJo.has("platform")) {
                    mem.platform = memJo.getInt("platform");
                }
                if (memJo.has("propList")) {
                    String propList = memJo.getString("propList");
                    mem.setPropList(CommonUtil.getCodeFromArray(new JSONArray(propList)));
                }
				// Medals can come from two keys: userMedal is parsed first, and userMedalList is
				// appended to it, or used alone when userMedal is missing. setMedalList runs only
				// when at least one of the two keys was present.
				ArrayList<UserMedal> medalList = null;
				if (memJo.has("userMedal")) {
					String medalListStr = memJo.getString("userMedal");
					if (medalListStr != null) {
						medalList = ResponseParser.parseMedalList(medalListStr);
					}
				}
				if (memJo.has("userMedalList")) {
					String newMedalListStr = memJo.getString("userMedalList");
					if (medalList == null) {
						medalList = ResponseParser.parseMedalList(newMedalListStr);
					} else {
						medalList.addAll(ResponseParser.parseMedalList(newMedalListStr));
					}
				}
				if(medalList != null){
					mem.setMedalList(medalList);
				}
				if (memJo.has("identity")) {
					mem.identity = memJo.getInt("identity");
				}
				// validId is nested JSON text; an empty string skips it, and each sub-field is
				// copied only when present.
				if (memJo.has("validId")) {
					String validId = memJo.getString("validId");
					if (!TextUtils.isEmpty(validId)) {
						JSONObject validIdJson = new JSONObject(validId);
						if (validIdJson.has("id")) {
							mem.validId = validIdJson.getInt("id");
						}
						if (validIdJson.has("idType")) {
							mem.idType = validIdJson.getInt("idType");
						}
						if (validIdJson.has("newIdType")) {
							mem.newIdType = validIdJson.getInt("newIdType");
						}
						if (validIdJson.has("isLight")) {
							mem.isLight = validIdJson.getInt("isLight");
						}
						if (validIdJson.has("backIcon")) {
							mem.backIcon = validIdJson.getString("backIcon");
						}
						if (validIdJson.has("iconType")) {
							mem.iconType = validIdJson.getInt("iconType");
						}
					}
				}
				// The presence of onLive, not its value, picks the state: 2 when the key exists,
				// even if its value is false or 0, and -1 otherwise.
				if (memJo.has("onLive")) {
					mem.state = 2;
				} else {
					mem.state = -1;
				}

				DebugLog.info(TAG, "get mem->" + mem);
				members.add(mem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

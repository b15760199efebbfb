/*
 * Turns one chat message JSON into a content string, type codes, optional sender and receiver
 * RoomMember objects, and an optional name-to-id replacement map. Everything is filled in by
 * parse, so the getters return defaults or null until parse has run. Each sub-list (medals, props,
 * roles, replacements) is decoded on its own, and a bad one is logged and skipped without stopping
 * the rest.
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.parser.UserLevelParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageParser2 extends JsonBean {
	private final String tag = "MessageParser";
	
	private HashMap<String, Long> replaceMap;
	private int emotionId;
	private int svipEmotion;
	private int contentType;
	private int chatType;
    final String userMedalKey = "sUserMedal";
    final String userMedalListKey = "sUserMedalList";
	private RoomMember senderUser, receiverUser;
	private String content;
	/**
	 * mysFlag is never read or written anywhere in this class.
	 */
	private boolean mysFlag = false;
	private boolean fansRank;

	public ChatMessageParser2(JSONObject json) {
		super(json);
	}

	public boolean isFansRank() {
		return fansRank;
	}	

	/**
	 * Reads the top-level fields first, then builds the sender from the s-prefixed fields, the
	 * receiver from the d-prefixed fields, and finally the replacement map.
	 */
	public void parse() {
		contentType = getIntField("contentType");
		content = getStringField("content");
		DebugLog.info(tag, "sendTxt content = " + content);
		chatType = getIntField("chatType");
		fansRank = (getIntField("fansListRank") == 1);
		String tops = getStringField("tops");
		int sUserId = getIntField("sUserId");
		int sIdentity = getIntField("sIdentity");
		String sNickname = getStringField("sNickname");
		String sPortrait = getStringField("sPortrait");
		int sRichLevel = getIntField("sRichLevel");
		int sActorLevel = getIntField("sActorLevel");
		String sPropList = getStringField("sPropList");
		svipEmotion = getIntField("svipEmotion");
		int sIsRoomAdmin = getIntField("sIsRoomAdmin");
		// emotionId is read only for SVIP emotions; otherwise it keeps its default of 0.
		if (svipEmotion ==1){
			emotionId = getIntField("id");
		}
		boolean sIsMys = (getIntField("sIsMys") == 1);
		// The sender is built only when sUserId is not -1 and sNickname is non-null; otherwise
		// getSenderUser stays null.
		if (sUserId != -1 && sNickname != null) {
			senderUser = new RoomMember();
			senderUser.setUserId((long) sUserId);
			senderUser.setNickName(sNickname);
			senderUser.setMys(sIsMys);
			senderUser.identity = sIdentity;
			senderUser.rank = sIsRoomAdmin;
			// Medals are collected only for non-mystery senders: the sUserMedal list comes first
			// and the sUserMedalList entries are appended to it, or used on their own if the first
			// list parses to null.
			if(!sIsMys){
				ArrayList<UserMedal> userMedalList = ResponseParser.parseMedalList(getStringField(userMedalKey));
				String userMedalStr = getStringField(userMedalListKey);
				if(userMedalList == null){
					userMedalList = ResponseParser.parseMedalList(userMedalStr);
				}else{
					userMedalList.addAll(ResponseParser.parseMedalList(userMedalStr));
				}
				if(userMedalList != null){
					senderUser.setMedalList(userMedalList);
				}
			}
			
	    	String sBLevel = getStringField("sBLevel");
	    	// Level info is decoded by UserLevelParser only when sBLevel is non-empty.
	    	if(!TextUtils.isEmpty(sBLevel)){
	    	   UserLevelParser userLevelParser = new UserLevelParser();
			   userLevelParser.parse(sBLevel);
			   senderUser.setLevelInfo(userLevelParser.getLevelInfo());
	    	}
			if (sPortrait != null) {
				// The portrait path is wrapped into a full image URL with a fixed host prefix and
				// a "!60" suffix.
				senderUser.setPortraitUrl("http://res.media.example/user"
						+ sPortrait + "!60");
			}
			senderUser.setRichLevel(sRichLevel);
			senderUser.actorLevel = sActorLevel;
			if (!TextUtils.isEmpty(sPropList)) {
				try {
					JSONArray propArray = new JSONArray(sPropList);
					senderUser.setPropList(CommonUtil
							.getCodeFromArray(propArray));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				DebugLog.error(tag, "no propList value");
			}
			// tops is a JSON array of ints, for example "[1,3]" gives roles [1, 3]; roles is
			// assigned only after the whole array is read, so a parse error leaves it unset.
			if (!TextUtils.isEmpty(tops)) {
				try {
					JSONArray topArray = new JSONArray(tops);
					ArrayList<Integer> roles = new ArrayList<Integer>();
					for (int i = 0; i < topArray.length(); ++i) {
						roles.add(topArray.getInt(i));
					}
					senderUser.roles = roles;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				DebugLog.error(tag, "no isNewTop value");
			}
		}
		int dUserId = getIntField("dUserId");
		String dNickname = getStringField("dNickname");
		boolean dIsMys = (getIntField("dIsMys") == 1);
		String dPropList = getStringField("dPropList");
		// The receiver follows the same rule as the sender, using dUserId and dNickname, but
		// carries only id, nickname, mystery flag and props.
		if (dUserId != -1 && dNickname != null) {
			receiverUser = new RoomMember();
			receiverUser.setUserId((long) dUserId);
			receiverUser.setNickName(dNickname);
			receiverUser.setMys(dIsMys);
			if (!TextUtils.isEmpty(dPropList)) {
				try {
					JSONArray propArray = new JSONArray(dPropList);
					receiverUser.setPropList(CommonUtil
							.getCodeFromArray(propArray));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				DebugLog.error(tag, "no propList value");
			}
		}
		
		// Each replaceList element is a two-item array [id, key], stored as key to id; for example
		// [[42,"abc"]] maps "abc" to 42. A JSONException stops the loop but keeps the entries
		// already added.
		String mapListStr = getStringField("replaceList");
		if(!TextUtils.isEmpty(mapListStr)){
			replaceMap = new HashMap<String, Long>();
			try {
				JSONArray replaceListArray = new JSONArray(mapListStr);
				for(int i = 0; i < replaceListArray.length(); i++){
					JSONArray idMapArray = (JSONArray)replaceListArray.get(i);
					replaceMap.put(idMapArray.getString(1), idMapArray.getLong(0));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public HashMap<String, Long> getReplaceMap() {
		return replaceMap;
	}

	public int getContentType() {
		return contentType;
	}
	
	public int getChatType() {
		return chatType;
	}

	public RoomMember getSenderUser() {
		return senderUser;
	}

	public RoomMember getReceiverUser() {
		return receiverUser;
	}
	
	/**
	 * Lets a caller replace the content that parse read from the JSON.
	 */
	public void setContent(String content){
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public boolean isSvipEmotion() {
		return svipEmotion == 1;
	}

	public int getEmotionId() {
		return emotionId;
	}
}

/*
 * Builds a fan list from the fansList field, a JSON array held as text, turning each element into
 * a RoomNode with its id badge, spend, profile and medals. parseFans reads the array once, in
 * order, appends only nodes whose userId is above 0, and getFans returns that list. resultCode is
 * set to -1 when parseFans starts and again when it fails, and the list keeps whatever was
 * appended before a failure.
 */
package com.galmeto.meshow.room.sns.date;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.struct.RoomNode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansListParser extends JsonBean {
	
	private final String fansListKey = "fansList";
	private final String userInfoKey = "userInfo";
	//data
	private ArrayList<RoomNode> fans;
	public long resultCode;

	public FansListParser(JSONObject jsonObject) {
		super(jsonObject);
		fans = new ArrayList<RoomNode>();
	}

	public ArrayList<RoomNode> getFans() {
		return fans;
	}
	
	public void parseFans() {
		resultCode = -1;
		JSONArray tmpJsonArray;
		String userInfoString;
		try {
            String tmpString = null;
			// Without a fansList key the list stays empty.
			if (json.has(fansListKey)) {
                tmpString = json.getString(fansListKey);
                tmpJsonArray = new JSONArray(tmpString);
                if (tmpJsonArray.length() > 0) {
                    for (int i = 0; i < tmpJsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) tmpJsonArray.get(i);
                        RoomNode tmpRoomNode = new RoomNode();
                        // Fields are copied only when their key exists, so absent keys leave the
                        // RoomNode's own values; getLong and getInt throw on values of the wrong
                        // type, which ends the whole parse through the catch below.
                        if (jsonObject.has("userId")) {
                            tmpRoomNode.userId = jsonObject.getLong("userId");
                        }
                        // validId is a JSON object held as text; when present it supplies luckyId
                        // and the badge fields, and the flat luckyId key is read only when validId
                        // is absent.
                        if (jsonObject.has("validId")) {
                            String validId = jsonObject.getString("validId");
                            if (!TextUtils.isEmpty(validId)) {
                                JSONObject object = new JSONObject(validId);
                                if (object.has("id")) {
                                    tmpRoomNode.luckyId = object.getInt("id");
                                }
                                if (object.has("idType")) {
                                    tmpRoomNode.idType = object.getInt("idType");
                                }
                                if (object.has("newIdType")) {
                                    tmpRoomNode.newIdType = object.getInt("newIdType");
                                }
                                if (object.has("isLight")) {
                                    tmpRoomNode.isLight = object.getInt("isLight");
                                }
                                if (object.has("backIcon")) {
                                    tmpRoomNode.backIcon = object.getString("backIcon");
                                }
                                if (object.has("iconType")) {
                                    tmpRoomNode.iconType = object.getInt("iconType");
                                }
                            }
                        } else if (jsonObject.has("luckyId")) {
                            int id = jsonObject.getInt("luckyId");
                            tmpRoomNode.luckyId = id;
                        }
                        if (jsonObject.has("totalConsume")) {
                            long cost = jsonObject.getLong("totalConsume");
                            tmpRoomNode.contribution = cost;
                        }



                        // userInfo is also a JSON object held as text; its nickname goes into
                        // roomName, and gender defaults to 1 when the profile lacks it.
                        if (jsonObject.has(userInfoKey)) {
                            userInfoString = jsonObject.getString(userInfoKey);
                            JSONObject jsonObject1 = new JSONObject(userInfoString);
                            if (jsonObject1.has("portrait_path_128")) {
                                tmpRoomNode.avatar = jsonObject1.getString("portrait_path_128");
                            }
                            if (jsonObject1.has("nickname")) {
                                tmpRoomNode.roomName = jsonObject1.getString("nickname");
                            }
                            if (jsonObject1.has("richLevel")) {
                                tmpRoomNode.richLevel = jsonObject1.getInt("richLevel");
                            }
                            if (jsonObject1.has("gender")) {
                                tmpRoomNode.sex = jsonObject1.getInt("gender");
                            } else {
                                tmpRoomNode.sex = 1;
                            }

                            // The medal list is read from the fan element, not from the profile,
                            // yet only when userInfo exists; an empty string skips
                            // ResponseParser.parseMedalList.
                            if (jsonObject.has("userMedalList")) {
                                String medalListStr = jsonObject.optString("userMedalList");
                                if (!TextUtils.isEmpty(medalListStr)){
                                    tmpRoomNode.setMedalList(ResponseParser.parseMedalList(medalListStr));
                                }
                            }
                        }
                        // A node whose userId is 0 or negative is dropped, even after its other
                        // fields were filled.
                        if (tmpRoomNode.userId > 0)
                            fans.add(tmpRoomNode);
                    }
                }
			}
            
        } catch (Exception e) {
			// Catching Exception also covers a non-object element, whose cast throws
			// ClassCastException; parsing stops there and fans keeps the earlier nodes.
			ThrowableExtension.printStackTrace(e);
			resultCode = -1;
		}
	}

}

/*
 * Parses an actor list response: it reads TagCode as the result code and, only when that code is
 * 0, turns each object in actorList into a UserProfile appended to the public actorList field,
 * then reads the total count. The returned value is the parsed TagCode, or -1 when TagCode is
 * missing. Callers read the results from the public fields after parse returns.
 */
package com.galmeto.kkcommon.parser;

import com.galmeto.kkcommon.struct.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActorListParser extends BaseParser {
    @Override
    public long parse(String jasonStr) {
        long tag = -1;
        try {
            // This json is a local variable, so the inherited json field is not set by this
            // parser.
            JSONObject json = new JSONObject(jasonStr);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                // A TagCode that is not a number throws NumberFormatException, which the
                // JSONException catch below does not handle, so it reaches the caller.
                tag = tagCode != null ? Long.parseLong(tagCode) : -1;
            }
            if (tag == 0) {
                if (json.has("actorList")) {
                    JSONArray jsonArray = json.getJSONArray("actorList");
                    JSONObject jsonObject;
                    // The list is never cleared here, so calling parse twice on one instance
                    // appends the actors from both responses.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = (JSONObject) jsonArray.get(i);
                        if (jsonObject != null) {
                            UserProfile userProfile = new UserProfile();
                            userProfile.userId = jsonObject.optLong("userId");
                            userProfile.nickname = jsonObject.optString("realName");
                            userProfile.avatarUrl = jsonObject.optString("nickName");
                            userProfile.roomId = jsonObject.optLong("applyTime");
                            userProfile.roomName = jsonObject.optString("portrait_path_original");
                            userProfile.level = jsonObject.optInt("actorLevel");
                            userProfile.coins = jsonObject.optLong("fansCount");
                            userProfile.expireTime = jsonObject.optLong("state");
                            if (jsonObject.has("gender")) { //性别
                                userProfile.gender = jsonObject.getInt("gender");
                            }
                            if (jsonObject.has("richLevel")) {
                                userProfile.age = jsonObject.getInt("richLevel");
                            }
                            actorList.add(userProfile);
                        }
                    }
                }
                // count is assigned only when present; otherwise it keeps its previous value,
                // which is 0 on a fresh instance.
                if (json.has("count")) {
                    count = json.getInt("count");
                }

            }
        } catch (JSONException e) {
            // A JSON error midway keeps the actors added so far and still returns the tag already
            // parsed.
            e.printStackTrace();
        }
        return tag;
    }

    public int count;
    public ArrayList<UserProfile> actorList = new ArrayList<>();
}

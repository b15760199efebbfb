/*
 * Parses a user-list response into UserInfo2 objects. When TagCode is 0, it walks the userList
 * array and maps each entry onto UserInfo2 setters, prefixing portrait paths with the response's
 * pathPrefix. The mapping goes by the setter names as they stand, for example nickName into
 * setRemark and gender into setRole. Any exception returns -1, and users added before the failure
 * are kept.
 */
package com.galmeto.bangim.app.common.userinfo;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.parser.BaseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserListParser extends BaseParser {
    /**
     * parse appends here without clearing, and getUsers returns this same list, not a copy.
     */
    private ArrayList<UserInfo2> users = new ArrayList<>();

    @Override
    public long parse(String response) {
        long tagCode = -1;
        try {
            json = new JSONObject(response);
            if (json.has("TagCode")) {
                String tag = json.getString("TagCode");
                if (tag != null)
                    tagCode = Long.parseLong(tag);

                if (0 == tagCode) {
                    json = new JSONObject(response);
                    String userInfoJson = json.optString("userList");
                    String pathPrefix = json.optString("pathPrefix");
                    // If userList is absent, optString gives "" and the JSONArray constructor
                    // throws, so parse returns -1.
                    JSONArray jsonArray = new JSONArray(userInfoJson);
                    for (int i = 0, len = jsonArray.length(); i < len; i++) {
                        // The cast throws ClassCastException for entries that are not objects, and
                        // the catch turns that into -1.
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        UserInfo2 userInfo = new UserInfo2();
                        userInfo.setUserId(object.optLong("userId"));
                        userInfo.setRemark(object.optString("nickName"));
                        userInfo.setCount(object.optInt("isActor"));

                        String portrait = object.optString("portrait");
                        // Skips empty portraits and the literal text "null". Otherwise, for
                        // example, pathPrefix "p/" and portrait "a.jpg" give the name "p/a.jpg".
                        if (!TextUtils.isEmpty(portrait) && !portrait.equals("null")) {
                            userInfo.setName(pathPrefix + object.optString("portrait"));
                        }

                        // The -1 default tells an absent siteAdmin apart from a real 0; state is
                        // left unchanged when the key is missing or holds -1.
                        int siteAdmin = object.optInt("siteAdmin", -1);
                        if (siteAdmin != -1) {
                            userInfo.setState(siteAdmin);
                        }
                        // optInt gives 0 for missing or non-numeric fields, so these setters
                        // receive 0 in that case.
                        userInfo.setType(object.optInt("actorLevel"));
                        userInfo.setLevel(object.optInt("richLevel"));
                        userInfo.setRole(object.optInt("gender"));
                        users.add(userInfo);
                    }
                }
            }
        } catch (Exception e) {
            // 解析数据失败
            e.printStackTrace();
            tagCode = -1;
        }

        return tagCode;
    }

    public ArrayList<UserInfo2> getUsers() {
        return users;
    }
}

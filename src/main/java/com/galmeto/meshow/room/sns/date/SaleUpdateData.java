/*
 * Reads either a list of users or one user from a sale update, with the mode argument choosing
 * which level field fills each user's level. parse creates users and fills it from the list array
 * when list is present, and otherwise reads the whole object as a single user into user, so the
 * other getter returns null. Both paths go through parseUser, so the same fields are copied either
 * way.
 */
package com.galmeto.meshow.room.sns.date;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.meshow.room.struct.RoomUserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleUpdateData extends JsonBean {

    private final String listKey = "list";
    final String totalKey = "total";
    final String userIdKey = "userId";
    final String portraitKey = "portrait_path_128";
    final String nicknameKey = "nickname";
    final String richLevelKey = "richLevel";
    final String actorLevelKey = "actorLevel";
    final String genderKey = "gender";

    final String medalListKey = "userMedalList";
    //data
    private ArrayList<RoomUserInfo> users;
    private RoomUserInfo user;
    /**
     * Set to -1 when parse starts and again if it throws.
     */
    public long resultCode;
    private int mode;

    public SaleUpdateData(JSONObject jsonObject, int mode) {
        super(jsonObject);
        this.mode = mode;
    }

    public ArrayList<RoomUserInfo> getUsers() {
        return users;
    }
    
    public RoomUserInfo getUser() {
        return user;
    }
    
    public void parse() {
        resultCode = -1;
        JSONArray tmpJsonArray;
        String userInfoString;
        try {
            String tmpString = null;
            // users is created only here, so getUsers returns null until parse has seen a list
            // key.
            if (json.has(listKey)) {
                users = new ArrayList<RoomUserInfo>();
                tmpString = json.getString(listKey);
                tmpJsonArray = new JSONArray(tmpString);
                if (tmpJsonArray.length() > 0) {
                    for (int i = 0; i < tmpJsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) tmpJsonArray.get(i);
                        RoomUserInfo tmpRoomUserInfo = parseUser(jsonObject);
                        // Entries lacking userId, or with userId 0 or below, are skipped; a
                        // failing element stops the loop through the outer catch and keeps the
                        // earlier users.
                        if (tmpRoomUserInfo != null && tmpRoomUserInfo.userId > 0) {
                            users.add(tmpRoomUserInfo);
                        }
                    }
                }
            } else {
                user = parseUser(json);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            resultCode = -1;
        }
    }

    private RoomUserInfo parseUser(JSONObject jsonObject) {
        RoomUserInfo tmpRoomUserInfo = null;
        // Without userId the result is null; with it, every other field is optional.
        if (jsonObject.has(userIdKey)) {
            tmpRoomUserInfo = new RoomUserInfo();
            try {
                tmpRoomUserInfo.userId = jsonObject.getLong(userIdKey);
                tmpRoomUserInfo.nickname = jsonObject.optString(nicknameKey);
                tmpRoomUserInfo.portrait = jsonObject.optString(portraitKey);
                // mode 1 takes actorLevel and any other mode takes richLevel, e.g. mode 0 with
                // {"richLevel":5} gives level 5.
                if(mode == 1) {
                    tmpRoomUserInfo.level = jsonObject.optInt(actorLevelKey);
                } else {
                    tmpRoomUserInfo.level = jsonObject.optInt(richLevelKey);
                }
                tmpRoomUserInfo.total = jsonObject.optLong(totalKey);
                // gender falls back to 1 when missing, and total to 0.
                tmpRoomUserInfo.gender = jsonObject.optInt(genderKey,1);
                if (jsonObject.has(medalListKey)) {
                    String medalListStr = jsonObject.optString(medalListKey);
                    if (!TextUtils.isEmpty(medalListStr)) {
                        tmpRoomUserInfo.setMedals(ResponseParser.parseMedalList(medalListStr));
                    }
                }

            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return tmpRoomUserInfo;
    }

}

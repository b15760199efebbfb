/*
 * Copies a user's id, nickname and portrait into a UserInfo2 inside the constructor, using the opt
 * defaults (0, empty string), so getUserInfo is filled right away; reset does nothing.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.struct.UserInfo2;

import org.json.JSONObject;

public class DatePortraitUserParser extends JsonBean {

    private UserInfo2 userInfo = new UserInfo2();
    
    public UserInfo2 getUserInfo() {
        return userInfo;
    }

    public DatePortraitUserParser(JSONObject json) {
        super(json);
        userInfo.setUserId(json.optLong("userId"));
        userInfo.setNickname(json.optString("nickname"));
        userInfo.setPortrait(json.optString("portrait"));
    }

    public void reset() {

    }

}

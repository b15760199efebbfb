/*
 * Reads a user's id and nickname in the constructor using the opt defaults, 0 and an empty string;
 * reset does nothing.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;

import org.json.JSONObject;

public class DateUserParser extends JsonBean {

    private long userId;
    private String nickname;
    
    public long getUserId() {
        return userId;
    }
    
    public String getNickname() {
        return nickname;
    }
    
    public DateUserParser(JSONObject json) {
        super(json);
        
        userId = json.optLong("userId");
        nickname = json.optString("nickname");
    }

    public void reset() {

    }

}

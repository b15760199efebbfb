/*
 * Holds the outcome of a catch event. The constructor copies catchResult, userId and nickname
 * straight from the JSON using the opt defaults (false, 0, empty string), so the getters are
 * usable with no parse call; reset does nothing.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;

import org.json.JSONObject;

public class DateCatchResultParser extends JsonBean {

    private long userId;
    private String nickname;
    private boolean catchResult;
    
    public long getUserId() {
        return userId;
    }
    
    public String getNickname() {
        return nickname;
    }
    
    public boolean isCatchResult() {
        return catchResult;
    }

    public DateCatchResultParser(JSONObject json) {
        super(json);
        catchResult = json.optBoolean("catchResult");
        userId = json.optLong("userId");
        nickname = json.optString("nickname");
    }

    public void reset() {

    }

}

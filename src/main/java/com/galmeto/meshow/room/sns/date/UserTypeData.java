/*
 * Holds one user's audio state: parse logs the raw object, then copies userId and audioState from
 * it, each 0 when missing, into public fields that the getters also return.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

public class UserTypeData extends JsonBean {

    private final String logTag = "DateAutdioStateParser";//tag
    //json
    public long userId;
    public int audioState;

    public UserTypeData(JSONObject jsonObject) {
        super(jsonObject);
    }

    public long getUserId() {
        return userId;
    }

    public int getAudioState() {
        return audioState;
    }

    public void parse() {
        DebugLog.info(logTag, "jo : " + json);
        userId = json.optLong("userId");
        audioState = json.optInt("audioState");
    }
}

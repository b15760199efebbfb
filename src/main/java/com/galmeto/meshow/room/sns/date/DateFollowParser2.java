package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;

import org.json.JSONObject;

/**
 * A follow between two users in a dating room: who (userId) follows whom (toUserId), and the attention flag.
 */
public class DateFollowParser2 extends JsonBean {

    private long toUserId;
    private long userId;
    private int attention;

    public DateFollowParser2(JSONObject json) {
        super(json);
    }

    public long getToUserId() {
        return toUserId;
    }

    public long getUserId() {
        return userId;
    }

    public int getAttention() {
        return attention;
    }

    /** Missing keys read as 0. */
    public void parse() {
        toUserId = json.optLong("toUserId");
        userId = json.optLong("userId");
        attention = json.optInt("attention");
    }
}

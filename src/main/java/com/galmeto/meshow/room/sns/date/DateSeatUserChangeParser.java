package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;

import org.json.JSONObject;

/**
 * A seat's user changed: the new user and the seat position.
 */
public class DateSeatUserChangeParser extends JsonBean {

    private long userId;
    private int position;

    public DateSeatUserChangeParser(JSONObject json) {
        super(json);
    }

    public long getUserId() {
        return userId;
    }

    public int getPosition() {
        return position;
    }

    /** Missing keys read as 0. */
    public void parse() {
        userId = json.optLong("userId");
        position = json.optInt("position");
    }
}

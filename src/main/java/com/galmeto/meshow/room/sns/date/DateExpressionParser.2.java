package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;

import org.json.JSONObject;

public class DateExpressionParser extends JsonBean {

    private long userId;
    private long richValue;
    private int index;
    private final String tag = "DateExpressionParser";
    
    public long getUserId() {
        return userId;
    }
    public long getRichValue() {
        return richValue;
    }
    public int getIndex() {
        return index;
    }

    public DateExpressionParser(JSONObject json) {
        super(json);
    }
    
    /**
     * Missing keys leave zero in every field.
     */
    public void parse() {
        userId = json.optLong("userId");
        richValue = json.optLong("richValue");
        index = json.optInt("index");
    }

}

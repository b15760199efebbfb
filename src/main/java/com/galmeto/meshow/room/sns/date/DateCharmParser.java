/*
 * Holds one charm-value message: the constructor keeps the JSON object, parse copies userId,
 * charmValue and index from it, and the getters return those copies.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;

import org.json.JSONObject;

/**
 * 
 * 
 * 魅力值弹幕
 *
 */
public class DateCharmParser extends JsonBean {

    private final String logTag = "DateExpressionParser";//TAG
    //json
    private long userId;
    private long charmValue;//魅力值
    private int index;
    
    public DateCharmParser(JSONObject jsonObject) {
        super(jsonObject);
    }
    
    public void parse() {
        // The opt getters return 0 for a missing or non-numeric key, so each getter reads 0 for a
        // field the message lacks.
        userId = json.optLong("userId");
        charmValue = json.optLong("charmValue");
        index = json.optInt("index");
    }

    public long getUserId() {
        return userId;
    }


    public long getCharmValue() {
        return charmValue;
    }

    public int getIndex() {
        return index;
    }
}

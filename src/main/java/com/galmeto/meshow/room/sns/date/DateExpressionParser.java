/*
 * Holds one expression message from a date room: parse copies userId, expressionId, richValue and
 * index out of the stored JSON object, and the getters return them.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;

import org.json.JSONObject;

/**
 * 
 * 
 * 约会，用户发送表情
 *
 */
public class DateExpressionParser extends JsonBean {

    private final String logTag = "DateExpressionParser";//TAG
    //json
    private long userId;
    private int expressionId;
    private long richValue;
    private int index;
    private final String tag = "DateExpressionParser";
    
    public DateExpressionParser(JSONObject jsonObject) {
        super(jsonObject);
    }
    
    public void parse() {
        // Each field falls back to 0 through the opt getters when its key is missing or not
        // numeric, and stays 0 until parse is called.
        userId = json.optLong("userId");
        expressionId = json.optInt("expressionId");
        richValue = json.optLong("richValue");
        index = json.optInt("index");
    }

    public long getUserId() {
        return userId;
    }


    public int getExpressionId() {
        return expressionId;
    }
    public long getRichValue() {
        return richValue;
    }

    public int getIndex() {
        return index;
    }
}

/*
 * Reads which user left a seat and the reason code in parse, using optLong and optInt, so missing
 * keys give 0; the getters return 0 until parse runs.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;

import org.json.JSONObject;

public class DateSeatLeaveParser extends JsonBean {
    
    private final String tag = "DateSeatLeaveParser";
    private long userId;
    private int reason;
    
    public DateSeatLeaveParser(JSONObject json) {
        super(json);
    }
    
    public long getUserId() {
        return userId;
    }
    
    public int getReason() {
        return reason;
    }
    
    public void parse() {
        userId = json.optLong("userId");
        reason = json.optInt("reason");
    }
}

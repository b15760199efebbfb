/*
 * Reads a seat's position and lock flag in parse; the JSON key isLock feeds locked. Missing keys
 * give 0 and false, which are also the values before parse.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;

import org.json.JSONObject;

public class DateSeatStateParser extends JsonBean {
    private final String tag = "DateSeatStateParser";
    
    public int getPosition() {
        return position;
    }
    public boolean isLocked() {
        return locked;
    }

    private int position;
    private boolean locked;

    public DateSeatStateParser(JSONObject json) {
        super(json);
    }
    
    public void parse() {
        position = json.optInt("position");
        locked = json.optBoolean("isLock");
    }

}

/*
 * Reads a single state code in the constructor using optInt, so a missing key gives 0; reset does
 * nothing.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;

import org.json.JSONObject;

public class DateStateParser extends JsonBean {
    
    public int state;
    public int getState() {
        return state;
    }
    
    public DateStateParser(JSONObject json) {
        super(json);
        state = json.optInt("state");
    }
    
    public void reset() {

    }

}

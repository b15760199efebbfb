/*
 * Reads reason and roomSource, which are 0 when absent, and desc; the null fallback for desc keeps
 * a missing desc null rather than empty.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

public class RoomReasonParser extends JsonBean {

    public int reason;
    public int roomSource;
    public String desc;

    public RoomReasonParser(JSONObject object) {
        super(object);
    }

    @Override
    public void parse() {
        reason = json.optInt("reason");
        roomSource = json.optInt("roomSource");
        desc = json.optString("desc", null);
    }

    @Override
    public void finish() {

    }

}

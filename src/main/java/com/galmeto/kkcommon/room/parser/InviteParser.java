/*
 * Reads inviteId and code with optLong and optInt, so a missing or non-numeric field leaves 0.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

public class InviteParser extends JsonBean {

    public long inviteId;
    public int code;

    public InviteParser(JSONObject object) {
        super(object);
    }

    @Override
    public void parse() {
        inviteId = json.optLong("inviteId");
        code = json.optInt("code");
    }

    @Override
    public void finish() {

    }
}

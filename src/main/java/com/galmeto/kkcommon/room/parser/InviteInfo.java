/*
 * parse copies inviteId and userId from the payload, reading userId with optInt; absent keys give
 * 0.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

public class InviteInfo extends JsonBean {
    public long inviteId;
    public long userId;

    public InviteInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void parse() {
        inviteId = json.optLong("inviteId");
        userId = json.optInt("userId");
    }

    public void reset() {

    }
}

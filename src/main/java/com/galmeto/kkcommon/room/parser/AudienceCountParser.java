/*
 * Reads the registered-user and guest audience counts from the wrapped JSON on parse() and exposes
 * them through getters.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

public class AudienceCountParser extends JsonBean {

    private int userCount;
    private int guestCount;

    public AudienceCountParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        // optInt yields 0 for a missing or non-numeric field, so absent counts read as zero.
        userCount = json.optInt("userCount");
        guestCount = json.optInt("guestCount");
    }

    public int getUserCount() {
        return userCount;
    }

    public int getGuestCount() {
        return guestCount;
    }
}

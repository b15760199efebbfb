/*
 * parse reads pkId, userId and pkTotal from the payload; each is -1 when its key is missing.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

public class PkInfo extends JsonBean {
    public long pkId;
    public long userId;
    public long pkTotal;

    public PkInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void parse() {
        pkId = getLongField("pkId");
        userId = getLongField("userId");
        pkTotal = getLongField("pkTotal");
    }

    public void reset() {

    }
}

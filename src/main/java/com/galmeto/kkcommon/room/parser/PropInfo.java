package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

/**
 * All fields are read in the constructor, so parse does nothing; missing longs are -1 and
 * missing strings null.
 */
public class PropInfo extends JsonBean {
    public long userId;
    public String nickname;
    public long propId;
    public long actorId;

    public PropInfo(JSONObject jsonObject) {
        super(jsonObject);
        userId = getLongField("userId");
        nickname = getStringField("nickname");
        propId = getLongField("propId");
        actorId = getLongField("actorId");
    }

    public void parse() {

    }

    public void reset() {

    }
}

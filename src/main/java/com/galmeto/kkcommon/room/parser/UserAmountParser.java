/*
 * Reads type, userId, nickname and amount with the opt getters, so a missing key gives 0 or, for
 * nickname, an empty string.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

/**
 * 用户财产
 */
public class UserAmountParser extends JsonBean {

    public int type;
    public long userId;
    public String nickname;
    public int amount;

    public UserAmountParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        type = json.optInt("type");
        userId = json.optLong("userId");
        nickname = json.optString("nickname");
        amount = json.optInt("amount");
    }
}

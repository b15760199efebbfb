/*
 * Reads a plain user's userId from the wrapped JSON when parse() is called.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

/**
 * 普通用户
 */
public class UserIdParser extends JsonBean {

    public long userId;

    public UserIdParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        userId = getLongField("userId");
    }

}

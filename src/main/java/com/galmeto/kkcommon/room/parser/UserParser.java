/*
 * Reads a plain user's id and nickname from the wrapped JSON already in the constructor; parse()
 * and release() do nothing.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

/**
 * 普通用户
 */
public class UserParser extends JsonBean {

    public long userId;
    public String nickname;

    public UserParser(JSONObject json) {
        super(json);
        userId = getLongField("userId");
        nickname = getStringField("nickname");
    }

    public void parse() {
    }

    public void release() {
    }

}

/*
 * Reads a nickname change for a user: the id, the new name and the old name. parse must run first,
 * since the getters return 0 or null before it.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;

import org.json.JSONObject;

public class NicknameChangeParser extends JsonBean {

    private long userId;
    private String newNickname;
    private String oldNickname;

    public NicknameChangeParser(JSONObject json) {
        super(json);
    }

    public long getUserId() {
        return userId;
    }

    public String getNewNickname() {
        return newNickname;
    }

    public String getOldNickname() {
        return oldNickname;
    }

    public void parse() {
        userId = getLongField("userId");
        newNickname = getStringField("newNickname");
        oldNickname = getStringField("oldNickname");
    }

}

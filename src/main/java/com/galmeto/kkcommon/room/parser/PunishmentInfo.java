/*
 * Reads the user id, nickname and punishment text in the constructor, so parse has nothing left to
 * do; a missing id is -1 and missing strings are null.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

public class PunishmentInfo extends JsonBean {
    public long userId;
    public String nickname;
    public String punishmentContent;

    public PunishmentInfo(JSONObject jsonObject) {
        super(jsonObject);
        userId = getLongField("userId");
        nickname = getStringField("nickname");
        punishmentContent = getStringField("punishmentContent");
    }

    public void parse() {

    }

    public void reset() {

    }
}

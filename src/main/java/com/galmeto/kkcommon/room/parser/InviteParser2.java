/*
 * Reads an invitation's id, the inviting user's id and nickname, and a portrait path from the
 * wrapped JSON on parse().
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

public class InviteParser2 extends JsonBean {

    public long inviteId;
    public long userId;
    public String nickname;
    public String portrait;

    public InviteParser2(JSONObject json) {
        super(json);
    }

    public void parse() {
        inviteId = getLongField("inviteId");
        userId = getLongField("userId");
        nickname = getStringField("nickname");
        // Portrait is set only when its key exists, and a non-null prefix is prepended. For
        // example, prefix "/a/" and portrait "b.jpg" give "/a/b.jpg".
        if (json != null && json.has("portrait")) {
            String prefix = getStringField("prefix");
            if (prefix == null) {
                portrait = getStringField("portrait");
            } else {
                portrait = prefix + getStringField("portrait");
            }
        }
    }

    public void release() {
    }

}

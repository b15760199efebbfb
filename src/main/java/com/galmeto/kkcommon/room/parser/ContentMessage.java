/*
 * parseContent copies the payload's content string, which optString makes empty rather than null
 * when the key is absent.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

public class ContentMessage extends JsonBean {
    private String content;

    public ContentMessage(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void parseContent() {
        content = json.optString("content");
    }

    public String getContent() {
        return content;
    }
}

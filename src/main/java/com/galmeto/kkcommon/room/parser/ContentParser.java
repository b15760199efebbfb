/*
 * parseContent reads the content string and rewrites every occurrence of one fixed brand word to
 * another; getContent returns null until parseContent has run.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

public class ContentParser extends JsonBean {
    private String content;

    public ContentParser(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void parseContent() {
        content = getStringField("content");
        if (content.contains("ExampleLive")) {
            content = content.replaceAll("ExampleLive", "PartnerLive");
        }
    }

    public String getContent() {
        return content;
    }
}

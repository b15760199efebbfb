package com.galmeto.kkcommon.net.message.parser;

import com.galmeto.kkcommon.room.parser.JsonBean;

import org.json.JSONObject;

/**
 * Reads the count of a count message; it is -1 when the key is missing.
 */
public class CountParser extends JsonBean {
    public int count;

    public CountParser(JSONObject json) {
        super(json);
    }

    @Override
    public void parse() {
        count = getIntField("count");
    }
}

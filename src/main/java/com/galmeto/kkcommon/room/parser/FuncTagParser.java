/*
 * Reads the integer under the capitalized key FuncTag into funcTag when parse() runs.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

public class FuncTagParser extends JsonBean {
    public int funcTag;

    public FuncTagParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        funcTag = getIntField("FuncTag");
    }
}

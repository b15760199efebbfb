/*
 * Reads currentPlug and shouldPlug from the given JSON with optInt during parse(), so a missing or
 * non-numeric key yields 0.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

public class PlugParser extends JsonBean {
    public int currentPlug;
    public int shouldPlug;

    public PlugParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        currentPlug = json.optInt("currentPlug");
        shouldPlug = json.optInt("shouldPlug");
    }

    public void reset() {

    }
}

/*
 * Stores the response text unparsed and parses it on demand.
 */
package com.galmeto.kkcommon.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class RawJsonParser extends BaseParser {
    String rawJson; //原始 JSON 字符串

    @Override
    public long parse(String jsonStr) {
        rawJson = jsonStr;
        // Always reports 0, without checking the text.
        return 0;
    }

    public String getRawJson() {
        return rawJson;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = null;
        try {
            // Each call parses the text again and returns a new object, or null when the text is
            // not a valid JSON object.
            jsonObject = new JSONObject(rawJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}

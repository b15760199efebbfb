/*
 * Reads an integer value field into the public value when TagCode is 0, and returns the parsed
 * code, or -1 on a JSON error.
 */
package com.galmeto.kkcommon.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class IntValueParser extends BaseParser {

    @Override
    public long parse(String jasonStr) {
        long tag = -1;
        try {
            json = new JSONObject(jasonStr);

            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                tag = tagCode != null ? Long.parseLong(tagCode) : -1;
                if (tag == 0) {
                    // With any other code, value keeps its previous contents, which are 0 on a
                    // fresh instance.
                    value = getInt2(valueKey);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tag = -1;
        }
        return tag;
    }

    public int value;
    private String valueKey = "value";
}

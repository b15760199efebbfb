/*
 * Reads only the TagCode string of a JSON reply and returns it as a long; a missing key, malformed
 * JSON or a non-numeric code all yield -1, and apart from the inherited json object nothing else
 * is kept.
 */
package com.galmeto.meshow.http.parser;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class TagCodeParser extends BaseParser {

    @Override
    public long parse(String content) {
        long result = -1;
        try {
            json = new JSONObject(content);
            if (json.has("TagCode")) {
                String s = json.getString("TagCode");
                if (s != null) {
                    result = Long.parseLong(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

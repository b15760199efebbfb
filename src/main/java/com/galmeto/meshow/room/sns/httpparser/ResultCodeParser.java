/*
 * Reduces a reply to its TagCode: any non-zero value is returned, while a TagCode of 0, no
 * TagCode, a non-numeric value or malformed JSON all give 0.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class ResultCodeParser extends BaseParser {

    @Override
    public long parse(String jsonString) {
        long tag = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String tagString = json.getString("TagCode");
                if (null != tagString) {
                    tag = Long.parseLong(tagString);
                }
                if (0 != tag) {
                    return tag;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}

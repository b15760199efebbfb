/*
 * Parses the reply to adding a news comment: returns the numeric TagCode, or -1 when it is absent,
 * not numeric or the JSON is malformed, and leaves the comment id in commentId for the caller.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

public class AddNewsCommentParser extends BaseParser {
    private final String tag = "AddNewsCommentParser";
    public long commentId;

    @Override
    public long parse(String jsonStr) {
        // This runs before the local long tag is declared, so tag here is still the String field.
        DebugLog.info(tag, "jsonStr->" + jsonStr);
        long tag = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tagStr = json.getString("TagCode");
                if (null != tagStr) {
                    tag = Long.parseLong(tagStr);
                } else {
                    tag = -1;
                }
            }
            // Read even when TagCode is missing or non-zero; optLong gives 0 when commentId is
            // absent.
            commentId = json.optLong("commentId");

        } catch (Exception e) {
            e.printStackTrace();
            tag = -1;
        }
        return tag;
    }
}

/*
 * Reads a reply's receive type and the actor and rich levels. A non-zero TagCode is returned at
 * once and leaves the fields unchanged; otherwise the three ints are read and 0 is returned.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class ReceiveTypeParser extends BaseParser {
    public int receiveType;
    public int actorLevel;
    public int richLevel;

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
                receiveType = getInt2("receiveType");
                actorLevel = getInt2("actorLevel");
                richLevel = getInt2("richLevel");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 is also returned when TagCode is absent or an exception is caught, so 0 alone does not
        // prove the fields were filled.
        return 0;
    }
}

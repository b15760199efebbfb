/*
 * Reads the total message count, and the TagCode, from a response.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

/**
 * 消息总数的解析类
 */
public class MsgCountParser extends BaseParser {
    public int totalCount;

    @Override
    public long parse(String jsonString) {
        long code = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String tmpCode = json.getString("TagCode");
                if (tmpCode != null) {
                    code = Long.parseLong(tmpCode);
                }
            }
            // Read whatever TagCode holds, even when it is absent or non-zero.
            totalCount = getInt2("msgTotalCount");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Drops the parsed JSON once the count has been taken.
     */
    public void release() {
        json = null;
    }
}

/*
 * Parses the session-list response by reading TagCode and, only when it is 0, appending the
 * numeric ids from the sessionList and generalSessionList arrays to two public lists that callers
 * read after parse. A missing TagCode key, a malformed array or a non-numeric id makes parse
 * return -1. Ids appended before a failure stay in the lists.
 */
package com.galmeto.bangim.app.common.userinfo;

import com.galmeto.kkcommon.parser.BaseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionListParser extends BaseParser {

    /**
     * Filled in response order. parse appends without clearing, so a second parse on the same
     * instance adds to the ids already there.
     */
    public ArrayList<Long> sessionIds = new ArrayList<>();
    public ArrayList<Long> generalSessionIds = new ArrayList<>();

    @Override
    public long parse(String response) {

        long TagCode = -1;

        try {
            json = new JSONObject(response);
            if (json.has("TagCode")) {
                String tag = json.getString("TagCode");
                if (tag != null)
                    TagCode = Long.parseLong(tag);

                // A nonzero code is returned as it is, with both lists left untouched.
                if (0 == TagCode) {
                    json = new JSONObject(response);
                    if (json.has("sessionList")) {
                        String sessionListJson = json.optString("sessionList");
                        // If the value is JSON null, optString yields "null", which JSONArray
                        // rejects, so parse goes to the catch and returns -1.
                        JSONArray jsonArray = new JSONArray(sessionListJson);
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            // getLong throws on entries that are not numbers, which ends the loop
                            // through the catch block.
                            long sessionId = jsonArray.getLong(i);
                            sessionIds.add(sessionId);
                        }
                    }

                    if (json.has("generalSessionList")) {
                        String generalSessionListJson = json.optString("generalSessionList");
                        JSONArray jsonArray = new JSONArray(generalSessionListJson);
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            long sessionId = jsonArray.getLong(i);
                            generalSessionIds.add(sessionId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 解析数据失败
            e.printStackTrace();
            TagCode = -1;
        }

        return TagCode;
    }
}

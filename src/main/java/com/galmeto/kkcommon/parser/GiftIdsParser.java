/*
 * On TagCode 0, reads the giftIds array and appends each id to the public giftIds list, keeping
 * order and duplicates.
 */
package com.galmeto.kkcommon.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftIdsParser extends BaseParser {
    /**
     * The list is created once and never cleared, so a reused instance accumulates ids across
     * calls.
     */
    public List<Long> giftIds = new ArrayList<>();

    @Override
    public long parse(String jasonStr) {
        long tag = -1;
        try {
            JSONObject json = new JSONObject(jasonStr);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                tag = tagCode != null ? Long.parseLong(tagCode) : -1;
            }
            if (tag == 0) {
                // A missing array or a non-numeric element is caught below; ids added before the
                // failure remain, and the code is still returned.
                JSONArray giftIdsJson = json.getJSONArray("giftIds");
                if (giftIdsJson != null && giftIdsJson.length() > 0) {
                    for (int i = 0; i < giftIdsJson.length(); i++) {
                        long giftId = giftIdsJson.getLong(i);
                        giftIds.add(giftId);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }
}

/*
 * Parses a gift or ticket list response into PriceRange entries. parse logs the raw text and reads
 * TagCode. Only for code 0 does it read userId and the "list" array, keeping each entry that has a
 * utId. Entries are appended to gifts, which parse never resets, so parsing twice on one instance
 * collects both responses.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.PriceRange;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftParser extends BaseParser {

    /**
     * Filled by parse; clear() empties it and sets it to null.
     */
    public ArrayList<PriceRange> gifts = new ArrayList<PriceRange>();
    public long userId;
    private final String logTag = "GiftParser";
    private final String userIdKey = "userId";
    private final String listKey = "list";

    public GiftParser() {
    }

    @Override
    public long parse(String s) {
        long ret = -1;
        DebugLog.info(logTag, "jsonStr->" + s);
        try {
            json = new JSONObject(s);

            if (json.has("TagCode")) {
                String tagCode = getString3("TagCode");
                // An empty or missing TagCode leaves the result at -1. A non-numeric one throws
                // NumberFormatException, which the JSONException handler below does not catch.
                if (!TextUtils.isEmpty(tagCode)) ret = Long.parseLong(tagCode);
            }
            if (ret == 0) {
                PriceRange priceRange;

                if (json.has(userIdKey)) {
                    userId = json.getLong(userIdKey);
                }
                if (json.has(listKey)) {
                    // getString gives the array's JSON text, or "null" for a JSON null. That text
                    // is parsed again as a JSONArray.
                    String giftStr = json.getString(listKey);
                    if (giftStr != null && !"null".equals(giftStr)) {
                        try {
                            JSONArray array = new JSONArray(giftStr);
                            JSONObject tmpJson = null;
                            int len = array.length();
                            for (int i = 0; i < len; i++) {
                                // Null slots in the array are skipped instead of being cast.
                                if (array.get(i) == null || array.get(i).toString().equals("null")) {
                                    continue;
                                }
                                tmpJson = (JSONObject) array.get(i);
                                priceRange = new PriceRange();
                                if (tmpJson.has("utId")) {
                                    priceRange.utId = tmpJson.getLong("utId");
                                } else {
                                    // An entry without utId is dropped entirely, even if it has
                                    // ticketId or remainCount.
                                    continue;
                                }
                                if (tmpJson.has("ticketId")) {
                                    priceRange.ticketId = tmpJson.getLong("ticketId");
                                }
                                if (tmpJson.has("remainCount")) {
                                    priceRange.remainCount = tmpJson.getInt("remainCount");
                                }
                                gifts.add(priceRange);
                            }
                        } catch (Exception e) {
                            // Failures inside the list, such as a non-object entry, end the loop
                            // here. ret stays 0 and gifts keeps the entries already added.
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            // A malformed response reports -1, replacing any TagCode already read.
            ret = -1;
        }
        return ret;
    }

    public void clear() {
        json = null;
        if (gifts != null) {
            gifts.clear();
        }
        gifts = null;
    }
}

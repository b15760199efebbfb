/*
 * Uses the same TagCode handling as the other parsers here: the code string becomes the returned
 * long, with -1 for a missing code or for any exception before it is assigned; a code of 0 also
 * reads amount and remainingTime for the getters.
 */
package com.galmeto.meshow.http.parser;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class AmountRemainingParser extends BaseParser {

    /**
     * These defaults stay in place when the code is not 0, so a fresh parser reports amount 0 and
     * remainingTime -1.
     */
    private long amount = 0;

    private long remainingTime = -1;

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
                if (result == 0) {
                    amount = getLong2("amount");
                    if (json.has("TagCode")) {
                        remainingTime = getLong2("remainingTime");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public long getAmount() {
        return amount;
    }

    public long getRemainingTime() {
        return remainingTime;
    }
}

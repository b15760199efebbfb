/*
 * Parses a reply into its own response object. On TagCode 0 it strips the order fields and keeps
 * the rest for the caller; otherwise it reads maxamount.
 */
package com.galmeto.payment.response;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxAmountResponse extends BaseParser {

    public int maxAmount;
    /**
     * Holds the parsed reply instead of the inherited json field; after a 0 result it contains
     * only the fields not removed below.
     */
    public JSONObject response;
    @Override
    public long parse(String result) {
        long lTagCode = -1L;
        try {
            response = new JSONObject(result);
            if (response.has("TagCode")) {
                String tagCode = response.getString("TagCode");
                if (tagCode != null) {
                    lTagCode = Long.parseLong(tagCode);
                }
                if (lTagCode == 0) {
                    // strip the order fields so only the remaining payload is kept
                    response.remove("TagCode");
                    response.remove("orderId");
                    response.remove("callback");
                    response.remove("TransCode");
                    response.remove("RetMsg");
                    response.remove("RetCode");
                    return lTagCode;
                }
                // optInt gives 0 when maxamount is absent; without a TagCode neither branch runs
                // and -1 is returned.
                maxAmount = response.optInt("maxamount");
            }
        } catch (JSONException e) {
            // Malformed JSON maps to 103, not -1.
            lTagCode = 103L;
            e.printStackTrace();
        }
        return lTagCode;
    }
}

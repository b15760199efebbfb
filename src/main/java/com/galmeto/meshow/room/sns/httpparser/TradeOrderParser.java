/*
 * Reads a trade order reply. TagCode 0 yields tradeNumber and orderId; any other code yields the
 * maxamount limit. Each value is logged at debug level. It returns the code, or -1 when TagCode is
 * missing or JSON parsing fails.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeOrderParser extends BaseParser {
    private static final String TAG = TradeOrderParser.class.getSimpleName();
    public String orderId;
    public String tradeNumber;
    public int maxAmount;

    /**
     * Drops only the parsed JSON; the public fields keep their values.
     */
    public void clear() {
        this.json = null;
    }

    @Override
    public long parse(String jsonString) {
        long tag = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String tagString = json.getString("TagCode");
                DebugLog.debug(TAG, tagString);
                if (tagString != null)
                    tag = Long.parseLong(tagString);
                if (tag != 0) {
                    maxAmount = getInt2("maxamount");
                } else {
                    tradeNumber = getString3("tradeNumber");
                    DebugLog.debug(TAG, tradeNumber);
                    orderId = getString3("orderId");
                    DebugLog.debug(TAG, orderId);
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught, so a non-numeric TagCode throws NumberFormatException
            // to the caller.
            ThrowableExtension.printStackTrace(e);
            tag = -1;
        }
        return tag;
    }

}

/*
 * Parses a price response by reading the numeric TagCode and, only when it is 0, storing price and
 * income from the same object. It returns -1 when TagCode is absent or parsing throws, returns a
 * nonzero code as is, and returns 0 on success.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

public class ActorPriceParser extends BaseParser {

    private long income; // 可提现点数
    private long price;  // 我的价格

    public long getPrice() {
        return price;
    }

    @Override
    public long parse(String jsonStr) {

        DebugLog.info("GetActorParser", "jsonStr->" + jsonStr);
        long result = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tag = json.getString("TagCode");
                result = tag != null ? Long.parseLong(tag) : -1;

                if (result != 0) {
                    return result;
                } else {

                    // optLong yields 0 for a missing field, so a success response without price
                    // leaves price at 0.
                    price = json.optLong("price");
                    income = json.optLong("income");
                }
            }
        } catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
        }
        return result;
    }
}

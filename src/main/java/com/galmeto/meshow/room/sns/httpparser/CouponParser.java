/*
 * Copies coupon counts and prices from a reply whose TagCode is 0 into public fields and returns
 * that code; -1 means the body had no TagCode.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponParser extends BaseParser{
    /**
     * Each of these four fields is written only when its key is present in a successful reply, so
     * an absent key keeps the earlier value or 0.
     */
    public long usedCount;
    public long totalCount;
    public long originalPrice;
    public long nowPrice;

    @Override
    public long parse(String jsonString) {
        long tag = -1;

        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");

                if (tagCode != null)
                    tag = Long.parseLong(tagCode);

                if (tag == 0) {
                    if (json.has("usedCount")) {
                        usedCount = json.getLong("usedCount");
                    }
                    if (json.has("totalCount")) {
                        totalCount = json.getLong("totalCount");
                    }
                    if (json.has("originalPrice")) {
                        originalPrice = json.getLong("originalPrice");
                    }
                    if (json.has("nowPrice")) {
                        nowPrice = json.getLong("nowPrice");
                    }
                }
            }

        } catch (JSONException e) {
            // Only JSONException is caught, so a TagCode that is not a number makes Long.parseLong
            // throw NumberFormatException out to the caller.
            ThrowableExtension.printStackTrace(e);
        }
        return tag;
    }
}

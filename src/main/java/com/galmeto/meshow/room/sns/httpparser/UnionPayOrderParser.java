package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a UnionPay order: its id, the order info handed to the payment plug-in, and the result
 * type.
 */
public class UnionPayOrderParser extends BaseParser {
    public int resultType;
    public String orderId;
    public String orderInfo;

    @Override
    public long parse(String jsonString) {
        long tag = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String tagString = json.getString("TagCode");
                if (tagString != null)
                    tag = Long.parseLong(tagString);
                if (tag == 0) {
                    resultType = getInt2("resultType");
                    orderId = getString3("orderId");
                    orderInfo = getString3("orderInfo");
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            tag = -1;
        }
        return tag;
    }
}

/*
 * Parses a recharge response into its own json2 object. On success it strips order and result keys
 * so that json2 keeps the rest of the response, and on failure it reads the maximum amount.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成功时去掉订单相关字段，失败时读取最大充值金额
 */
public class MaxAmountParser extends BaseParser {

    // 最大充值的金币值
    public int maxAmount;
    /**
     * json2 is separate from the base json field; after a zero TagCode it holds the response minus
     * the six removed keys.
     */
    public JSONObject json2;

    @Override
    public long parse(String jsonString) {
        long code = -1;
        try {
            json2 = new JSONObject(jsonString);
            if (json2.has("TagCode")) {
                String tmpCode = json2.getString("TagCode");
                if (tmpCode != null) {
                    code = Long.parseLong(tmpCode);
                }
                if (code == 0) {
                    json2.remove("TagCode");
                    json2.remove("orderId");
                    json2.remove("callback");
                    json2.remove("TransCode");
                    json2.remove("RetMsg");
                    json2.remove("RetCode");
                    return code;
                }

                // Reached only for a non-zero TagCode; a missing "maxamount" gives 0.
                maxAmount = json2.optInt("maxamount");
            }
        } catch (JSONException e) {
            code = 103;
            e.printStackTrace();
        }
        return code;
    }
}

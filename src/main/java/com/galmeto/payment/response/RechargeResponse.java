/*
 * Parses a recharge result and returns its TagCode; status and money are read only when that code
 * is 0.
 */
package com.galmeto.payment.response;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeResponse extends BaseParser {

    public int status;
    public long money;
    private String statusKey = "status";
    private String moneyKey = "money";

    /* (non-Javadoc)
     * @see com.galmeto.kkcommon.parser.BaseParser#parse(java.lang.String)
     */
    @Override
    public long parse(String result) {
        long lTagCode = -1L;
        try {
            json = new JSONObject(result);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                if (tagCode != null) {
                    lTagCode = Long.parseLong(tagCode);
                }
                if (lTagCode != 0) {
                    // A nonzero code returns before status and money are read, so they keep
                    // earlier values, which are 0 on a fresh object.
                    return lTagCode;
                }
                status = getInt2(statusKey);
                money = getLong2(moneyKey);
            }

        } catch (JSONException e) {
            // A JSON error is only printed; the result is -1 when the text is not JSON, or the
            // code parsed before the error otherwise.
            e.printStackTrace();
        }

        return lTagCode;

    }

}

/*
 * Reads a money string from a reply and treats the key's presence as success.
 */
package com.galmeto.payment.response;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class MoneyResponse extends BaseParser {

    public String money;
    
    /* (non-Javadoc)
     * @see com.galmeto.kkcommon.parser.BaseParser#parse(java.lang.String)
     */
    @Override
    public long parse(String result) {
        long lTagCode = -1L;
        try {
            json = new JSONObject(result);
            // No TagCode is checked: a present money key returns 0, while a missing key or bad
            // JSON returns -1.
            if (json.has("money")) {
                money = getString3("money");
                lTagCode = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lTagCode;
       
    }

}

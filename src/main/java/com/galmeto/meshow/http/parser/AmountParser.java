/*
 * Parses a JSON reply and returns its TagCode string as a long, or -1 when TagCode is absent or
 * the content or code fails to parse; only a code of 0 also fills amount through getLong2.
 */
package com.galmeto.meshow.http.parser;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class AmountParser extends BaseParser {

    public long amount;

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
                // For example {"TagCode":"0",...} reads amount, while {"TagCode":"123"} returns
                // 123 and leaves amount as it was.
                if (result == 0) {
                    amount = getLong2("amount");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

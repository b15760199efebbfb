/*
 * Returns the reply's TagCode as a long (-1 if absent or unparsable) and, unlike AmountParser,
 * reads gameMoney whenever TagCode exists, whatever its value.
 */
package com.galmeto.meshow.http.parser;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class GameMoneyParser extends BaseParser {
    private long gameMoney;

    public long getGameMoney() {
        return gameMoney;
    }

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
                // A non-zero code such as 30001 still leads to this read; if it throws, 30001 is
                // still returned because result was already assigned.
                gameMoney = getLong2("gameMoney");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

/*
 * Parses a money response: a non-zero TagCode fills maxAmount from maxamount, while 0 fills
 * showMoney, where a showMoney key overrides the lowercase showmoney.
 */
package com.galmeto.kkcommon.parser;

import org.json.JSONObject;

public class MoneyParser extends BaseParser {

    @Override
    public long parse(String jasonStr) {
        long tag = -1;
        try {
            json = new JSONObject(jasonStr);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                tag = tagCode != null ? Long.parseLong(tagCode) : -1;
                if (tag != 0) {
                    maxAmount = getInt2("maxamount");
                } else {
                    showMoney = getLong2("showmoney");
                    // When both keys are present, the camel-case one wins because it is read
                    // second.
                    if (json.has("showMoney")) {
                        showMoney = getLong2("showMoney");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }

    public void clear() {
        // Drops the parsed JSON; maxAmount and showMoney keep their values.
        json = null;
    }

    public int maxAmount;
    public long showMoney;
}

/*
 * Parses a reply into a result code and a gold coin count; goldCoin is read only when TagCode is
 * present. Errors are logged and the code reached so far is returned, which is -1 when TagCode is
 * missing or unreadable.
 */
package com.galmeto.kkcommon.parser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

/**
 * 金币栏
 */

public class GoldCoinParser extends BaseParser {
    public long goldCoin;

    public GoldCoinParser() {
    }

    @Override
    public long parse(String data) {
        long code = -1L;
        try {
            this.json = new JSONObject(data);
            if (this.json.has("TagCode")) {
                String strCode = this.json.getString("TagCode");
                if (strCode != null) {
                    code = Long.parseLong(strCode);
                }
                goldCoin = getLong2("goldCoin");// 金币的数量
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return code;
    }
}

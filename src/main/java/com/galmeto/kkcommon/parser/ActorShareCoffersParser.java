/*
 * Turns a JSON reply into a result code and two integer fields, amount and limit, after logging
 * the raw text; the parsed object stays in the inherited json field. Any exception, a non-numeric
 * TagCode included, is logged and makes the result -1.
 */
package com.galmeto.kkcommon.parser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

/**
 * 领取主播共享
 */
public class ActorShareCoffersParser extends BaseParser {

    private final String tag = "ActorShareCoffersParser";

    public int amount;
    public int limit;

    @Override
    public long parse(String data) {
        long code = -1L;
        DebugLog.info(tag, "jsonStr->" + data);
        try {
            this.json = new JSONObject(data);
            if (this.json.has("TagCode")) {
                String strCode = this.json.getString("TagCode");
                if (strCode != null) {
                    code =  Long.parseLong(strCode);
                }
            }
            amount = json.optInt("amount");
            limit = json.optInt("limit");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            code = -1L;
        }
        return code;
    }
}

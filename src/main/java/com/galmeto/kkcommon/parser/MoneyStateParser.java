/*
 * Parses a balance reply. money and state are read only when TagCode parses to 0, and callers read
 * them through the getters.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前可用余额
 */

public class MoneyStateParser extends BaseParser {
    private long money;
    private int state;

    private final String moneyKey = "money";
    private final String stateKey = "state";

    public MoneyStateParser() {
    }

    public long getMoney() {
        return money;
    }

    public int getState() {
        return state;
    }

    @Override
    public long parse(String data) {
        long code = -1L;
        try {
            json = new JSONObject(data);
            if (json.has("TagCode")) {
                String strCode = getString3("TagCode");
                // An empty TagCode gives -1 instead of a parse error.
                if(strCode != null && !TextUtils.isEmpty(strCode)){
                    code = Long.parseLong(strCode);
                }else{
                    code = -1;
                }
                if (code == 0) {
                    if (json.has(moneyKey)) {
                        // money keeps its previous value when its key is absent, but state is read
                        // whenever the code is 0.
                        money = getLong2(moneyKey);
                    }
                    state = getInt2(stateKey);
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here. A non-numeric TagCode throws
            // NumberFormatException, which reaches the caller.
            ThrowableExtension.printStackTrace(e);
        }
        return code;
    }
}

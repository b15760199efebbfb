/*
 * Extracts the ws field of a JSON response into wsAddress, which is read back through
 * getWsAddress.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class WsAddressParser extends BaseParser {

    private String wsAddress;

    @Override
    public long parse(String str) {
        if (! TextUtils.isEmpty(str)) {
            try {
                JSONObject json = new JSONObject(str);
                wsAddress = json.optString("ws");
            } catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
            }
        }
        // Always returns 0; on empty input or invalid JSON, wsAddress keeps its previous value,
        // which is null before any successful parse.
        return 0;
    }

    public String getWsAddress() {
        return wsAddress;
    }
}

/*
 * Parses a reply that carries a resource id when its code is 0. The parsed object stays available
 * through getJsonObject, so callers can read other keys from it.
 */
package com.galmeto.kkcommon.parser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

public class ResIdParser extends BaseParser {

    // 资源id
    private int resId;

    public int getResId() {
        return resId;
    }

    public JSONObject getJsonObject() {
        return json;
    }

    @Override
    public long parse(String data) {
        long code = -1L;
        try {
            this.json = new JSONObject(data);
            if (json.has("TagCode")) {
                String strCode = json.getString("TagCode");
                if (strCode != null) {
                    // Integer.parseInt throws for values outside the int range; the catch logs
                    // this, and the code stays -1.
                    code = Integer.parseInt(strCode);
                }
                if (code == 0) {
                    resId = getInt2("resId");
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return code;
    }
}

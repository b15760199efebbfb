/*
 * Reads the boolean catchResult only when TagCode parses to 0. With no TagCode the code stays -1
 * and the flag is not read. optBoolean yields false when the key is missing.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class CatchResultParser extends BaseParser {

    private boolean catchResult;

    public boolean getCatchResult() {
        return catchResult;
    }

    @Override
    public long parse(String JsonStr) {
        long resultCode = -1L;
        try {
            json = new JSONObject(JsonStr);
            if (json.has("TagCode")) {
                String sResultCode = json.getString("TagCode");
                if (sResultCode != null)
                    resultCode = Long.parseLong(sResultCode);
                if (resultCode == 0L) {
                    catchResult = json.optBoolean("catchResult");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultCode;
    }

}

/*
 * Reads endTime and showMoney as longs into public fields. A nonzero TagCode returns before either
 * is set, while an absent TagCode still reads both but returns -1. Only JSONException is caught,
 * so a non-numeric TagCode escapes parse. releaseJson clears the parsed object.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowTimeMoneyParser extends BaseParser {

    public long endTime;
    public long showMoney;

    @Override
    public long parse(String JsonStr) {
        long resultCode = -1L;
        try {
            json = new JSONObject(JsonStr);
            if (json.has("TagCode")) {
                String sResultCode = json.getString("TagCode");
                if (sResultCode != null)
                    resultCode = Long.parseLong(sResultCode);
                if (resultCode != 0L) {
                    return resultCode;
                }
            }

            endTime = getLong2("endTime");
            showMoney = getLong2("showMoney");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    public void releaseJson() {
        json = null;
    }

}

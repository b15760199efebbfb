/*
 * Logs the raw response, then fills the public fields ticketNum, url and desc when TagCode is 0.
 * Absent keys give -1 for ticketNum and null for url and desc. Without TagCode, or on a nonzero
 * code, the fields keep their previous values.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBarParser extends BaseParser {
    private final String tag = "CheckBarParser";
    public int ticketNum;
    public String url;
    public String desc;


    @Override
    public long parse(String JsonStr) {
        DebugLog.info(tag, "jsonStr->" + JsonStr);
        // Only JSONException is caught below, so a non-numeric TagCode sends a
        // NumberFormatException out of parse.
        long resultCode = -1L;
        try {
            json = new JSONObject(JsonStr);
            if (json.has("TagCode")) {
                String sResultCode = getString3("TagCode");
                if (!TextUtils.isEmpty(sResultCode))
                    resultCode = Long.parseLong(sResultCode);
                if (resultCode == 0L) {
                    ticketNum = json.optInt("ticketNum", -1);
                    url = json.optString("url", null);
                    desc = json.optString("desc", null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultCode;
    }

}

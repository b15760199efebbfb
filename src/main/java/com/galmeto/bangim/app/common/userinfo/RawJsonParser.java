/*
 * Parses a response as JSON, returns its TagCode as a long, and keeps the full response text in
 * rawResponse for callers that need other fields.
 */
package com.galmeto.bangim.app.common.userinfo;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc :返回原始json的parser
 */
public class RawJsonParser extends BaseParser {
    /**
     * Set only when both the JSON parse and the TagCode conversion succeed; otherwise it keeps its
     * earlier value.
     */
    String rawResponse;

    @Override
    public long parse(String response) {
        long retValue = -1;
        if (!TextUtils.isEmpty(response)) {
            try {
                json = new JSONObject(response);
                // A missing TagCode gives "" from optString, so parseLong throws and -1 is
                // returned.
                retValue = Long.parseLong(json.optString("TagCode"));
                rawResponse = response;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return retValue;
    }
}

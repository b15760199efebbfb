/*
 * Parses a token-check response, returning TagCode as a long and storing the sig field for getSig.
 */
package com.galmeto.bangim.app.common.userinfo;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析token是否有效，以及返回的sig
 */
public class SigResponseParser extends BaseParser {
    /**
     * Stays null unless parse reads a numeric TagCode first; when the key is absent, optString
     * stores "" rather than null.
     */
    private String sig;

    public SigResponseParser() {
    }

    public String getSig() {
        return sig;
    }

    @Override
    public long parse(String response) {
        long retValue = -1;
        if (!TextUtils.isEmpty(response)) {
            try {
                json = new JSONObject(response);
                // Because TagCode is read first, a missing or non-numeric code leaves sig unset
                // and returns -1.
                retValue = Long.parseLong(json.optString("TagCode"));
                sig = json.optString("sig");

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return retValue;
    }
}

/*
 * Builds the GET URL for request 60001005. It puts the tag, platform, version code and numeric
 * channel into a JSON object, URL-encodes the JSON text as UTF-8 and appends it to the server URL
 * from EnvConfig.
 */
package com.galmeto.meshow.push.request;

import android.text.TextUtils;

import com.galmeto.kkcommon.cfg.EnvConfig;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.CommonSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PkUrlBuilder {

    /**
     * Returns null for null or empty input, or when encoding fails.
     */
    private static String urlEncode(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String buildRequestUrl() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FuncTag", 60001005);
            jsonObject.put("platform", 2);
            jsonObject.put("a", GlobalConfig.versionCode);
            // A non-numeric channel only drops the "c" key; the other keys are still sent.
            try {
                jsonObject.put("c", Integer.parseInt(CommonSettings.getInstance().getAppChannel()));
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return EnvConfig.getInstance().getServerUrl() + urlEncode(jsonObject.toString());
    }
}

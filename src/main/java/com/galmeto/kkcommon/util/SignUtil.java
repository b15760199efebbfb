package com.galmeto.kkcommon.util;

import android.util.Base64;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the "sv" signature of a request from its parameters, the same way ApiUrls spells it out
 * by hand: every field but "v" as "key:value" in key order (case ignored), then "v:", signed with
 * the version code.
 */
public class SignUtil {

    public static String signJson(JSONObject params) {
        List<String> keys = new ArrayList<>();
        Iterator<String> it = params.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (!"v".equals(key) && !"sv".equals(key)) {
                keys.add(key);
            }
        }
        Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
        StringBuilder sv = new StringBuilder();
        for (String key : keys) {
            sv.append(key).append(':').append(params.opt(key));
        }
        sv.append("v:");
        Object v = params.opt("v");
        return Md5Util2.encodeMd5(sv.toString(), v != null ? String.valueOf(v) : "" + CommonUtil.getVersionCode());
    }

    /**
     * Encodes a "name=value" credential pair for the login request: its UTF-8 bytes in URL-safe
     * Base64 without line breaks.
     */
    public static String encodeUserNameAndPassword(String value) {
        try {
            return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (java.io.UnsupportedEncodingException e) {
            return value;
        }
    }
}

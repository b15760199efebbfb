/*
 * Wraps a batch of event objects in one JSON envelope for upload, adding app, device, system and
 * SDK details, a fresh sequence UUID per call, and a device id kept in shared preferences. It
 * returns the envelope's JSON text, or null when there is nothing to send or a key cannot be
 * written.
 */
package com.galmeto.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.galmeto.analytics.utils.Log;
import com.galmeto.analytics.utils.SPUtils;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataFormat {
    private static final String TAG = DataFormat.class.getSimpleName();

    public static final String format(Context context, JSONArray jsonArray) {
        String result = null;
        // Null and empty arrays both yield null.
        if (null == jsonArray) return result;
        if (jsonArray.length() <= 0) return result;
        JSONObject json = new JSONObject();
        try {
            json.put(EventConst.APP_VERSION, AnalyticsConfig.getAppVersion());
            json.put(EventConst.APP_NAME, AnalyticsConfig.getAppName(context));
            json.put(EventConst.ARRAY, jsonArray);
            json.put(EventConst.SEQ, UUID.randomUUID());
            json.put(EventConst.MODEL, Build.MODEL);
            json.put(EventConst.SYSTEM_NAME, AnalyticsConfig.SYSTEM_NAME);
            json.put(EventConst.SYSTEM_VERSION, Build.VERSION.RELEASE);
            json.put(EventConst.SDK_VERSION, AnalyticsConfig.SDK_VERSION);
            String id = (String) SPUtils.get(context, EventConst.DEVICE_ID, "");
            // A missing or empty stored id is replaced by a new random UUID and saved, so later
            // calls reuse the same id.
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                SPUtils.put(context, EventConst.DEVICE_ID, id);
            }
            json.put(EventConst.DEVICE_ID, id);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            return result;
        }
        result = json.toString();
        return result;
    }
}

/*
 * Builds the room-list URL in one of two forms. For the API source it writes the common client
 * parameters and the query into a JSON object, URL-encodes it and appends it to the HTTP server
 * URL. Any other source gets a fixed CDN path whose segment joins key-value pairs with "-" and "_"
 * and ends in json.js.
 */
package com.galmeto.game.room.request;

import android.text.TextUtils;

import com.galmeto.game.GameManager;
import com.galmeto.game.room.source.RoomSource;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class RoomListUrls {

    /**
     * Holds the parameters shared by every API call: platform 2, a, c and v.
     */
    private static JSONObject buildCommonParams() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("platform", 2);
            obj.put("a", GlobalConfig.versionCode);
            obj.put("c", CommonSettings.getInstance().getAppChannel());
            obj.put("v", CommonUtil.getVersionCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Returns null for a null or empty string. UTF-8 is always supported by the platform, so the
     * catch is not expected to run.
     */
    private static String encodeParam(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String buildRoomListUrl(int cataId, int start, int offset,
            RoomSource.SourceType source) {
        boolean callApi = source == RoomSource.SourceType.API;
        String url;
        int cityId = CommonSettings.getInstance().getCityId();
        if (callApi) {
            JSONObject json = buildCommonParams();
            try {
                json.put("FuncTag", 20010302);
                json.put("cataId", cataId);
                json.put("start", start);
                json.put("offset", offset);
                json.put("cityId", cityId);
                // userId is added only when logged in.
                if (CommonSettings.getInstance().isLoggedIn()) {
                    json.put("userId", GameManager.getInstance().getUserId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON text is appended directly after the server URL, so any separator must
            // already be part of that URL.
            url = ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParam(json.toString());
        } else {
            StringBuilder rule = new StringBuilder();
            // Example with cataId 5, start 0, offset 20: the segment reads
            // a-A_c-C_cataId-5_start-0_offset-20_cityId-X_userId-U_platform-2_v-V, with A, C, X, U
            // and V taken from the current settings.
            rule.append("a").append("-").append(GlobalConfig.versionCode)
                    .append("_")
                    .append("c").append("-").append(CommonSettings.getInstance().getAppChannel())
                    .append("_")
                    .append("cataId").append("-").append(cataId)
                    .append("_")
                    .append("start").append("-").append(start)
                    .append("_")
                    .append("offset").append("-").append(offset)
                    .append("_")
                    .append("cityId").append("-").append(cityId)
                    .append("_")
                    .append("userId").append("-").append(GameManager.getInstance().getUserId())
                    .append("_")
                    .append("platform").append("-").append(2)
                    .append("_")
                    .append("v").append("-").append(CommonUtil.getVersionCode());
            StringBuilder u = new StringBuilder();
            // Gives HTTP_SERVER_WEB + "/CDN/output/M/1/I/20010302/P/" + segment + "/json.js", so
            // the same arguments always map to the same path.
            u.append(ServerUrlEnv.HTTP_SERVER_WEB.getUrl()).append("/CDN/output/")
                    .append("M").append("/").append("1").append("/")
                    .append("I").append("/").append(20010302)
                    .append("/")
                    .append("P").append("/").append(rule.toString()).append("/").append("json.js");
            url = u.toString();
        }

        return url;
    }
}

/*
 * Builds request URLs for the IM user calls. Each public builder starts from baseParams (platform,
 * app version, channel, version code), adds a FuncTag and its own fields, and serializes the JSON
 * object. It then URL-encodes that text as UTF-8 and appends it to a server base address. The
 * session, peer-user, top-user, block, verify and user-info builders use
 * ServerEndpoint.HTTP_SERVER, while the heartbeat and gift builders use ServerUrl.HTTP_SERVER. The
 * current user's id and token come from the CommonSettings singleton unless the caller passes
 * them, and the verify and gift builders also add an "sv" value computed by Md5Util2 over a
 * key:value string.
 */
package com.galmeto.bangim.app.common.userinfo;

import android.text.TextUtils;

import com.galmeto.bangim.app.common.ServerEndpoint;
import com.galmeto.kkcommon.util.Md5Util2;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.net.ServerUrl;
import com.galmeto.kkcommon.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc : IM相关url构造类
 */
public class ImUrlBuilder {

    /**
     * Returns the UTF-8 form-encoded text, or null for null or empty input or when encoding
     * throws; for example {"a":1} becomes %7B%22a%22%3A1%7D. Callers here always pass
     * JSONObject.toString(), which is at least "{}", so they never reach the null branch.
     */
    static private String encodeParam(String param) {
        if (!TextUtils.isEmpty(param)) {
            try {
                return URLEncoder.encode(param, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * FuncTag 55010005 with the current user id from CommonSettings.getProfileC(), the target
     * topUserId and the stored token. A JSONException is only logged, so a URL is still returned
     * with whatever fields were set before it.
     */
    static public String buildTopUserUrl(long topUserId) {
        JSONObject param = baseParams();
        try {
            param.put("FuncTag", 55010005);
            //userid
            long userId = CommonSettings.getInstance().getProfileC();
            param.put("userId", userId);
            param.put("topUserId", topUserId);
            param.put("token", CommonSettings.getInstance().getToken());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ServerEndpoint.HTTP_SERVER.getAddress() + encodeParam(param.toString());
    }


    /**
     * Same shape as buildTopUserUrl, but with FuncTag 55010007 and the target sent under the key
     * toUserId.
     */
    static public String buildToUserUrl(long toUserId) {
        JSONObject param = baseParams();
        try {
            param.put("FuncTag", 55010007);
            //userid

            long userId = CommonSettings.getInstance().getProfileC();
            param.put("userId", userId);
            param.put("toUserId", toUserId);
            param.put("token", CommonSettings.getInstance().getToken());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ServerEndpoint.HTTP_SERVER.getAddress() + encodeParam(param.toString());
    }


    /**
     * Same fields as buildTopUserUrl under FuncTag 55010004; TopUserRemoveTask builds its URL
     * here.
     */
    static public String buildTopUserRemoveUrl(long topUserId) {
        JSONObject param = baseParams();
        try {
            param.put("FuncTag", 55010004);
            //userid

            long userId = CommonSettings.getInstance().getProfileC();
            param.put("userId", userId);
            param.put("topUserId", topUserId);
            param.put("token", CommonSettings.getInstance().getToken());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ServerEndpoint.HTTP_SERVER.getAddress() + encodeParam(param.toString());
    }

    /**
     * Unlike the builders above, the user id and token come from the caller (SessionListTask)
     * rather than from CommonSettings.
     */
    static public String buildSessionListUrl(long userId, String token) {
        JSONObject param = baseParams();
        try {
            param.put("FuncTag", 55010003);

            param.put("userId", userId);
            param.put("token", token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerEndpoint.HTTP_SERVER.getAddress() + encodeParam(param.toString());
    }

    /**
     * Signed request: the key:value text below is hashed by Md5Util2.encodeMd5 with CommonUtil's
     * version code as the second argument. The result is sent as sv alongside baseParams, userId
     * and token.
     */
    static public String buildVerifiedUserUrl(long userId, String token) {
        int FuncTag = 50001009;
        int platform = 2;
        String a = "a:" + GlobalConfig.versionCode;
        // Integer.valueOf throws NumberFormatException on a non-numeric channel; an empty channel
        // adds only "c:" to the signed text, while baseParams skips c.
        String channel = CommonSettings.getInstance().getAppChannel();
        String c = "c:" + (TextUtils.isEmpty(channel) ? "" : Integer.valueOf(channel));
        String tokenStr = "token:" + token;
        String useridStr = "userId:" + userId;
        String vStr = "v:";
        StringBuilder sb = new StringBuilder();

        // Pairs are joined with no separator and follow their keys in case-insensitive
        // alphabetical order (a, c, FuncTag, platform, token, userId, v), and "v:" carries no
        // value. Example: a=5, channel "03", token "t", userId 9 gives
        // "a:5c:3FuncTag:50001009platform:2token:tuserId:9v:".
        sb.append(a).append(c).append("FuncTag:").append(FuncTag).append("platform:").append(platform).append(tokenStr).append(useridStr).append(vStr);
        String svString = Md5Util2.encodeMd5(sb.toString(), String.valueOf(CommonUtil.getVersionCode()));

        JSONObject param = baseParams();

        try {
            // This literal matches the FuncTag local in the signed text; changing only one of them
            // makes sv cover a different tag than the one sent.
            param.put("FuncTag", 50001009);
            param.put("userId", userId);
            param.put("token", token);
            param.put("sv", svString);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ServerEndpoint.HTTP_SERVER.getAddress() + encodeParam(param.toString());
    }

    /**
     * FuncTag 50001010 with only the requested userId on top of baseParams; no token or signature
     * is added.
     */
    static public String buildUserInfoUrl(long userId) {
        JSONObject param = baseParams();
        try {
            param.put("FuncTag", 50001010);
            param.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ServerEndpoint.HTTP_SERVER.getAddress() + encodeParam(param.toString());
    }

    /**
     * Holds the fields every builder shares: platform fixed at 2, a from GlobalConfig.versionCode,
     * c as the channel parsed to an integer and omitted when empty, and v from
     * CommonUtil.getVersionCode(). A NumberFormatException from the channel is not caught by the
     * JSONException handler and propagates to the builder's caller.
     */
    static private JSONObject baseParams() {
        JSONObject param = new JSONObject();
        try {
            param.put("platform", 2);
            param.put("a", GlobalConfig.versionCode);
            String c = CommonSettings.getInstance().getAppChannel();
            if (!TextUtils.isEmpty(c)) {
                param.put("c", Integer.valueOf(c));
            }
            param.put("v", CommonUtil.getVersionCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Sends only baseParams plus FuncTag 80011005, with the base address taken from
     * ServerUrl.HTTP_SERVER rather than ServerEndpoint.
     */
    static public String buildHeartbeatUrl() {
        JSONObject param = baseParams();
        try {
            param.put("FuncTag", 80011005);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ServerUrl.HTTP_SERVER.getUrl() + encodeParam(param.toString());

    }

    /**
     * Signed like buildVerifiedUserUrl, with pairs ordered a, c, FuncTag, giftCount, giftId,
     * platform, token, toUserId, userId, v. The user id and token are read from CommonSettings
     * once for the signed text and again for the JSON, so sv matches the sent fields only if those
     * settings do not change between the two reads.
     */
    static public String buildSendGiftUrl(long toUserId, int giftId, int giftCount) {
        int FuncTag = 80010808;
        String a = "a:" + GlobalConfig.versionCode;
        // The channel enters the signed text as the stored string, without the Integer.valueOf
        // step that baseParams applies to the JSON c field.
        String c = "c:" + CommonSettings.getInstance().getAppChannel();
        String FuncTagStr = "FuncTag:" + FuncTag;
        String giftCountStr = "giftCount:" + giftCount;
        String giftIdStr = "giftId:" + giftId;
        String vStr = "v:";
        String platform = "platform:" + 2;
        String tokenStr = "token:" + CommonSettings.getInstance().getToken();
        String toUserIdStr = "toUserId:" + toUserId;
        String useridStr = "userId:" + CommonSettings.getInstance().getProfileC();


        StringBuilder sb = new StringBuilder();

        sb.append(a).append(c).append(FuncTagStr).append(giftCountStr).append(giftIdStr).append(platform).append(tokenStr).
                append(toUserIdStr).append(useridStr).append(vStr);  //注意： v后面跟着的是value

        String svString = Md5Util2.encodeMd5(sb.toString(), String.valueOf(CommonUtil.getVersionCode()));


        JSONObject param = baseParams();
        try {
            param.put("FuncTag", 80010808);

            long userId = CommonSettings.getInstance().getProfileC();
            param.put("userId", userId);
            param.put("toUserId", toUserId);
            param.put("giftId", giftId);
            param.put("giftCount", giftCount);
            param.put("token", CommonSettings.getInstance().getToken());
            param.put("sv", svString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ServerUrl.HTTP_SERVER.getUrl() + encodeParam(param.toString());
    }

    /**
     * FuncTag 55010006 with the current user id, toUserId and token. The platform put below
     * overwrites the baseParams entry with the same value 2.
     */
    static public String buildToUserBlockUrl(long toUserId) {
        JSONObject param = baseParams();

        try {
            param.put("FuncTag", 55010006);

            long userId = CommonSettings.getInstance().getProfileC();
            param.put("userId", userId);
            param.put("toUserId", toUserId);
            param.put("platform",2);
            param.put("token", CommonSettings.getInstance().getToken());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerEndpoint.HTTP_SERVER.getAddress() + encodeParam(param.toString());
    }
}

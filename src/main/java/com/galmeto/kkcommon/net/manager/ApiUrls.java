/*
 * Builds the request URLs the app uses to talk to its servers, each returned as a plain string by
 * a static method. Most methods start from buildBaseParams, which puts platform 2 and the a, c and
 * v values into a fresh JSONObject. They then add a FuncTag and the request's own fields, and
 * append the URL-encoded JSON text from encodeParams to one of several bases: EnvConfig's server
 * address, ServerUrlEnv.HTTP_SERVER, or a charge or order-query entry of ServerUrlEnv. User
 * identity is read from the CommonSettings singleton at call time, with getProfileC as userId and
 * getToken as token. Some methods add an sv signature string built from the same fields, and a few
 * build CDN path URLs or raw query strings instead of JSON. The class holds no fields of its own,
 * so the methods share no state and can be called in any order.
 */
package com.galmeto.kkcommon.net.manager;

import android.text.TextUtils;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cfg.EnvConfig;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.net.ServerCode;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.AddressInfoBean;
import com.galmeto.kkcommon.struct.RealNameInfo;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.util.Md5Util2;
import com.galmeto.kkcommon.util.SignUtil;
import com.galmeto.kkcommon.util.CommonUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口
 */
public final class ApiUrls {

    /**
     * Creates the starting JSONObject for the JSON-based builders: platform fixed at 2, a from
     * GlobalConfig.versionCode, c as the app channel parsed to an Integer, and v from
     * CommonUtil.getVersionCode. Each call returns a new object, so one request's extra keys never
     * leak into another's.
     */
    private static JSONObject buildBaseParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("platform", 2);
            params.put("a", GlobalConfig.versionCode);
            // Integer.valueOf throws NumberFormatException when the channel string is not a
            // decimal integer. Only JSONException is caught below, so that exception propagates
            // out of this method and out of every builder that calls it.
            params.put("c", Integer.valueOf(CommonSettings.getInstance().getAppChannel()));
            params.put("v", CommonUtil.getVersionCode());
        } catch (JSONException e) {
            // A JSONException is only printed; the object is still returned holding whatever keys
            // were put before the failure.
            e.printStackTrace();
        }
        return params;
    }

    /**
     * URL-encodes the JSON text as UTF-8 so it can be appended directly after a base URL; for
     * example {"a":1} becomes %7B%22a%22%3A1%7D. Null or empty input returns null.
     */
    private static String encodeParams(String param) {
        if (!TextUtils.isEmpty(param)) {
            try {
                return java.net.URLEncoder.encode(param, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this catch does not fire
                // for the UTF-8 name used here.
                e.printStackTrace();
            }
        }
        // Callers join the result with +, so a null return would show up as the text null inside
        // the URL. A JSONObject's text is at least {}, so the builders in this class never pass an
        // empty string here.
        return null;
    }


    /**
     * Requests CDN information for the userId argument, which is sent as passed rather than read
     * from settings. The stored token is added alongside it.
     */
    public static String getCdnUrl(long userId, int cdnType, int type) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 60001004);
            params.put("userId", userId);
            params.put("token", CommonSettings.getInstance().getToken());
            // Writes a again with the same value buildBaseParams already put, so JSONObject.put
            // simply replaces it with an identical entry.
            params.put("a", GlobalConfig.versionCode);
            // A cdnType of zero or below falls back to 1, so getCdnUrl(7, 0, 2) sends cdnType 1.
            if (cdnType > 0) {
                params.put("cdnType", cdnType);
            } else {
                params.put("cdnType", 1);
            }
            // type is sent only when it is 0 or 1. Any other value, such as the 2 in that example,
            // leaves the key out entirely.
            if (type == 0 || type == 1) {
                params.put("type", type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The base is read from EnvConfig on every call, so a change of server address affects the
        // next URL built and not URLs already returned.
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }


    public static String getRoomUrl(long roomId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 60001002);
            params.put("roomId", roomId);
            // userId is added only for a positive stored id. With an id of zero or below, the
            // request carries roomId and the base keys alone.
            if (CommonSettings.getInstance().getProfileC() > 0) {
                params.put("userId", CommonSettings.getInstance().getProfileC());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    public static String getRoomShareUrl(long roomId) {
        // Starts as an empty string, so any exception while building leaves the method returning
        // empty text rather than null.
        String result = "";
        try {
            // Unlike the JSON builders, this appends raw query text. The room id follows
            // EnvConfig's server name directly, so that name has to end with whatever should
            // precede the id. No value is URL-encoded. softVersion takes GlobalConfig.port and
            // appId takes GlobalConfig.versionCode.
            StringBuilder sb = new StringBuilder(EnvConfig.getInstance().getServerName()).append(String.valueOf(roomId))
                    .append("&userId=").append(String.valueOf(CommonSettings.getInstance().getProfileC()))
                    .append("&platform=").append(String.valueOf(2))
                    .append("&softVersion=").append(String.valueOf(GlobalConfig.port))
                    .append("&appId=").append(GlobalConfig.versionCode);

            result = sb.toString();
        } catch (Exception ex) {
        }
        return result;
    }


    /**
     * 主播关注接口
     *
     * @param actorId 主播id
     * @return 接口链接
     */
    public static String getFollowUrl(long actorId, long roomId) {
        // Sends the actor under followedIds, with roomId and the stored user id and token. No
        // signature is attached.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10003001);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("followedIds", actorId);
            params.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 取消关注接口
     *
     * @param actorId 要取消关注的主播id
     * @return 接口链接
     */
    public static String getUnfollowUrl(long actorId) {
        // Same shape as getFollowUrl, but the actor goes under canceledId and no roomId is sent.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10003002);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("canceledId", actorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }


    public static String getUploadCrashUrl() {
        // Returns a fixed absolute address with only userId in the query. It ignores both
        // EnvConfig and ServerUrlEnv, so switching server environments does not move this
        // endpoint.
        String temp = "userId=" + CommonSettings.getInstance().getProfileC();
        return "http://api.liveserver.example:8080/app/uploadCrash.action?" + temp;
    }

    /**
     * 上传图片地址
     */
    public static String getPictureUploadUrl(int pictureType) {
        // pictureType is passed through unchanged; the stored user id and token identify the
        // uploader.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10004001);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("pictureType", pictureType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }


    public static String getChatSendUrl(long roomId, String content) {
        // The signature string joins key:value pairs with no separators, in alphabetical order
        // ignoring case: a, c, FuncTag, platform, roomId, sendId, token, userId. It then ends in
        // v: with nothing after it. With a=5, channel 3 and roomId 9, it begins a:5c:3FuncTag:
        // followed by ServerCode.GIFT_CODE.
        String sv = "a:" + GlobalConfig.versionCode + "c:" + Integer.valueOf(CommonSettings.getInstance().getAppChannel()) + "FuncTag:" + ServerCode.GIFT_CODE + "platform:2" + "roomId:" + roomId + "sendId:" + content + "token:" + CommonSettings.getInstance().getToken() + "userId:" + CommonSettings.getInstance().getProfileC() + "v:";
        // The version code that belongs after v: goes to Md5Util2.encodeMd5 as its second
        // argument. The result is put under sv. Every value in the string is also put in the JSON
        // below, so a field changed in one place has to be changed in the other.
        String sign = Md5Util2.encodeMd5(sv, "" + CommonUtil.getVersionCode());

        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", ServerCode.GIFT_CODE);
            params.put("roomId", roomId);
            // The message text travels under the key sendId. It is also embedded unescaped in the
            // signature string above.
            params.put("sendId", content);
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("sv", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 进出房操作
     *
     * @param roomId 房间id
     * @return 请求地址
     */
    public static String getRoomActionUrl(long roomId) {
        // Carries ServerCode.LOGIN_CODE as FuncTag, with the stored token and user id for the
        // given room.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", ServerCode.LOGIN_CODE);
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }



    public static String getRoomOperateUrl(long roomId) {
        // Only FuncTag ServerCode.LOGOUT_CODE and roomId are added on top of the base keys; no
        // token or user id is attached.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", ServerCode.LOGOUT_CODE);
            params.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }


    /**
     * 选择性发送礼物
     *
     * @param roomId       房间id
     * @param count        礼物数量
     * @return 请求地址
     */
    public static String getGiftSendUrl(long roomId, int sendType, long amount, int count, long actorCoffers, int sendSpeak) {
        // amount, count, actorCoffers and sendSpeak are passed through unchanged next to the
        // stored identity, with ServerCode.HEARTBEAT_CODE as FuncTag.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", ServerCode.HEARTBEAT_CODE);
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("roomId", roomId);
            params.put("amount", amount);
            params.put("count", count);
            params.put("actorCoffers", actorCoffers);
            params.put("sendSpeak", sendSpeak);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 获取用户信息
     *
     * @return 请求地址
     */
    public static String getUserInfoUrl() {
        // This block of user queries targets ServerUrlEnv.HTTP_SERVER rather than EnvConfig's
        // address. Each sends a ServerCode FuncTag plus the stored token and user id.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", ServerCode.ROOM_ENTER_CODE);
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("userId", CommonSettings.getInstance().getProfileC());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    /**
     * 获取用户资产
     *
     * @return 请求地址
     */
    public static String getUserAssetsUrl() {
        // Same shape as getUserInfoUrl, differing only in the FuncTag, here ServerCode.KICK_CODE.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", ServerCode.KICK_CODE);
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("userId", CommonSettings.getInstance().getProfileC());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }


    /**
     * 获取用户状态
     *
     * @return 请求地址
     */
    public static String getUserStatusUrl() {
        // Same shape again, with ServerCode.NOTICE_CODE as FuncTag.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", ServerCode.NOTICE_CODE);
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("userId", CommonSettings.getInstance().getProfileC());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    /**
     * 获取家族信息
     *
     * @return 请求地址
     */
    public static String getFamilyUrl(int familyId) {
        // familyId is sent as given, with no check for zero or negative values.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 20010506);
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("familyId", familyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    /**
     * 提交家族审核
     *
     * @return 请求地址
     */
    public static String getIdentityAuthUrl(RealNameInfo realNameInfo) {
        // realName and identityNumber are always put. If either is null, org.json's put removes
        // the key, so the request omits it instead of sending a null value.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001020);
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("realName", realNameInfo.realName);
            params.put("identityNumber", realNameInfo.identityNumber);
            params.put("identityPictureOnHand", realNameInfo.identityPictureFont);
            // isOk is fixed at 1 on every call.
            params.put("isOk", 1);
            // Each optional field that follows is added only when non-empty, so an empty string
            // and null both leave the key absent.
            if (!TextUtils.isEmpty(realNameInfo.identityPictureFont)) {
                params.put("identityPictureFont", realNameInfo.identityPictureFont);
            }
            if (!TextUtils.isEmpty(realNameInfo.identityPictureBack)) {
                params.put("identityPictureBack", realNameInfo.identityPictureBack);
            }
            if (!TextUtils.isEmpty(realNameInfo.gender)) {
                params.put("gender", realNameInfo.gender);
            }
            if (!TextUtils.isEmpty(realNameInfo.mobile)) {
                params.put("mobile", realNameInfo.mobile);
            }
            if (!TextUtils.isEmpty(realNameInfo.qqNumber)) {
                params.put("qqNumber", realNameInfo.qqNumber);
            }
            if (!TextUtils.isEmpty(realNameInfo.wechatNumber)) {
                params.put("wechatNumber", realNameInfo.wechatNumber);
            }
            if (!TextUtils.isEmpty(realNameInfo.operatorId)) {
                params.put("operatorId", realNameInfo.operatorId);
            }
            // familyId is added for any nonzero value, negatives included. getRealNameAuthUrl
            // differs here: it requires a positive familyId.
            if (realNameInfo.familyId != 0) {
                params.put("familyId", realNameInfo.familyId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    /**
     * 查看家族成员列表
     *
     * @return 请求地址
     */
    public static String getFamilyMembersUrl(int familyId, int memberType, int pageSize) {
        // No token or user id is sent, only the family and paging values.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001023);
            params.put("familyId", familyId);
            params.put("countPerPage", pageSize);
            // The memberType argument fills pageIndex, and pageSize fills countPerPage.
            params.put("pageIndex", memberType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }


    /**
     * 获取用户任务
     *
     * @return 请求地址
     */
    public static String getUserTaskUrl() {
        // Stored-identity request on HTTP_SERVER with no other fields.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001015);
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("userId", CommonSettings.getInstance().getProfileC());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }


    /**
     * 获取用户等级
     *
     * @return 请求地址
     */
    public static String getUserLevelUrl() {
        // Same shape as getUserTaskUrl with a different FuncTag.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 20010507);
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("userId", CommonSettings.getInstance().getProfileC());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }


    /**
     * 获取房间拥有者Id
     *
     * @return 请求地址
     */
    public static String getRoomOwnerUrl(long roomId) {
        // Only the room id is sent, to EnvConfig's address, so no stored token or user id is
        // needed.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001018);
            params.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }


    /**
     * 更新资源
     */
    public static String getResourceUpdateUrl(int resId, String fileUrl) {
        // fileUrl is passed through untouched; a null fileUrl drops the key because put removes
        // null values. The catch takes any Exception, not just JSONException.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10004021);
            params.put("resId", resId);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("fileUrl", fileUrl);
            params.put("token", CommonSettings.getInstance().getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 更新图片
     */
    public static String getPictureUpdateUrl(int resId, int pictureType, String fileUrl) {
        // Same request as getResourceUpdateUrl plus a pictureType field, under its own FuncTag.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10004022);
            params.put("resId", resId);
            params.put("pictureType", pictureType);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("fileUrl", fileUrl);
            params.put("token", CommonSettings.getInstance().getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }


    /**
     * 头像地址入库
     */
    public static String getPictureUrlUpdateUrl(int pictureType, String pictureUrl) {

        // This signature differs from the others. It has no c or v pairs and ends with userId: and
        // no value, because the user id, not the version code, is encodeMd5's second argument.
        // With versionCode 5, pictureType 1 and url x, it reads
        // a:5FuncTag:40000027pictureType:1platform:2url:xuserId:.
        String sv = "a:" + GlobalConfig.versionCode + "FuncTag:40000027pictureType:" + pictureType + "platform:2" + "url:" + pictureUrl + "userId:";
        String sign = Md5Util2.encodeMd5(sv, CommonSettings.getInstance().getProfileC() + "");

        // Starts from a new JSONObject instead of buildBaseParams, so c and v are absent, matching
        // the signature string. a and platform are put by hand below.
        JSONObject params = new JSONObject();
        try {

            params.put("FuncTag", 40000027);
            params.put("pictureType", pictureType);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("url", pictureUrl);
            params.put("a", GlobalConfig.versionCode);
            params.put("platform", 2);
            params.put("sv", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }


    /**
     * 视屏上传地址
     */
    public static String getVideoUploadUrl(int resType, String suffix, int eCloudType, String md5) {

        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 52080102);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            // resType 4097 maps to mimeType 1; every other resType maps to mimeType 2.
            if (resType == 4097) {
                params.put("mimeType", 1);
            } else {
                params.put("mimeType", 2);
            }
            // resumeUp and vframeSeconds are fixed at 1. The suffix argument goes out under
            // fileUrl, and no token is included.
            params.put("resumeUp", 1);
            params.put("fileUrl", suffix);
            params.put("vframeSeconds", 1);
            params.put("resType", resType);
            params.put("eCloudType", eCloudType);
            params.put("md5", md5);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());

    }

    /**
     * 资源回归上传地址
     */
    public static String getAbroadUploadUrl(int resType, String suffix, boolean isVideo) {
        // Signature order: a, abroad, c, FuncTag, mimeType, platform, resType, resumeUp, suffix,
        // token, userId, then v:. resType sorts before resumeUp, keeping the order alphabetical
        // ignoring case. mimeType is 1 for video and 2 otherwise, and abroad is 2 or 1 as in the
        // JSON below.
        String sv = "a:" + GlobalConfig.versionCode
                + "abroad:" + (CommonSettings.getInstance().isAbroad() ? "2" : "1")
                + "c" + ":" + CommonSettings.getInstance().getAppChannel()
                + "FuncTag" + ":" + 52080101
                + "mimeType" + ":" + (isVideo ? "1" : "2")
                + "platform" + ":" + 2
                + "resType" + ":" + resType
                + "resumeUp" + ":" + 1
                + "suffix" + ":" + suffix.substring(suffix.lastIndexOf("."))
                + "token" + ":" + CommonSettings.getInstance().getToken()
                + "userId" + ":" + CommonSettings.getInstance().getProfileC()
                + "v" + ":";
        // Hashes the string with the version code as second argument. The abroad, mimeType and
        // suffix values in the JSON must equal those in the string for the two to agree.
        String sign = Md5Util2.encodeMd5(sv, "" + CommonUtil.getVersionCode());

        // Starts from a new JSONObject but puts the same four base keys buildBaseParams would. The
        // c parse can therefore throw NumberFormatException just as it does there.
        JSONObject params = new JSONObject();
        try {
            params.put("platform", 2);
            params.put("a", GlobalConfig.versionCode);
            params.put("c", Integer.valueOf(CommonSettings.getInstance().getAppChannel()));
            params.put("v", CommonUtil.getVersionCode());

            params.put("FuncTag", 52080101);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            if (isVideo) {//视频
                params.put("mimeType", 1);
            } else {//图片
                params.put("mimeType", 2);
            }
            params.put("resumeUp", 1);

            params.put("token", CommonSettings.getInstance().getToken());
            params.put("resType", resType);
            // substring from lastIndexOf(".") keeps the extension with its dot, so clip.mp4 sends
            // .mp4. The same extraction already ran in the signature string, outside any try. A
            // suffix with no dot gives -1 and throws StringIndexOutOfBoundsException there, and a
            // null suffix throws NullPointerException, before this line is reached.
            params.put("suffix", suffix.substring(suffix.lastIndexOf(".")));
            // abroad is 2 when CommonSettings.isAbroad() is true and 1 otherwise, the same mapping
            // used in the signature string.
            params.put("abroad", CommonSettings.getInstance().isAbroad() ? 2 : 1);
            params.put("sv", sign);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 获取渠道信息
     *
     * @return 请求地址
     */
    public static String getChannelUrl() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10007006);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            try {
                // channel repeats the parsed app channel that buildBaseParams already put under c.
                params.put("channel", Integer.valueOf(CommonSettings.getInstance().getAppChannel()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    //============================================登录界面===============================================//

    /**
     * 登录url
     *
     * @param httpLoginType 登录状态码
     * @return 请求地址
     */
    public static String getLoginUrl(int httpLoginType, String up, String uuid, String unionid) {
        JSONObject params;
        // Stays empty in two cases: a type outside both case groups, or the first group with a
        // null up. Callers then get an empty string rather than null.
        String postUrl = "";
        // The value from getLocationTime is sent as city only when positive, and it is added to
        // the JSON and to the signature string under the same condition.
        long city = KKCommonApplication.getInstance().getLocationTime();
        // Types -4, -3 and -2 share the FuncTag 40000021 branch, which is driven by up. Types 1,
        // 2, 20, 23 and 40 share the FuncTag 40000002 branch and are echoed back as loginType.
        switch (httpLoginType) {
            case -4:
            case -3:
            case -2:
                if (up != null) {
                    params = buildBaseParams();
                    // Signature for this branch: a, c, the optional city, the optional deviceUId,
                    // FuncTag, platform, up, then v:, with the version code passed to encodeMd5.
                    // An absent city or device id is left out of both the string and the JSON, so
                    // the two stay matched.
                    String sv = "a:" + GlobalConfig.versionCode + "c:" + CommonSettings.getInstance().getAppChannel();
                    if (city > 0) {//上报地理信息
                        sv += "city:" + city;
                    }
                    if (CommonSettings.getInstance().getDeviceId() != null) {//设备Id
                        sv += "deviceUId:" + CommonSettings.getInstance().getDeviceId();
                    }
                    sv += "FuncTag:" + 40000021;
                    sv += "platform:2";
                    sv += "up:" + up + "v:";
                    String sign = Md5Util2.encodeMd5(sv, "" + CommonUtil.getVersionCode());
                    try {
                        if (city > 0) {//上报地理信息
                            params.put("city", city);
                        }
                        if (CommonSettings.getInstance().getDeviceId() != null) {//设备Id
                            params.put("deviceUId", CommonSettings.getInstance().getDeviceId());
                        }
                        params.put("FuncTag", 40000021);
                        params.put("up", up);
                        params.put("sv", sign);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    postUrl = EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
                }
                break;
            case 1:
            case 2:
            case 20:
            case 23:
            case 40:
                // This branch puts its JSON first and builds the signature afterwards. It still
                // covers the same keys in the same alphabetical order.
                params = buildBaseParams();
                try {
                    if (city > 0) {//上报地理信息
                        params.put("city", city);
                    }
                    if (CommonSettings.getInstance().getDeviceId() != null) {//设备Id
                        params.put("deviceUId", CommonSettings.getInstance().getDeviceId());
                    }
                    params.put("FuncTag", 40000002);
                    params.put("loginType", httpLoginType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String sv = "a:" + GlobalConfig.versionCode + "c:" + CommonSettings.getInstance().getAppChannel();
                if (city > 0) {//上报地理信息
                    sv += "city:" + city;
                }
                if (CommonSettings.getInstance().getDeviceId() != null) {//设备Id
                    sv += "deviceUId:" + CommonSettings.getInstance().getDeviceId();
                }
                sv += "FuncTag:" + 40000002;
                sv += "loginType:" + httpLoginType;
                sv += "platform:2";
                // sign starts null and is set only inside the uuid block. When uuid is empty,
                // put("sv", null) removes the key, so no sv is sent, and the trailing v: is never
                // appended.
                String sign = null;
                if (!TextUtils.isEmpty(unionid)) {
                    try {
                        // unionid is rewritten as unionid= plus its URL-encoded value, then passed
                        // through SignUtil.encodeUserNameAndPassword. That encoded text is what
                        // both the signature and the JSON carry. A failure here is printed and the
                        // request continues without unionid.
                        unionid = "unionid" + "=" + java.net.URLEncoder.encode(unionid, "UTF-8");
                        unionid = SignUtil.encodeUserNameAndPassword(unionid);
                        sv += "unionid:" + unionid;
                        params.put("unionid", unionid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(uuid)) {
                    try {
                        // uuid gets the same treatment as unionid, but any failure in this block
                        // returns null from the whole method instead of continuing.
                        uuid = "uuid" + "=" + java.net.URLEncoder.encode(uuid, "UTF-8");
                        uuid = SignUtil.encodeUserNameAndPassword(uuid);
                        // Example for type 2 with no city, no device id and an empty unionid:
                        // a:<a>c:<channel>FuncTag:40000002loginType:2platform:2uuid:<encoded
                        // uuid>v:.
                        sv += "uuid:" + uuid + "v:";
                        sign = Md5Util2.encodeMd5(sv, "" + CommonUtil.getVersionCode());
                        params.put("uuid", uuid);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                try {
                    params.put("sv", sign);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postUrl = EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
                break;
        }
        return postUrl;
    }

    /**
     * 获取心跳版本号
     *
     * @return 请求地址
     */
    public static String getHeartbeatVersionUrl() {
        // version is fixed at 2 and no user identity is sent.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10011001);
            params.put("version", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    /**
     * 消费租星接口
     *
     * @param money          消费金额
     * @param referrerId     推荐人Id
     * @param paymentMode    支付方式
     * @param ipaddress      IP地址
     * @param imei           Imei
     * @param macaddress     Mac地址
     * @param veriftCode     验证码
     * @param bestCoupondesc 优惠id
     * @param appId          客户端Id
     * @param params         参数
     * @return 请求地址
     */
    public static String getPayUrl(int money, long referrerId, int paymentMode, String ipaddress, String imei, String macaddress, String veriftCode, int bestCoupondesc, String appId, String params) {
        // Goes to ServerUrlEnv.HTTP_CHARGE_API. FuncTag is the string 10005901 rather than a
        // number, so the JSON carries it in quotes; getPayByModeUrl and getPayByCodeUrl use the
        // same string value.
        JSONObject pms = buildBaseParams();
        try {
            pms.put("FuncTag", Integer.toString(10005901));
            pms.put("userId", CommonSettings.getInstance().getProfileC());
            pms.put("token", CommonSettings.getInstance().getToken());
            pms.put("paymentMode", paymentMode);
            // money is sent unscaled as payMoney, unlike getCardPayUrl and getAlipayUrl, which
            // multiply by 100.
            pms.put("payMoney", money);
            //============================参数添加=================================
            if (!TextUtils.isEmpty(appId)) {
                // appId, params, ipaddress, imei and macaddress are each added only when
                // non-empty.
                pms.put("appId", appId);
            }
            if (!TextUtils.isEmpty(params)) {
                pms.put("params", params);
            }
            if (!TextUtils.isEmpty(ipaddress)) {
                pms.put("ipaddress", ipaddress);
            }
            if (!TextUtils.isEmpty(imei)) {
                pms.put("imei", imei);
            }
            if (!TextUtils.isEmpty(macaddress)) {
                pms.put("macaddress", macaddress);
            }
            // vaccode is put on every call; a null veriftCode leaves the key absent because put
            // removes null values.
            pms.put("vaccode", veriftCode);
            // referrerId and the coupon id are added only when positive, so zero or a negative
            // value sends neither.
            if (referrerId > 0)
                pms.put("referrerId", referrerId);
            //优惠id
            if (bestCoupondesc > 0) {
                pms.put("couponId", bestCoupondesc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_CHARGE_API.getUrl() + encodeParams(pms.toString());
    }

    /**
     * 计费平台查看订单状态接口
     *
     * @param orderNo     订单号
     * @param maxWaitTime 最大等待时间
     * @param paymentMode 支付方式
     * @return 请求地址
     */
    public static String getPayOrderQueryUrl(String orderNo, long maxWaitTime, int paymentMode) {
        // Uses the same string-valued FuncTag style as getPayUrl but targets HTTP_PAY_ORDER_QUERY.
        // maxWaitTime is passed through unchanged.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", Integer.toString(10005903));
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("paymentMode", paymentMode);
            params.put("orderId", orderNo);
            params.put("maxWaitTime", maxWaitTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_PAY_ORDER_QUERY.getUrl() + encodeParams(params.toString());
    }

    /**
     * 检查是否登录
     *
     * @return 请求地址
     */
    public static String getLoginStateUrl() {
        // Sends the stored user id and token so the server can check them against each other.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10005030);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }


    public static String getCdnJsonUrl() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 20010013);
            // userId goes out only when a token is stored and the user id is positive. Otherwise
            // the request carries just FuncTag and the base keys.
            if (!TextUtils.isEmpty(CommonSettings.getInstance().getToken()) && CommonSettings.getInstance().getProfileC() > 0) {
                params.put("userId", CommonSettings.getInstance().getProfileC());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    //============================================          充值界面===============================================//

    /**
     * 充值卡充值接口
     *
     * @param money          充值金额
     * @param moneyreceive   充值卡面值
     * @param iccard         充值卡卡号
     * @param pwdcard        充值卡密码
     * @param bestCoupondesc 优惠id
     * @param paylist_id     paylistId（支付id）
     * @return 请求地址
     */
    public static String getCardPayUrl(int money, int moneyreceive, String iccard, String pwdcard, int cardType, long referrerId, int bestCoupondesc, String paylist_id, String orderNo) {
        // Card top-ups go to HTTP_CHARGE_API_OLD with paymentMode fixed at 4.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10005017);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("paymentMode", 4);
            // payMoney is money times 100 in int arithmetic, so 50 becomes 5000. Any money above
            // 21474836 overflows and wraps to a wrong value.
            params.put("payMoney", money * 100);
            params.put("orderId", orderNo);
            // moneyreceive is sent unscaled as cardValue; iccard and pwdcard go as cardCode and
            // cardPwd.
            params.put("cardValue", moneyreceive);
            params.put("cardCode", iccard);
            params.put("cardPwd", pwdcard);
            params.put("cardType", cardType);
            // paylist_id is sent under appId, and only when non-empty.
            if (!TextUtils.isEmpty(paylist_id)) {
                params.put("appId", paylist_id);
            }
            //===============参数添加===================
            if (referrerId > 0) {
                params.put("referrerId", referrerId);
            }
            //有优惠时
            if (bestCoupondesc > 0) {
                params.put("couponId", bestCoupondesc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_CHARGE_API_OLD.getUrl() + encodeParams(params.toString());
    }

    /**
     * old充值接口
     *
     * @param money          充值金额
     * @param referrerId     推荐人Id
     * @param bestCoupondesc 优惠id
     * @param paylist_id     paylistId（支付id）
     * @param params         参数
     * @return 请求地址
     */
    public static String getOldPayUrl(long money, long referrerId, int bestCoupondesc, String paylist_id, String params) {
        // Sent to HTTP_CHARGE_API_OLD with paymentMode fixed at 2 and money passed through
        // unscaled as a long.
        JSONObject pms = buildBaseParams();
        try {
            pms.put("FuncTag", 10005062);
            pms.put("userId", CommonSettings.getInstance().getProfileC());
            pms.put("token", CommonSettings.getInstance().getToken());
            pms.put("paymentMode", 2);
            pms.put("payMoney", money);
            if (!TextUtils.isEmpty(paylist_id)) {
                pms.put("appId", paylist_id);
            }
            //=============参数添加===============
            if (!TextUtils.isEmpty(params)) {
                pms.put("params", params);
            }
            if (referrerId > 0) {
                pms.put("referrerId", referrerId);
            }
            //添加优惠id
            if (bestCoupondesc > 0) {
                pms.put("couponId", bestCoupondesc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_CHARGE_API_OLD.getUrl() + encodeParams(pms.toString());
    }


    /**
     * 根据支付方式充值接口
     *
     * @param money          充值金额
     * @param referrerId     推荐人Id
     * @param paymentMode    充值方式
     * @param bestCoupondesc 优惠id
     * @param paylist_id     paylistId（支付id）
     * @param params         参数
     * @return 请求地址
     */
    public static String getPayByModeUrl(long money, long referrerId, int paymentMode, int bestCoupondesc, String paylist_id, String params) {
        // Same FuncTag and base as getPayUrl, with a caller-chosen paymentMode. Referrer and
        // coupon are added when positive; appId and params are added when non-empty.
        JSONObject pms = buildBaseParams();
        try {
            pms.put("FuncTag", Integer.toString(10005901));
            pms.put("userId", CommonSettings.getInstance().getProfileC());
            pms.put("token", CommonSettings.getInstance().getToken());
            pms.put("paymentMode", paymentMode);
            pms.put("payMoney", money);
            //=======================参数添加===============
            if (referrerId > 0) {
                pms.put("referrerId", referrerId);
            }
            if (bestCoupondesc > 0) {
                pms.put("couponId", bestCoupondesc);
            }
            if (!TextUtils.isEmpty(paylist_id)) {
                pms.put("appId", paylist_id);
            }
            if (!TextUtils.isEmpty(params)) {
                pms.put("params", params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_CHARGE_API.getUrl() + encodeParams(pms.toString());
    }

    /**
     * 取消订单
     *
     * @param orderNo 取消的订单号
     * @return 请求地址
     */
    public static String getOrderCancelUrl(String orderNo) {
        // Targets HTTP_SERVER rather than a charge base, sending the order number as orderId.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10005027);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("orderId", orderNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    /**
     * 支付宝充值接口
     *
     * @param money          充值金额
     * @param referrerId     推荐人Id
     * @param bestCoupondesc 优惠id
     * @param paylist        参数
     * @return 请求地址
     */
    public static String getAlipayUrl(int money, long referrerId, int bestCoupondesc, String paylist) {
        // Sent to HTTP_CHARGE_API_OLD with paymentMode 8.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10005026);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("paymentMode", 8);
            // payMoney is scaled by 100 as in getCardPayUrl, so 30 becomes 3000. The paylist
            // string goes out under params.
            params.put("payMoney", money * 100);
            //================参数添加=================
            if (!TextUtils.isEmpty(paylist))
                params.put("params", paylist);

            if (referrerId > 0) {
                params.put("referrerId", referrerId);
            }
            //有优惠时添加优惠信息
            if (bestCoupondesc > 0)
                params.put("couponId", bestCoupondesc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_CHARGE_API_OLD.getUrl() + encodeParams(params.toString());
    }

    /**
     * 获取公告地址
     *
     * @return 请求地址
     */
    public static String getNoticeUrl() {
        // Builds a path segment of dash-joined pairs separated by underscores. For versionCode 5,
        // channel 3 and version code 10, it is a-5_c-3_platform-2_v-10.
        StringBuilder sv = new StringBuilder();
        try {
            sv.append("a").append("-").append(GlobalConfig.versionCode)
                    .append("_").append("c").append("-").append(Integer.valueOf(CommonSettings.getInstance().getAppChannel()))
                    .append("_").append("platform").append("-").append(2)
                    .append("_").append("v").append("-").append(CommonUtil.getVersionCode());

        } catch (NumberFormatException e) {
            // If the channel is not numeric, Integer.valueOf throws after a-<a>_c- has been
            // appended. The URL is then built from that partial segment.
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();
        // Result shape: the HTTP_SERVER_WEB base, then /CDN/output/M/1/I/50001017/P/, then the
        // segment, then /json.js. No JSON, URL-encoding or user identity is involved.
        sb.append(ServerUrlEnv.HTTP_SERVER_WEB.getUrl()).append("/CDN/output/").append("M/1")
                .append("/I/").append(50001017).append("/P/").append(sv.toString())
                .append("/json.js");
        return sb.toString();
    }

    //============================================          卡拉OK(获取用户可用token)===============================================//

    /**
     * 获取用户可用多用户token
     *
     * @return 请求地址
     */
    public static String getUserTokenUrl() {
        // Stored token and user id on HTTP_SERVER.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060301);
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("userId", CommonSettings.getInstance().getProfileC());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    /**
     * 请求用户唱歌分数接口
     *
     * @param songId    单用户时，为歌曲Id
     * @param scores    用户合唱歌曲得分
     * @param maxCombNo 最大连击数
     * @return 请求地址
     */
    public static String getScoreSubmitUrl(long songId, int scores, int maxCombNo) {
        JSONObject params = buildBaseParams();
        try {
            // Score submission is signed with Md5Util2 as well. The order is a, c,
            // combo, FuncTag, musicId, platform, token, totalScore, userId, then "v:". songId is
            // sent as "musicId" and maxCombNo as "combo".
            String sv = "a:" + GlobalConfig.versionCode + "c:" + Integer.valueOf(CommonSettings.getInstance().getAppChannel())
                    + "combo:" + maxCombNo + "FuncTag:" + 52060304 + "musicId:" + songId
                    + "platform:2" + "token:" + CommonSettings.getInstance().getToken()
                    + "totalScore:" + scores + "userId:" + CommonSettings.getInstance().getProfileC() + "v:";
            // The signature is computed inside the try, but only JSONException is caught, so a
            // channel parse failure would still propagate. buildBaseParams has already parsed the
            // same channel before this point.
            String sign = Md5Util2.encodeMd5(sv, "" + CommonUtil.getVersionCode());

            params.put("FuncTag", 52060304);
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("musicId", songId);
            params.put("totalScore", scores);
            params.put("combo", maxCombNo);
            // sv is put last; musicId, totalScore and combo must keep the values that went into
            // the signature string.
            params.put("sv", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    public static String getGameDetailUrl() {
        // Only FuncTag is added to the base keys, sent to HTTP_SERVER. The overload taking a
        // gameId goes to EnvConfig's address with a different FuncTag.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060401);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    //================================获取心愿单=====================

    public static String getWishOrderUrl(long userId) {
        // userId is the argument, not the stored user, and no token is sent.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060402);
            params.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    //获取拉歌完整记录
    public static String getPagedListUrl(int page, int countPerPage) {
        // page and countPerPage go out as pageIndex and countPerPage without range checks.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060404);
            params.put("pageIndex", page);
            params.put("countPerPage", countPerPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    public static String getGameListUrl() {
        // Base keys plus FuncTag only, on HTTP_SERVER.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060405);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    public static String getConfigValueUrl(String key) {
        // Produces the same request as getConfigUrl: FuncTag 50001101 and the key, on HTTP_SERVER.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001101);
            params.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    /**
     * 获取礼物版本信息
     */
    public static String getVersionCdnUrl() {
        // Same segment format as getNoticeUrl, with an extra version pair from GiftManager's
        // selected category between c and platform; for example a-5_c-3_version-2_platform-2_v-10.
        StringBuilder sv = new StringBuilder();
        try {
            sv.append("a").append("-").append(GlobalConfig.versionCode)
                    .append("_").append("c").append("-").append(Integer.valueOf(CommonSettings.getInstance().getAppChannel()))
                    .append("_").append("version").append("-").append(GiftManager.getInstance().getSelectedCategory())
                    .append("_").append("platform").append("-").append(2)
                    .append("_").append("v").append("-").append(CommonUtil.getVersionCode());

        } catch (NumberFormatException e) {
            // A channel parse failure leaves the segment at a-<a>_c-, as in getNoticeUrl, and the
            // version and later pairs are never appended.
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        // The path uses M/60 and I/50001103, where the notice URL uses M/1 and I/50001017.
        sb.append(ServerUrlEnv.HTTP_SERVER_WEB.getUrl())
                .append("/CDN/output/").append("M/60")
                .append("/I/").append(50001103)
                .append("/P/").append(sv.toString()).append("/json.js");
        return sb.toString();
    }

    /**
     * 获取礼物列表
     */
    public static String getGiftListUrlPlaceholder() {
        // Base keys plus FuncTag only, on HTTP_SERVER.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001104);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    /**
     * richlevel等级更新
     */
    public static String getDataUrl() {
        // Base keys plus FuncTag only, on HTTP_SERVER.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001016);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    /**
     * 房间信息
     *
     * @return 接口地址
     */
    public static String getRoomInfoUrl(long roomId) {
        // Only roomId is added; no identity is sent.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 20010022);
            params.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());

    }


    /**
     * 获得房间信息
     */
    public static String getRoomDetailUrl(long actorId) {
        // The actorId argument is sent under the key roomId.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001030);
            params.put("roomId", actorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }


    /**
     * 获得房间设置
     *
     * @return 房间信息
     */
    public static String getRoomSettingUrl(long actorId) {
        // Like getRoomDetailUrl, actorId fills roomId, under its own FuncTag.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001031);
            params.put("roomId", actorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());

    }

    /**
     * 获得房间签名
     *
     * @return url
     */
    public static String getRoomSignUrl(long roomId, int clientId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001109);
            params.put("roomId", roomId);
            params.put("roomSource", clientId);
            // clientId is sent as roomSource, and sign comes from CommonUtil.signRoomParams over
            // the same two values. Both therefore have to be passed consistently to this method.
            params.put("sign", CommonUtil.signRoomParams(roomId, clientId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    /**
     * 获取主播信息
     *
     * @return 接口地址
     */
    public static String getActorUrl(long actorId) {
        // The stored user id is sent as userId next to the requested actorId.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001108);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("actorId", actorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());

    }

    /**
     * 举报用户
     */
    public static String getReportUrl(RecordInfo recordInfo) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51090101);
            params.put("token", CommonSettings.getInstance().getToken());
            // RecordInfo fields are reused for report data: type becomes reportTag, timestamp
            // becomes toUserId, title becomes toNickname and level becomes reportType.
            params.put("reportTag", recordInfo.getType());
            params.put("userId", CommonSettings.getInstance().getProfileC());
            // The reporter's nickname is taken from CommonSettings.getProfileBio.
            params.put("nickname", CommonSettings.getInstance().getProfileBio());
            params.put("toUserId", recordInfo.getTimestamp());
            // An empty title is replaced on the caller's own RecordInfo with the timestamp text.
            // Building this URL therefore changes the passed object as a side effect.
            if (TextUtils.isEmpty(recordInfo.getTitle())) {
                recordInfo.setTitle(String.valueOf(recordInfo.getTimestamp()));
            }
            params.put("toNickname", recordInfo.getTitle());
            params.put("reportType", recordInfo.getLevel());
            // startTime and endTime go out as roomId and newsId only when positive. summary and
            // detail go out as reason and evidenceUrls only when non-empty.
            if (recordInfo.getStartTime() > 0) {
                params.put("roomId", recordInfo.getStartTime());
            }
            if (recordInfo.getEndTime() > 0) {
                params.put("newsId", recordInfo.getEndTime());
            }
            if (!TextUtils.isEmpty(recordInfo.getSummary())) {
                params.put("reason", recordInfo.getSummary());
            }
            if (!TextUtils.isEmpty(recordInfo.getDetail())) {
                params.put("evidenceUrls", recordInfo.getDetail());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }



    /**
     * 获取该用户的守护榜
     */
    public static String getTypedUrl(long actorId) {
        // Fixes typeId at 1 and delegates. getTypedRequestUrl is the only method that sends
        // FuncTag 51060102.
        return getTypedRequestUrl(1, actorId);
    }

    private static String getTypedRequestUrl(int typeid, long actorId) {
        // Sends typeId, actorId and the stored identity to HTTP_SERVER.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060102);
            params.put("typeId", typeid);
            params.put("actorId", actorId);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    /**
     * 获取房间礼物配置信息
     */
    public static String getConfigUrl(String key) {
        // Builds exactly the same request as getConfigValueUrl.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001101);
            params.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }


    /**
     * 身份认证
     */
    public static String getRealNameAuthUrl(int bizCode, String realName, String identityNumber, String url, int familyId, int type, long userid) {
        // userId comes from the userid argument, while the token still comes from CommonSettings.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 52020101);
            params.put("bizCode", bizCode);
            params.put("certName", realName);
            params.put("certNo", identityNumber);
            // realName, identityNumber and url go out as certName, certNo and returnUrl; a null
            // value drops its key.
            params.put("returnUrl", url);
            // familyId is added only when positive. userVerifyType is omitted when type is -1; any
            // other type, including 0, is sent.
            if (familyId > 0) {
                params.put("familyId", familyId);
            }
            params.put("userId", userid);
            params.put("token", CommonSettings.getInstance().getToken());
            if (type != -1) {
                params.put("userVerifyType", type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    public static String getCertVerifyUrl(String bizNo, String identityNumber, int familyId, int type) {
        // Follows the same familyId and type rules as getRealNameAuthUrl, but uses the stored user
        // id. bizNo and the identity number go as bizNo and certNo.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 52020102);
            params.put("bizNo", bizNo);
            params.put("certNo", identityNumber);
            if (familyId > 0) {
                params.put("familyId", familyId);
            }
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
            if (type != -1) {
                params.put("userVerifyType", type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }

    /**
     * 向用户发信息
     */
    public static String getUserMessageUrl(long userId, String content) {
        // userId is the recipient argument and content is sent as given; no token is attached.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51090201);
            params.put("userId", userId);
            params.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }


    /**
     * 用户拥有道具接口
     *
     * @return 接口链接地址
     */
    public static String getUserPropsUrl() {
        // Stored user id and token on EnvConfig's address.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51010301);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 获取任务详情接口
     *
     * @param taskId 任务Id
     * @return 接口链接
     */
    public static String getTaskDetailUrl(long taskId) {
        // Stored identity plus taskId on EnvConfig's address.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51010302);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("taskId", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 完成任务并领取奖励接口
     *
     * @param taskId 任务Id
     * @return 接口链接
     */
    public static String getTaskReceiveUrl(long taskId) {
        JSONObject params = buildBaseParams();
        try {
            // Same fields as getTaskDetailUrl under a different FuncTag.
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("FuncTag", 51010303);
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("taskId", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 获取我的钱包信息接口
     *
     * @return 接口链接地址
     */
    public static String getWalletUrl() {
        // Stored user id and token on EnvConfig's address.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51030106);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }


    public static String getTopicUrl() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 52050206);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
            // Inline signature over a, c, FuncTag, platform, token and userId, then v:, with the
            // version code as encodeMd5's second argument.
            params.put("sv", Md5Util2.encodeMd5("a:" + GlobalConfig.versionCode + "c:" + Integer.valueOf(CommonSettings.getInstance().getAppChannel()) + "FuncTag:" + 52050206 + "platform:2" + "token:" + CommonSettings.getInstance().getToken() + "userId:" + CommonSettings.getInstance().getProfileC() + "v:", "" + CommonUtil.getVersionCode()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    public static String getMonthlyDataUrl(int func, int offset, String time) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51050207);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
            // The func argument fills start and time fills dataMonth; offset is passed through
            // unchanged.
            params.put("start", func);
            params.put("offset", offset);
            params.put("dataMonth", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    public static String getRedPacketOpenUrl(long redPacketId) {
        JSONObject params = buildBaseParams();
        // Signature order: a, c, FuncTag, platform, redPacketId, token, userId, then v:. It is
        // built before the try, so it is computed even if a later put fails.
        String sv = "a:" + GlobalConfig.versionCode
                + "c:" + Integer.valueOf(CommonSettings.getInstance().getAppChannel())
                + "FuncTag:" + 52050204
                + "platform:2"
                + "redPacketId:" + redPacketId
                + "token:" + CommonSettings.getInstance().getToken()
                + "userId:" + CommonSettings.getInstance().getProfileC()
                + "v:";
        String sign = Md5Util2.encodeMd5(sv, "" + CommonUtil.getVersionCode());
        try {
            params.put("FuncTag", 52050204);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("redPacketId", redPacketId);
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("sv", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    public static String getRedPacketLevelUrl(int redPacketLevel, String redPacketDate) {
        JSONObject params = buildBaseParams();
        // redPacketDate sorts before redPacketLevel in the signature. A null date appears as the
        // text null in this string, while put drops the key from the JSON.
        String sv = "a:" + GlobalConfig.versionCode
                + "c:" + Integer.valueOf(CommonSettings.getInstance().getAppChannel())
                + "FuncTag:" + 52050205
                + "platform:2"
                + "redPacketDate:" + redPacketDate
                + "redPacketLevel:" + redPacketLevel
                + "token:" + CommonSettings.getInstance().getToken()
                + "userId:" + CommonSettings.getInstance().getProfileC()
                + "v:";
        String sign = Md5Util2.encodeMd5(sv, "" + CommonUtil.getVersionCode());
        try {
            params.put("FuncTag", 52050205);
            params.put("redPacketDate", redPacketDate);
            params.put("redPacketLevel", redPacketLevel);
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("sv", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    public static String getRedPacketRuleUrl(int redPacketRuleId, String redPacketDate) {
        JSONObject params = buildBaseParams();
        // redPacketDate precedes redPacketRuleId, keeping the alphabetical order ignoring case
        // used across these signatures.
        String sv = "a:" + GlobalConfig.versionCode
                + "c:" + Integer.valueOf(CommonSettings.getInstance().getAppChannel())
                + "FuncTag:" + 52050210
                + "platform:2"
                + "redPacketDate:" + redPacketDate
                + "redPacketRuleId:" + redPacketRuleId
                + "token:" + CommonSettings.getInstance().getToken()
                + "userId:" + CommonSettings.getInstance().getProfileC()
                + "v:";
        String sign = Md5Util2.encodeMd5(sv, "" + CommonUtil.getVersionCode());

        try {
            params.put("FuncTag", 52050210);
            params.put("redPacketDate", redPacketDate);
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("redPacketRuleId", redPacketRuleId);
            params.put("sv", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    public static String getRedPacketDetailUrl(int redPacketRuleId, String redPacketDate) {
        JSONObject params = buildBaseParams();
        // Same signature layout as getRedPacketRuleUrl, with FuncTag 52050212 in both the string
        // and the JSON.
        String sv = "a:" + GlobalConfig.versionCode
                + "c:" + Integer.valueOf(CommonSettings.getInstance().getAppChannel())
                + "FuncTag:" + 52050212
                + "platform:2"
                + "redPacketDate:" + redPacketDate
                + "redPacketRuleId:" + redPacketRuleId
                + "token:" + CommonSettings.getInstance().getToken()
                + "userId:" + CommonSettings.getInstance().getProfileC()
                + "v:";
        String sign = Md5Util2.encodeMd5(sv, "" + CommonUtil.getVersionCode());
        try {
            params.put("FuncTag", 52050212);
            params.put("redPacketDate", redPacketDate);
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("redPacketRuleId", redPacketRuleId);
            params.put("sv", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 获取任务列表接口
     *
     * @return 接口链接地址
     */
    public static String getTaskListUrl() {
        // Base keys plus FuncTag only, on EnvConfig's address.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51050211);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 获取任务进度接口
     *
     * @return 接口链接地址
     */
    public static String getTaskStatusUrl() {
        // Base keys plus FuncTag only, on EnvConfig's address.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51050101);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }


    /**
     * 获取游戏详情接口
     *
     * @param gameId 游戏Id
     * @return 接口链接
     */
    public static String getGameDetailUrl(long gameId) {
        // Sends gameId to EnvConfig's address, unlike the no-argument getGameDetailUrl, which uses
        // HTTP_SERVER.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51050102);
            params.put("gameId", gameId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 获取签到详情接口
     *
     * @return 接口链接
     */
    public static String getSignInfoUrl() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51030104);
            params.put("token", CommonSettings.getInstance().getToken());
            // userId is added only when positive; the token is put on every call and dropped when
            // null.
            if (CommonSettings.getInstance().getProfileC() > 0) {
                params.put("userId", CommonSettings.getInstance().getProfileC());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }


    public static String getFamilyPageUrl(long familyId, long pageIndex, long countPerPage) {
        // familyId and both paging values are sent as longs with no range checks.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51040101);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("familyId", familyId);
            params.put("pageIndex", pageIndex);
            params.put("countPerPage", countPerPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    public static String getFamilyCheckUrl(long familyId, long userId, int type, String checkReason) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51040102);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("familyId", familyId);
            // The userId argument goes out as actorId, because userId is already the stored user.
            // checkReason is added only when non-empty.
            params.put("actorId", userId);
            params.put("type", type);
            if (!TextUtils.isEmpty(checkReason)) {
                params.put("checkReason", checkReason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 获得用户信息
     *
     * @return 接口地址
     */
    public static String getUserSimpleUrl(long toUserId) {
        // toUserId is sent under userId on HTTP_SERVER, with no token.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10005042);
            params.put("userId", toUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encodeParams(params.toString());
    }


    /**
     * 获取签到详情接口
     *
     * @return 接口链接
     */
    public static String getSignInfoUrlAlt() {
        // Builds exactly the same request as getSignInfoUrl.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51030104);
            params.put("token", CommonSettings.getInstance().getToken());
            if (CommonSettings.getInstance().getProfileC() > 0) {
                params.put("userId", CommonSettings.getInstance().getProfileC());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 第三方应用Token登录
     *
     * @param userId     用户Id
     * @param token      Token
     * @param thirdappid 第三方应用Id
     * @return 接口链接
     */
    public static String getThirdAppTokenUrl(long userId, String token, int thirdappid) {
        // userId and token come from the arguments rather than CommonSettings, with thirdappid
        // sent as thirdAppId.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51090302);
            params.put("userId", userId);
            params.put("token", token);
            params.put("thirdAppId", thirdappid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 获取第三方应用列表
     *
     * @return 请求地址
     */
    public static String getThirdAppListUrl() {
        // Base keys plus FuncTag only, on EnvConfig's address.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51090303);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    public static String getActorListUrlPlaceholder(int start) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51050501);
            // The stored user id is sent as actorId; num is fixed at 20 and start comes from the
            // caller.
            params.put("actorId", CommonSettings.getInstance().getProfileC());
            params.put("start", start);
            params.put("num", 20);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    public static String getWishAddUrl(long wishOrderId, int isWished) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51050502);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
            // wishOrderId fills wishGoodsId and isWished fills type.
            params.put("wishGoodsId", wishOrderId);
            params.put("type", isWished);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    public static String getWishBarUrl(long my) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51050503);
            params.put("actorId", my);
            // hasBar is fixed at 1 for the given actor.
            params.put("hasBar", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    public static String getWishGoodsUrl(long myId, long propId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51050504);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
            // myId fills actorId and propId fills wishGoodsId.
            params.put("actorId", myId);
            params.put("wishGoodsId", propId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    public static String getWishRecordUrl() {
        // Base keys plus FuncTag only, on EnvConfig's address.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51050510);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 主播拉歌心愿订单信息
     * @return 接口连接地址
     */
    public static String getWishOrderUrlAlt(String userId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51050511);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            // The String argument named userId is sent as orderNo; the userId key itself holds the
            // stored id.
            params.put("orderNo", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    public static String getWishListByActorUrl(long gameId, long userId, int offset) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51050505);
            // gameId fills actorId, userId fills wishGoodsId, offset fills start, and num is fixed
            // at 10.
            params.put("actorId", gameId);
            params.put("wishGoodsId", userId);
            params.put("start", offset);
            params.put("num", 10);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    public static String getWishStateUrl(int orderid, int gameId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51050507);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
            // orderid fills state, gameId fills start, and num is fixed at 20.
            params.put("state", orderid);
            params.put("start", gameId);
            params.put("num", 20);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 拉歌 - 选中心愿单家拉歌的地址
     */
    public static String getWishAddressUrl(long addressId, long propId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51050508);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
            // addressId fills wishOrderId and propId fills addressId.
            params.put("wishOrderId", addressId);
            params.put("addressId", propId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 保存地址信息到后台
     *
     * @param address address
     */
    public static String getAddressSaveUrl(AddressInfoBean address) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51010102);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
            // addressId is included only when positive; otherwise the request goes out without it.
            if (address.getAddressId() > 0) {
                params.put("addressId", address.getAddressId());
            }
            params.put("consigneeName", address.getConsigneeName());
            params.put("consigneeMobile", address.getConsigneeMobile());
            params.put("detailAddress", address.getDetailAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 地址列表
     *
     * @return 接口链接
     */
    public static String getAddressListUrl() {
        // Stored user id and token on EnvConfig's address.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51010103);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    public static String getIdCardUploadUrl(String ids, String s1, String s2) {
        JSONObject pms = buildBaseParams();
        try {
            pms.put("FuncTag", 51010602);
            pms.put("token", CommonSettings.getInstance().getToken());
            // userId is added only when positive. ids, s1 and s2 go out as idPicFont, idPicBack
            // and idPicCompose.
            if (CommonSettings.getInstance().getProfileC() > 0)
                pms.put("userId", CommonSettings.getInstance().getProfileC());

            pms.put("idPicFont", ids);
            pms.put("idPicBack", s1);
            pms.put("idPicCompose", s2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(pms.toString());
    }

    public static String getIdPageUrl(int articleId, int offset) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51010608);
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("userId", CommonSettings.getInstance().getProfileC());
            // articleId fills pageIndex and offset fills countPerPage.
            params.put("pageIndex", articleId);
            params.put("countPerPage", offset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }


    /**
     * 获取实名认证 ServiceCompanyId
     */
    public static String getServiceCompanyUrl(int serviceCompanyId) {
        // serviceCompanyId is sent with the stored identity.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51010609);
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("serviceCompanyId", serviceCompanyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }


    /**
     * 验证码校验
     */
    public static String getSmsVerifyUrl(String name, String idCard, int channelCode) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 40000024);
            params.put("token", CommonSettings.getInstance().getToken());
            // name fills phoneNum, idCard fills verifyCode and channelCode fills type.
            params.put("phoneNum", name);
            params.put("verifyCode", idCard);
            params.put("type", channelCode);
            // SignUtil.signJson runs on the object after every other key is put and before sv
            // itself is added. A field added after this line would not be covered by the
            // signature.
            params.put("sv", SignUtil.signJson(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    public static String getIdNumCheckUrl(String idNum) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51010106);
            params.put("idNum", idNum);

            // Signed the same way as getSmsVerifyUrl, over the base keys, FuncTag and idNum.
            params.put("sv", SignUtil.signJson(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    public static String getDpVerifyUrl(String dp, long userId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51010107);
            params.put("userId", userId);
            params.put("dp", dp);

            // The signature covers the base keys, FuncTag, userId and dp, all put before this
            // call.
            params.put("sv", SignUtil.signJson(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    public static String getVersionCodeUrl() {
        // Same segment format as getNoticeUrl, with the same partial-segment result when the
        // channel parse fails.
        StringBuilder sv = new StringBuilder();
        try {
            sv.append("a").append("-").append(GlobalConfig.versionCode)
                    .append("_").append("c").append("-").append(Integer.valueOf(CommonSettings.getInstance().getAppChannel()))
                    .append("_").append("platform").append("-").append(2)
                    .append("_").append("v").append("-").append(CommonUtil.getVersionCode());

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();
        // The path uses M/60 and I/51090202.
        sb.append(ServerUrlEnv.HTTP_SERVER_WEB.getUrl()).append("/CDN/output/").append("M/60")
                .append("/I/").append(51090202).append("/P/").append(sv.toString())
                .append("/json.js");
        return sb.toString();
    }

    /**
     * 计费平台扫码支付充值接口
     *
     * @param money          充值金额
     * @param referrerId     推荐人Id
     * @param bestCoupondesc 优惠id
     * @param paylist_id     paylistId（支付id）
     * @param params         参数
     * @return 请求地址
     */
    public static String getPayByCodeUrl(long money, long referrerId, int bestCoupondesc, String paylist_id, String params) {
        // Same as getPayByModeUrl, except that paymentMode is fixed at 47.
        JSONObject pms = buildBaseParams();
        try {
            pms.put("FuncTag", Integer.toString(10005901));
            pms.put("userId", CommonSettings.getInstance().getProfileC());
            pms.put("token", CommonSettings.getInstance().getToken());
            pms.put("paymentMode", 47);
            pms.put("payMoney", money);
            //=======================参数添加===============
            if (referrerId > 0) {
                pms.put("referrerId", referrerId);
            }
            if (bestCoupondesc > 0) {
                pms.put("couponId", bestCoupondesc);
            }
            if (!TextUtils.isEmpty(paylist_id)) {
                pms.put("appId", paylist_id);
            }
            if (!TextUtils.isEmpty(params)) {
                pms.put("params", params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrlEnv.HTTP_CHARGE_API.getUrl() + encodeParams(pms.toString());
    }

    public static String getMalaPayUrl(long payMoney, String orderId) {
        // An empty or null orderId returns null at once instead of a URL.
        if (TextUtils.isEmpty(orderId)) return null;

        // Builds a raw query on a fixed base passed through ServerUrlEnv.applyServerAddress.
        // Values are not URL-encoded. userid takes getProfileC, while attach and muserid both take
        // getUserId.
        String url = ServerUrlEnv.applyServerAddress("https://www.paypartner.example/plugin.php?id=kkapi:kkpay&") +
                "price=" + payMoney +
                "&orderid=" + orderId +
                "&userid=" + CommonSettings.getInstance().getProfileC() +
                "&attach=" + CommonSettings.getInstance().getUserId() +
                "&muserid=" + CommonSettings.getInstance().getUserId();

        return url;
    }

    public static String getActorListUrl(long userId, int start, int offset) {
        // The userId argument fills actorId; start and offset are passed through unchanged.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 86010001);
            params.put("actorId", userId);
            params.put("start", start);
            params.put("offset", offset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 获得主播信息
     *
     * @return 接口地址
     */
    public static String getActorInfoUrl(long toUserId) {
        // toUserId is sent as actorId with no identity.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001113);
            params.put("actorId", toUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    /**
     * 获取key-values
     */
    public static String getKeyValueUrl(String key) {
        // Uses FuncTag 50001112 on EnvConfig's address, whereas getConfigUrl uses 50001101 on
        // HTTP_SERVER.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001112);
            params.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }

    public static String getTopicStringUrl(String topicString) {
        // topicString is sent as given, with the stored user id and token.
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51100107);
            params.put("userId", CommonSettings.getInstance().getProfileC());
            params.put("token", CommonSettings.getInstance().getToken());
            params.put("topicString", topicString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EnvConfig.getInstance().getServerAddress() + encodeParams(params.toString());
    }
}

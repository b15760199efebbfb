package com.galmeto.meshow.room.sns;

import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.struct.ContentDetail;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.ThirdPartyUser;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.struct.StreamInfo;
import com.galmeto.meshow.userreport.ReportRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * URLs of the app's server calls, in the form of kkcommon's ApiUrls: the shared fields (platform,
 * a, c, v), the FuncTag of the call, the signed-in user's userId and token, and the arguments under
 * the names the callers pass them, as URL-encoded JSON after ServerUrlEnv.HTTP_SERVER. Each FuncTag is
 * the id of the request (or the operation code of the HttpManager task) that asks for the URL; calls
 * whose code names no id go out without a FuncTag. A list source other than API gives the CDN form of
 * SnsUrlBuilder.
 */
public final class SnsUrlBuilder2 {

    private static final int NO_TAG = 0;

    private SnsUrlBuilder2() {
    }

    private static JSONObject baseParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("platform", 2);
            params.put("a", GlobalConfig.versionCode);
            params.put("c", Integer.valueOf(CommonSettings.getInstance().getAppChannel()));
            params.put("v", CommonUtil.getVersionCode());
            // The signed-in user goes with every call; a caller's own userId below replaces it.
            if (CommonSettings.getInstance().getProfileC() > 0) {
                params.put("userId", CommonSettings.getInstance().getProfileC());
                params.put("token", CommonSettings.getInstance().getToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private static String encode(String param) {
        if (!TextUtils.isEmpty(param)) {
            try {
                return URLEncoder.encode(param, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String toUrl(JSONObject params) {
        return ServerUrlEnv.HTTP_SERVER.getUrl() + encode(params.toString());
    }

    /**
     * keyValues holds name, value, name, value ...; a null value leaves its name out.
     */
    private static JSONObject params(int funcTag, Object... keyValues) {
        JSONObject params = baseParams();
        try {
            if (funcTag != NO_TAG) {
                params.put("FuncTag", funcTag);
            }
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                params.put((String) keyValues[i], jsonValue(keyValues[i + 1]));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Strings, numbers and booleans go in as they are; objects, lists and arrays go in as the JSON
     * of their fields.
     */
    private static Object jsonValue(Object value) throws JSONException {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        return new JSONTokener(new Gson().toJson(value)).nextValue();
    }

    private static String build(int funcTag, Object... keyValues) {
        return toUrl(params(funcTag, keyValues));
    }

    private static String untagged(Object... keyValues) {
        return toUrl(params(NO_TAG, keyValues));
    }

    /**
     * An API source (or a call without FuncTag) gives the JSON form; CDN sources give the static
     * path of SnsUrlBuilder, whose request type is the FuncTag.
     */
    private static String source(StreamInfo.StreamSource source, int funcTag, Object... keyValues) {
        if (source == StreamInfo.StreamSource.API || funcTag == NO_TAG) {
            return build(funcTag, keyValues);
        }
        SnsUrlBuilder builder = SnsUrlBuilder.create().setRequestType(funcTag);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            builder.addParam((String) keyValues[i], keyValues[i + 1]);
        }
        return builder.build();
    }

    public static String bindPhoneUrl(String phone, String code) {
        return untagged("phone", phone, "code", code);
    }

    public static String buildUserTagUrl(String userToken) {
        return build(51010604, "userToken", userToken);
    }

    public static String deletePhotoUrl(int photoId, String photoUrl) {
        return build(10001043, "photoId", photoId, "photoUrl", photoUrl);
    }

    public static String feedbackUrl(String question, String contactWay, int code, DeviceInfo info) {
        return build(10004002, "question", question, "contactWay", contactWay, "code", code, "info", info);
    }

    public static String getAccountInfoUrl() {
        return build(10001010);
    }

    /** Used by requests with the ids 10005057, 10006060; the first one is sent. */
    public static String getAccountUrl() {
        return build(10005057);
    }

    public static String getAccountUrl(long userId) {
        return build(20031003, "userId", userId);
    }

    public static String getActivityDetailUrl(int first, int second, int third) {
        return build(50002004, "first", first, "second", second, "third", third);
    }

    public static String getActivityListUrl(int first, int second, int third) {
        return build(50002003, "first", first, "second", second, "third", third);
    }

    public static String getActorDetailUrl(long startId) {
        return build(20031003, "startId", startId);
    }

    public static String getActorListUrl(int code, int status) {
        return untagged("code", code, "status", status);
    }

    public static String getActorNewsUrl(long roomId, int offset, int count) {
        return build(20006030, "roomId", roomId, "offset", offset, "count", count);
    }

    public static String getActorRecordUrl(long userId) {
        return build(50001019, "userId", userId);
    }

    public static String getActorRelationUrl(long userId, long cursor) {
        return build(51020101, "userId", userId, "cursor", cursor);
    }

    public static String getActorRoomListUrl(int typeId, int pageNo) {
        return build(55000001, "typeId", typeId, "pageNo", pageNo);
    }

    public static String getActorTypeListUrl(long userId) {
        return build(51060105, "userId", userId);
    }

    public static String getActorTypeUrl(long startId, int status) {
        return build(20031004, "startId", startId, "status", status);
    }

    public static String getAddressUrl(int type, String name, int page, int count) {
        return build(20006024, "type", type, "name", name, "page", page, "count", count);
    }

    public static String getAnchorInfoUrl(long anchorId) {
        return build(20006026, "anchorId", anchorId);
    }

    public static String getAnchorListUrl(long startId, int status) {
        return build(10007001, "startId", startId, "status", status);
    }

    public static String getAnchorStatusUrl(long anchorId) {
        return build(20006027, "anchorId", anchorId);
    }

    public static String getAppConfigUrl() {
        return build(10002074);
    }

    public static String getApplyActorUrl() {
        return untagged();
    }

    public static String getApplyRoomUrl(long roomId) {
        return build(20020055, "roomId", roomId);
    }

    public static String getAreaListUrl(long typeId, int index, int subType, int flag) {
        return build(10002037, "typeId", typeId, "index", index, "subType", subType, "flag", flag);
    }

    public static String getAuctionUrl(long userId, long orderId) {
        return build(51060502, "userId", userId, "orderId", orderId);
    }

    public static String getBadgeUrl(long userId) {
        return build(51060209, "userId", userId);
    }

    public static String getBagUrl() {
        return build(20000007);
    }

    public static String getBankCardUrl(String userToken) {
        return build(51010605, "userToken", userToken);
    }

    public static String getBankListUrl() {
        return build(51010603);
    }

    public static String getBankUrl() {
        return build(51010601);
    }

    public static String getBannerUrlWithLocation(int type, int sortType) {
        return build(50002002, "type", type, "sortType", sortType);
    }

    public static String getBatchActorUrl(int type, ArrayList<String> idList) {
        return build(50001105, "type", type, "idList", idList);
    }

    public static String getBindAccountUrl(String openId, int account) {
        return build(413, "openId", openId, "account", account);
    }

    public static String getBlacklistUrl(long userId) {
        return build(50001106, "userId", userId);
    }

    public static String getCashUrl() {
        return build(51010401);
    }

    public static String getCataCdnUrl(int code) {
        return untagged("code", code);
    }

    public static String getCataListUrl(int loaId, int pageIndex, int tagId, StreamInfo.StreamSource payload, boolean refresh) {
        return source(payload, NO_TAG, "loaId", loaId, "pageIndex", pageIndex, "tagId", tagId, "refresh", refresh);
    }

    public static String getCatalogUrl(int mode, int count, int offset, StreamInfo.StreamSource place) {
        return source(place, 55000003, "mode", mode, "count", count, "offset", offset);
    }

    public static String getCatchDetailUrl(long userId) {
        return build(51060203, "userId", userId);
    }

    public static String getCatchListUrl() {
        return build(51060205);
    }

    public static String getCatchPageUrl(int first, int second) {
        return build(51060206, "first", first, "second", second);
    }

    public static String getCatchRecordPageUrl(int first, int second) {
        return build(51060207, "first", first, "second", second);
    }

    public static String getCatchRecordUrl(long userId, long roomId) {
        return build(51060214, "userId", userId, "roomId", roomId);
    }

    public static String getCatchRoomUrl(long userId) {
        return build(51060204, "userId", userId);
    }

    public static String getCatchSignUrl(long userId) {
        return build(51060202, "userId", userId);
    }

    public static String getCategoryListUrl() {
        return build(51070201);
    }

    public static String getCertifyUrl() {
        return untagged();
    }

    public static String getChannelListUrl() {
        return build(51100108);
    }

    /** Used by requests with the ids 10001025, 10005903; the first one is sent. */
    public static String getChargeUrl(int memPayType, long money, int payChannel, int userId) {
        return build(10001025, "memPayType", memPayType, "money", money, "payChannel", payChannel, "userId", userId);
    }

    public static String getChargeV2Url(int memPayType, long money, int payChannel, String number, String spid, String spvalue, String note, int userId, String randomNo, String signature) {
        return build(20000009, "memPayType", memPayType, "money", money, "payChannel", payChannel, "number", number, "spid", spid, "spvalue", spvalue, "note", note, "userId", userId, "randomNo", randomNo, "signature", signature);
    }

    public static String getCityCdnUrl(int type) {
        return build(50001003, "type", type);
    }

    public static String getCompletedTasksUrl() {
        return untagged();
    }

    /** Used by requests with the ids 50001110, 51060213; the first one is sent. */
    public static String getConfigUrl() {
        return build(50001110);
    }

    public static String getContactUrl(long userId, String city, String district, String street) {
        return build(51060208, "userId", userId, "city", city, "district", district, "street", street);
    }

    public static String getCountUrl(long userId) {
        return build(51010501, "userId", userId);
    }

    public static String getDateRankUrl(int areaId, int type) {
        return build(10002036, "areaId", areaId, "type", type);
    }

    public static String getDeleteMessageUrl(int id, long type, int messageId) {
        return untagged("id", id, "type", type, "messageId", messageId);
    }

    public static String getDeviceInfoUrl(DeviceInfo deviceInfo) {
        return untagged("deviceInfo", deviceInfo);
    }

    public static String getDistributeUrl(long roomId, long productId, int sortType, long timestamp) {
        return build(51060513, "roomId", roomId, "productId", productId, "sortType", sortType, "timestamp", timestamp);
    }

    public static String getFacePackPayUrl(long emoId, int payType) {
        return build(10001005, "emoId", emoId, "payType", payType);
    }

    public static String getFamilyInfoUrl(int code) {
        return build(10008002, "code", code);
    }

    public static String getFamilyJoinUrl(long userId) {
        return build(51060107, "userId", userId);
    }

    /** The join (HttpManager's task 10008005): the family as the quit and the medal name it; the signed-in user stays. */
    public static String getFamilyJoinUrl(int leaderAppId) {
        return build(51060107, "leaderAppId", leaderAppId);
    }

    public static String getFamilyLeaveUrl(int leaderAppId) {
        return build(10008007, "leaderAppId", leaderAppId);
    }

    public static String getFamilyListUrl(int code, int status) {
        return build(10008001, "code", code, "status", status);
    }

    public static String getFamilyMedalUrl(int leaderAppId, int payType, long familyId) {
        return build(10008021, "leaderAppId", leaderAppId, "payType", payType, "familyId", familyId);
    }

    public static String getFamilyRankUrl(int familyId, int rankType, int channel) {
        return build(10008003, "familyId", familyId, "rankType", rankType, "channel", channel);
    }

    public static String getFamilyUserUrl(long startId, int code) {
        return untagged("startId", startId, "code", code);
    }

    public static String getFansListUrl(long userId) {
        return build(20006029, "userId", userId);
    }

    public static String getFollowCountUrl(int value) {
        return build(10002003, "value", value);
    }

    /** Used by requests with the ids 20006028, 51060210; the first one is sent. */
    public static String getFollowUrl(long userId) {
        return build(20006028, "userId", userId);
    }

    public static String getGameTicketUrl(String keyword, String userToken) {
        return build(86000053, "keyword", keyword, "userToken", userToken);
    }

    public static String getGameTypeUrl() {
        return untagged();
    }

    public static String getGiftListUrl(int type, int page, int count) {
        return build(51050403, "type", type, "page", page, "count", count);
    }

    public static String getGoodsPublishUrl(ContentDetail info) {
        return build(51060101, "info", info);
    }

    public static String getGtClientBindUrl() {
        return build(20000006);
    }

    public static String getGtClientBindUrl(String tag) {
        return untagged("tag", tag);
    }

    public static String getGuardActionUrl(long carId, int code) {
        return untagged("carId", carId, "code", code);
    }

    public static String getHashedStringUrl(String value, int length, int mode) {
        return build(10001022, "value", value, "length", length, "mode", mode);
    }

    public static String getHeaderUrl() {
        return build(50001029);
    }

    public static String getHomeBannerUrl(boolean enabled) {
        return build(55000006, "enabled", enabled);
    }

    public static String getHotCdnUrl() {
        return untagged();
    }

    public static String getHotRoomListUrl(int code, int status, int startId, StreamInfo.StreamSource source) {
        return source(source, NO_TAG, "code", code, "status", status, "startId", startId);
    }

    public static String getIdTicketUrl(long startId) {
        return untagged("startId", startId);
    }

    public static String getIntKeyUrl(int index) {
        return build(51100105, "index", index);
    }

    public static String getIntPairUrl(int third, int fourth, int first, int second) {
        return build(20010302, "third", third, "fourth", fourth, "first", first, "second", second);
    }

    public static String getLevelUrl(int type, int page, int count) {
        return build(51070202, "type", type, "page", page, "count", count);
    }

    public static String getListUrl() {
        return build(20006020);
    }

    public static String getLiveRoomApplyUrl() {
        return untagged();
    }

    public static String getLoginUrl(String openId, String account, String password, int loginType, boolean auto, String isbind) {
        return untagged("openId", openId, "account", account, "password", password, "loginType", loginType, "auto", auto, "isbind", isbind);
    }

    public static String getLongKeyUrl(long targetId) {
        return build(20006006, "targetId", targetId);
    }

    public static String getLongResultUrl(long userId) {
        return build(51060212, "userId", userId);
    }

    public static String getLuckIdUrl(long userId) {
        return build(10005052, "userId", userId);
    }

    public static String getLuckyDrawUrl(long roomId, int type) {
        return build(10005046, "roomId", roomId, "type", type);
    }

    public static String getMalaLoginUrl(String account, String password) {
        return untagged("account", account, "password", password);
    }

    public static String getMalaMobileUrl(String fallbackPhoneNum, String code, String openId, String platform, String nickName, String unionId) {
        return untagged("fallbackPhoneNum", fallbackPhoneNum, "code", code, "openId", openId, "platform", platform, "nickName", nickName, "unionId", unionId);
    }

    public static String getMalaOtherLoginUrl(String openId, String nickName, String platform) {
        return untagged("openId", openId, "nickName", nickName, "platform", platform);
    }

    public static String getMalaSendUrl(String fallbackPhoneNum) {
        return untagged("fallbackPhoneNum", fallbackPhoneNum);
    }

    public static String getMedalWearUrl(long roomId) {
        return build(10005065, "roomId", roomId);
    }

    public static String getMessageDetailUrl(long messageType, long ownerId, int pageSize, int pageIndex, Long startId, Long endId) {
        return untagged("messageType", messageType, "ownerId", ownerId, "pageSize", pageSize, "pageIndex", pageIndex, "startId", startId, "endId", endId);
    }

    public static String getMessageListUrl(int type, boolean withExtra) {
        return build(50002002, "type", type, "withExtra", withExtra);
    }

    public static String getMessageListUrl(long type, int pageIndex, int pageSize, int ownerId) {
        return untagged("type", type, "pageIndex", pageIndex, "pageSize", pageSize, "ownerId", ownerId);
    }

    public static String getMoreUrl(int code) {
        return untagged("code", code);
    }

    public static String getMultiParamUrl(String name, long id, String refundReason, String extra) {
        return build(51060507, "name", name, "id", id, "refundReason", refundReason, "extra", extra);
    }

    public static String getMusicUrl(long userId) {
        return build(51060303, "userId", userId);
    }

    public static String getMyFansUrl(int operation, long startId, int status) {
        return untagged("operation", operation, "startId", startId, "status", status);
    }

    public static String getMyPostersUrl() {
        return untagged();
    }

    public static String getMyPropsUrl(long startId) {
        return getUserRoomUrl(startId);
    }

    public static String getNearbyUrl() {
        return build(20010013);
    }

    public static String getNewUserTaskUrl(int roomId) {
        return build(52050302, "roomId", roomId);
    }

    public static String getNewsCommentUrl(long ownerId, long roomId, String text) {
        return build(20006005, "ownerId", ownerId, "roomId", roomId, "text", text);
    }

    public static String getNewsCountUrl() {
        return build(50006105);
    }

    public static String getNewsIdsUrl(String sessionKey) {
        return build(20006025, "sessionKey", sessionKey);
    }

    public static String getNewsListUrl(long roomId, int offset, int count) {
        return build(20006007, "roomId", roomId, "offset", offset, "count", count);
    }

    public static String getNewsMessageUrl(int type, int pageNo, int pageSize, long startTime, long endTime) {
        return build(50006104, "type", type, "pageNo", pageNo, "pageSize", pageSize, "startTime", startTime, "endTime", endTime);
    }

    public static String getNewsOrderUrl(long userId, int pageNo, int pageSize) {
        return build(20006004, "userId", userId, "pageNo", pageNo, "pageSize", pageSize);
    }

    public static String getNewsReadUrl(long timestamp) {
        return build(20006012, "timestamp", timestamp);
    }

    public static String getNewsSignedUrl(long userId) {
        return build(52100104, "userId", userId);
    }

    public static String getNewsTypeUrl(int giftId) {
        return build(50006103, "giftId", giftId);
    }

    public static String getNobilityUrl() {
        return build(51010402);
    }

    public static String getOpenPlatformRegisterUrl(ThirdPartyUser uinfo) {
        return untagged("uinfo", uinfo);
    }

    public static String getOpenPlatformUrl(int account) {
        return build(415, "account", account);
    }

    public static String getOrderDetailUrl(String key) {
        return build(51060509, "key", key);
    }

    public static String getOrderListUrl(int type, int pageIndex, int pageSize, int status) {
        return build(51060504, "type", type, "pageIndex", pageIndex, "pageSize", pageSize, "status", status);
    }

    public static String getOrderUrl(String orderId) {
        return build(51060503, "orderId", orderId);
    }

    public static String getPageIndexUrl(int roomId, int index) {
        return build(51060302, "roomId", roomId, "index", index);
    }

    public static String getPageListUrl(int value) {
        return build(10003012, "value", value);
    }

    public static String getPageSizeUrl(int pageNo, int pageSize) {
        return build(51100101, "pageNo", pageNo, "pageSize", pageSize);
    }

    public static String getPartListUrl(long startIdx, int code, int status) {
        return untagged("startIdx", startIdx, "code", code, "status", status);
    }

    public static String getPayListUrl(int startIndex, int endIndex) {
        return build(20000406, "startIndex", startIndex, "endIndex", endIndex);
    }

    public static String getPayQueryUrl(String orderId, int payType) {
        return build(10005017, "orderId", orderId, "payType", payType);
    }

    public static String getPeriodCountUrl(int roomId, int kind, int page) {
        return build(10005041, "roomId", roomId, "kind", kind, "page", page);
    }

    public static String getPhoneVerifyUrl(String tag, String extra) {
        return build(10005036, "tag", tag, "extra", extra);
    }

    public static String getPlainStringUrl(String key) {
        return build(50001028, "key", key);
    }

    public static String getPraiseCommentUrl() {
        return untagged();
    }

    public static String getProductUrl(long productId) {
        return build(51060512, "productId", productId);
    }

    public static String getProfileConfigUrl() {
        return build(51050417);
    }

    public static String getProfileUrl(FeedInfo profile) {
        return build(20006002, "profile", profile);
    }

    public static String getPublishUrl(int startIdx, int count, long userId, String[] params) {
        return untagged("startIdx", startIdx, "count", count, "userId", userId, "params", params);
    }

    public static String getRankUrl() {
        return build(50001004);
    }

    public static String getReceiveListUrl() {
        return build(55010002);
    }

    public static String getReceiveUrl(int type, int start, int count) {
        return build(55010001, "type", type, "start", start, "count", count);
    }

    /** Used by requests with the ids 10005028, 10005062; the first one is sent. */
    public static String getRechargeUrl(int code, long startId, int payType, String extra, String payload) {
        return build(10005028, "code", code, "startId", startId, "payType", payType, "extra", extra, "payload", payload);
    }

    public static String getRecommendedListUrl() {
        return untagged();
    }

    public static String getRecordListUrl(long startTime, long endTime, int pageIndex) {
        return build(10005005, "startTime", startTime, "endTime", endTime, "pageIndex", pageIndex);
    }

    public static String getRecordUrl(long userId) {
        return build(10005033, "userId", userId);
    }

    public static String getReferralLoginUrl(String account, String password, long startId) {
        return untagged("account", account, "password", password, "startId", startId);
    }

    public static String getRefreshTokenUrl() {
        return build(10001015);
    }

    public static String getRegisterUrl(AbnormalLoginParam param) {
        return untagged("param", param);
    }

    public static String getReportApplyUrl(String name, String phone, String code) {
        return build(51060505, "name", name, "phone", phone, "code", code);
    }

    public static String getReportResultUrl(int offset, int count) {
        return build(20000009, "offset", offset, "count", count);
    }

    public static String getReportListUrl(int first, int second) {
        return build(20000403, "first", first, "second", second);
    }

    public static String getRoomCheckUrl(long targetId) {
        return untagged("targetId", targetId);
    }

    public static String getRoomCodeUrl(long roomId) {
        return build(10004016, "roomId", roomId);
    }

    public static String getRoomFollowUrl(long userId) {
        return build(50001032, "userId", userId);
    }

    public static String getRoomListCdnUrl(int kind, int source, int start, int count, boolean enabled) {
        return build(55000002, "kind", kind, "source", source, "start", start, "count", count, "enabled", enabled);
    }

    public static String getRoomMemberUrl(long userId, int type) {
        return build(10003013, "userId", userId, "type", type);
    }

    public static String getRoomRecordUrl(long userId) {
        return build(51060211, "userId", userId);
    }

    public static String getRoomStatusUrl(long userId) {
        return build(50001013, "userId", userId);
    }

    public static String getRoomVersionUrl(long userId, long targetId, String version) {
        return build(50001002, "userId", userId, "targetId", targetId, "version", version);
    }

    public static String getSearchTitleUrl(String topicId) {
        return build(51100109, "topicId", topicId);
    }

    public static String getSearchUserPageUrl(String name, int flag, int count) {
        return build(10002008, "name", name, "flag", flag, "count", count);
    }

    public static String getSearchUserUrl(String tag) {
        return untagged("tag", tag);
    }

    public static String getSeatTypeUrl(int roomId, int first, int second, StreamInfo.StreamSource seat, boolean enabled) {
        return source(seat, 20010302, "roomId", roomId, "first", first, "second", second, "enabled", enabled);
    }

    public static String getSeatUrl(String text, int sex, int count, StreamInfo.StreamSource seat) {
        return source(seat, 20010302, "text", text, "sex", sex, "count", count);
    }

    public static String getSendChatUrl(long roomId, String name, int index) {
        return build(20000002, "roomId", roomId, "name", name, "index", index);
    }

    public static String getServiceUrl() {
        return untagged();
    }

    public static String getSettingsUrl() {
        return build(20000402);
    }

    /** The quiz's notice (SettingsRequest, 51050413). */
    public static String getAnswerNoticeUrl() {
        return build(51050413);
    }

    public static String getShareUrl(int mode, long roomId, int type, long startTime, long endTime) {
        return build(20010021, "mode", mode, "roomId", roomId, "type", type, "startTime", startTime, "endTime", endTime);
    }

    public static String getSiteUrl() {
        return build(50002012);
    }

    public static String getSlotCdnUrl(long startId, int refreshType) {
        return untagged("startId", startId, "refreshType", refreshType);
    }

    public static String getSmsCodeUrl(String keyword, int pageSize, int type) {
        return build(10001022, "keyword", keyword, "pageSize", pageSize, "type", type);
    }

    public static String getSmsVerifyUrl(String lang, String keyword) {
        return build(10001044, "lang", lang, "keyword", keyword);
    }

    public static String getStateUpdateUrl(long userId, int type) {
        return build(10006066, "userId", userId, "type", type);
    }

    public static String getStringLongUrl(String key, long id) {
        return build(51060506, "key", key, "id", id);
    }

    public static String getStringUrl(String key) {
        return build(51060510, "key", key);
    }

    public static String getTagListUrl(int code, int status, int sortType) {
        return untagged("code", code, "status", status, "sortType", sortType);
    }

    public static String getTaskCompleteUrl(int code) {
        return untagged("code", code);
    }

    public static String getTaskMoneyUrl(int code) {
        return untagged("code", code);
    }

    public static String getTextKeyUrl(String text) {
        return build(51050418, "text", text);
    }

    /** The horn count (StringSnsRequest, 10006060; HttpManager.getHornVolumeNum): 10006060 is sent, 10005057 being the stealth's (getAccountUrl). */
    public static String getTicketUseUrl(String key) {
        return build(10006060, "key", key);
    }

    public static String getTokenCheckUrl() {
        return untagged();
    }

    public static String getTokenUrl(String token, String sessionToken, long userId, long roomId) {
        return build(86000054, "token", token, "sessionToken", sessionToken, "userId", userId, "roomId", roomId);
    }

    public static String getTopicCountUrl(int start, int count) {
        return build(20006021, "start", start, "count", count);
    }

    public static String getTopicListUrl(int rowIndex, int colIndex, int kind) {
        return build(20006022, "rowIndex", rowIndex, "colIndex", colIndex, "kind", kind);
    }

    public static String getTopicSortUrl(int roomType, long startTime, int pageNo, int pageSize) {
        return build(20006023, "roomType", roomType, "startTime", startTime, "pageNo", pageNo, "pageSize", pageSize);
    }

    public static String getTypeCountUrl() {
        return build(51060108);
    }

    public static String getTypeInfoUrl() {
        return build(51060106);
    }

    public static String getTypeListUrl(int type, int subType) {
        return build(51060104, "type", type, "subType", subType);
    }

    public static String getTypeRankUrl(int roomId, int pageNo, int pageSize) {
        return build(10002073, "roomId", roomId, "pageNo", pageNo, "pageSize", pageSize);
    }

    /** Used by requests with the ids 10003003, 10005010; the first one is sent. */
    public static String getTypedUserListUrl(int requestType, long userId, long count) {
        return build(10003003, "requestType", requestType, "userId", userId, "count", count);
    }

    public static String getUnionPayOrderUrl(int code, long startId, int type, String randomStr) {
        return untagged("code", code, "startId", startId, "type", type, "randomStr", randomStr);
    }

    public static String getUpdateInfoUrl(String rid, int gender, String nickname) {
        return untagged("rid", rid, "gender", gender, "nickname", nickname);
    }

    public static String getUpdateUserInfoUrl(UserInfo2 userInfo) {
        return build(10005002, "nickname", userInfo.getNickname(), "gender", userInfo.getGender(),
                "cityId", userInfo.getLevel(), "signature", userInfo.getSignature());
    }

    public static String getUserAssetsV2Url() {
        return build(10005072);
    }

    public static String getUserCountUrl(long targetId) {
        return build(20006019, "targetId", targetId);
    }

    public static String getUserDetailUrl(long userId, int type) {
        return build(10005025, "userId", userId, "type", type);
    }

    public static String getUserFamilyUrl() {
        return build(10008006);
    }

    public static String getUserInfoByIdUrl(long id) {
        return build(10005001, "id", id);
    }

    public static String getUserInfoForNodeUrl() {
        return build(10005044);
    }

    public static String getUserInfoUrl(long userId) {
        return build(20006003, "userId", userId);
    }

    public static String getUserInfoV2Url(long userId) {
        return build(10004017, "userId", userId);
    }

    public static String getUserInfosUrl(String keyword) {
        return build(10002033, "keyword", keyword);
    }

    public static String getUserLevelUrl(long userId) {
        return build(80001001, "userId", userId);
    }

    public static String getUserPropUrl() {
        return build(10005030);
    }

    public static String getUserRoomUrl(long userId) {
        return build(10005019, "userId", userId);
    }

    public static String getUserSecureUrl(long userId) {
        return build(10005037, "userId", userId);
    }

    public static String getUserStatusUrl(long userId) {
        return build(10005064, "userId", userId);
    }

    public static String getVerifyPhoneUrl(String tag, String extra) {
        return build(10001009, "tag", tag, "extra", extra);
    }

    public static String getVersionCheckUrl(int code, String tag, int status) {
        return untagged("code", code, "tag", tag, "status", status);
    }

    public static String getWalletUrl(long userId) {
        return build(51010101, "userId", userId);
    }

    public static String getWeiboNameUrl(String weibo) {
        return build(409, "weibo", weibo);
    }

    public static String getWithdrawRecordUrl() {
        return build(51010606);
    }

    public static String getWithdrawSignUrl(int amount) {
        return build(51010607, "amount", amount);
    }

    public static String guardInfosUrl() {
        return build(20031001);
    }

    public static String liveRoomUrl(String tag, int code, int status) {
        return untagged("tag", tag, "code", code, "status", status);
    }

    public static String mobileGuestUserUrl() {
        return untagged();
    }

    public static String purchaseGuardUrl(long startId, long code, int status) {
        return build(20031002, "startId", startId, "code", code, "status", status);
    }

    public static String rankListExUrl(int rankType, int type) {
        return untagged("rankType", rankType, "type", type);
    }

    public static String rankListUrl(int rankType, int type) {
        return untagged("rankType", rankType, "type", type);
    }

    public static String reportUrl(ReportRequest request) {
        return build(40000012, "request", request);
    }

    public static String resetPasswordUrl(String newPsw, String cur) {
        return build(10005027, "newPsw", newPsw, "cur", cur);
    }

    public static String sendSmsUrl(String phone, int code, int flag) {
        return untagged("phone", phone, "code", code, "flag", flag);
    }

    public static String setPasswordUrl(String newPsw) {
        return build(20000008, "newPsw", newPsw);
    }

    public static String userDynamicByIdUrl(long startId, int status, String tag, String extra) {
        return untagged("startId", startId, "status", status, "tag", tag, "extra", extra);
    }

    public static String userDynamicUrl(int startId, long id, int type, int count, int flag) {
        return untagged("startId", startId, "id", id, "type", type, "count", count, "flag", flag);
    }

    public static String verifyCodeUrl(String phone, String code) {
        return untagged("phone", phone, "code", code);
    }

    public static String verifyRegisterCodeUrl(String phone, String code) {
        return build(40000010, "phone", phone, "code", code);
    }
}

package com.galmeto.kkcommon.util;

import android.content.Context;

import com.galmeto.statistics.StatService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the app's statistic events (a page id and an action id, with an optional remark) into
 * {@link StatService}. A remark is a JSON object built from the values the callers hand in.
 */
public class StatRemark {

    /** The page last recorded through {@link #insertPage}. */
    private static String currentPage;

    /** Builds a remark from key/value pairs; a trailing key without value is left out. */
    private static String remark(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            try {
                o.put(String.valueOf(keyValues[i]), keyValues[i + 1] == null ? "" : keyValues[i + 1]);
            } catch (JSONException ignored) {
            }
        }
        return o.toString();
    }

    private static void event(String page, String action, String remark) {
        StatService.getInstance().trackEvent(page, action, remark);
    }

    private static void roomEvent(String page, String action, long roomId, String remark) {
        StatService.getInstance().trackEventWithRemark(page, action, String.valueOf(roomId), remark);
    }

    /** The given page id, or the page last recorded when it is null. */
    public static String getPageName(String page) {
        return page != null ? page : currentPage;
    }

    public static void insertPage(String page, String action) {
        currentPage = page;
        StatService.getInstance().trackPage(page, action);
    }

    public static void insertPage(Context context, String page, String action) {
        insertPage(page, action);
    }

    public static void insertEvent(String page, String action) {
        insertPage(page, action);
    }

    public static void insertPageEvent(Context context, String page, String action) {
        insertPage(page, action);
    }

    public static void onEvent(String page, String action) {
        insertPage(page, action);
    }

    public static void onEvent(Context context, String page, String action) {
        insertPage(page, action);
    }

    public static void record(Context context, String page, String action) {
        insertPage(page, action);
    }

    public static void report(String page, String action) {
        insertPage(page, action);
    }

    public static void report(Context context, String page, String action) {
        insertPage(page, action);
    }

    /** An event with a remark made of key/value pairs. */
    public static void report(String page, String action, String... keyValues) {
        event(page, action, remark((Object[]) keyValues));
    }

    public static void insertRemarkArgs(String page, String action, String... keyValues) {
        event(page, action, remark((Object[]) keyValues));
    }

    public static void onClickRemark(String page, String action, String... keyValues) {
        event(page, action, remark((Object[]) keyValues));
    }

    /** A page shown or left: first tells a first showing, last a final one. */
    public static void insertPageState(Context context, String page, String action, boolean first, boolean last) {
        currentPage = page;
        event(page, action, remark("first", first, "last", last));
    }

    public static void onEventWithValue(Context context, String page, String action, long value) {
        event(page, action, remark("value", value));
    }

    public static void onEventWithParam(String page, String action, String param) {
        event(page, action, remark("param", param));
    }

    public static void reportWithId(Context context, String page, String action, long id) {
        event(page, action, remark("id", id));
    }

    public static void insertProfileRemark(Context context, String page, String action, long userId) {
        event(page, action, remark("userId", userId));
    }

    public static void insertFamilyRemark(Context context, String page, String action, long familyId) {
        event(page, action, remark("familyId", familyId));
    }

    public static void insertDynamicRemark(Context context, String page, String action, long newsId) {
        event(page, action, remark("newsId", newsId));
    }

    public static void insertDynamicCommentRemark(Context context, String page, String action, long id,
                                                  String text, String extra) {
        event(page, action, remark("id", id, "text", text, "extra", extra));
    }

    public static void insertDynamicCommentRemark(Context context, String page, String action, long id, String text) {
        insertDynamicCommentRemark(context, page, action, id, text, null);
    }

    public static void insertTopicRemark(Context context, String page, String action, long topicId,
                                         String title, String extra) {
        event(page, action, remark("topicId", topicId, "title", title, "extra", extra));
    }

    public static void insertActivityRemark(Context context, String page, String action, Object tag, String url) {
        event(page, action, remark("tag", tag, "url", url));
    }

    public static void insertPlatformRemark(Context context, String page, String action, int platform) {
        event(page, action, remark("platform", platform));
    }

    public static void insertKeyRemark(String page, String action, String key) {
        event(page, action, remark("key", key));
    }

    public static void insertLoginNameRemark(String page, String action, String name) {
        event(page, action, remark("name", name));
    }

    public static void insertLoginPhoneRemark(String page, String action, String phone) {
        event(page, action, remark("phone", phone));
    }

    public static void insertImDetailRemark(String page, String action, String peer) {
        event(page, action, remark("peer", peer));
    }

    public static void insertGpsRemark(String page, String action, double latitude, double longitude) {
        event(page, action, remark("latitude", latitude, "longitude", longitude));
    }

    public static void insertRechargeRemark(Context context, String page, String action, String orderId) {
        event(page, action, remark("orderId", orderId));
    }

    public static void insertRechargeMoneyRemark(Context context, String page, String action, int amount) {
        event(page, action, remark("amount", amount));
    }

    public static void insertRoomPage(String page, String action, long roomId, String extra) {
        roomEvent(page, action, roomId, extra == null ? null : remark("extra", extra));
    }

    public static void insertRoom2Remark(Context context, String page, String action, long roomId,
                                         String from, String extra) {
        roomEvent(page, action, roomId, remark("from", from, "extra", extra));
    }

    public static void insertVrActionRemark(Context context, String page, String action, long roomId) {
        roomEvent(page, action, roomId, null);
    }

    public static void insertVrGiftRemark(Context context, String page, String action, long roomId, int giftId) {
        roomEvent(page, action, roomId, remark("giftId", giftId));
    }

    /** How long the room took to open: until the video and until the socket were ready. */
    public static void insertRoomOpenRemark(Context context, long roomId, long videoReadyTime,
                                            long socketConnectTime, int fromType) {
        roomEvent("300", "99", roomId, remark("video", videoReadyTime, "socket", socketConnectTime,
                "fromType", fromType));
    }

    /** Beauty settings of the push room: smoothing, whitening, face thinning and eye size. */
    public static void insertRemark40301(int value) {
        event("403", "40301", remark("value", value));
    }

    public static void insertRemark40302(int value) {
        event("403", "40302", remark("value", value));
    }

    public static void insertRemark40303(int value) {
        event("403", "40303", remark("value", value));
    }

    public static void insertRemark40304(int value) {
        event("403", "40304", remark("value", value));
    }

    /** A dynamic emoticon chosen in the push room (null for none). */
    public static void insertRemark407(String name) {
        event("4", "407", remark("name", name));
    }

    /** A sticker chosen in the push room, by its position and animation id. */
    public static void insertRemark408(int position, int animationId) {
        event("4", "408", remark("position", position, "animationId", animationId));
    }

    /** A login: the statistics are from now on counted for this user. */
    public static void reportUserLogin(long userId, boolean automatic) {
        StatService.getInstance().setUserId(userId);
        StatService.getInstance().setActiveFlag(automatic ? 0 : 1);
    }
}

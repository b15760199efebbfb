/*
 * Builds the JSON text of every request the client sends to the room server. Each static method
 * returns the toString() of a freshly built JSONObject whose numeric MsgTag selects the request
 * kind, followed by that request's own fields. Many requests also carry platform 2 and
 * GlobalConfig.port under softVersion. enterRoom and requestConnect read the login id and token
 * from the CommonSettings singleton, and enterRoom also pulls visitor and source data from
 * ConfigMap and SourceTracker. No state is kept between calls, so the methods can be called in any
 * order. When a put throws, the exception is printed and the partly built object is still
 * returned.
 */
package com.galmeto.kkcommon.net.message;

import android.text.TextUtils;

import com.galmeto.kkcommon.ChatKeys;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cache.ConfigMap;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.struct.Point2;
import com.galmeto.kkcommon.struct.SimpleStat;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.Md5Util2;
import com.galmeto.kkcommon.util.SourceTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static builders and no fields. Every result is compact JSON text from
 * JSONObject.toString(), with the key order left to JSONObject, so callers must not depend on the
 * order of keys.
 */
public class MessageJson {

    /**
     * 以下列出所有向房间服务器发送消息的jo
     */
    public static String enterRoom(long actorId, int loginRoomSource) {
        // A new object per call means nothing carries over between requests. Any field that is not
        // put here is simply absent from the JSON the server receives.
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010201); // 入房间
            jo.put("roomId", actorId);
            jo.put("roomSource", loginRoomSource);
            jo.put("platform", 2);
            // userId and token are sent together, and only when a token exists. With a null token
            // the server gets neither key, so the enter request goes out with no login
            // credentials.
            if (CommonSettings.getInstance().getToken() != null) {
                jo.put("userId", CommonSettings.getInstance().getProfileC());
                jo.put("token", CommonSettings.getInstance().getToken()); // appToken
            }
            // When login is required and the profile id is positive, the same id is also sent as
            // guestId. A null or empty visitor name from ConfigMap leaves nickname out rather than
            // sending an empty string. Both this block and the token block can apply at once;
            // userId and guestId then carry the same value.
            if (CommonSettings.getInstance().isLoginRequired() && CommonSettings.getInstance().getProfileC() > 0) {
                jo.put("guestId", CommonSettings.getInstance().getProfileC()); // 游客id
                String guestName = ConfigMap.getInstance().getValue(ChatKeys.VisitorKeys.VISITOR_NAME);
                if (!TextUtils.isEmpty(guestName)) //游客昵称
                    jo.put("nickname", guestName);
            }
            // appId takes GlobalConfig.versionCode and softVersion takes GlobalConfig.port,
            // matching the softVersion used by the other builders. The numeric client version from
            // CommonUtil goes separately under V.
            jo.put("appId", GlobalConfig.versionCode);
            jo.put("softVersion", GlobalConfig.port);
            jo.put("container", 1); // 容器id 0-微信, 1:安卓, 2:IOS, 3:web
            // enterFrom is always put. from is only put when SourceTracker reports a positive
            // value, so zero or a negative value leaves the key absent.
            jo.put("enterFrom", SourceTracker.getInstance().getEnterFrom());//入口
            if (SourceTracker.getInstance().getFrom() > 0)
                jo.put("from", SourceTracker.getInstance().getFrom());//查看源

            jo.put("c", CommonSettings.getInstance().getAppChannel());

            jo.put("V", CommonUtil.getVersionCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 发送聊天消息
     */
    public static String sendChatMessage(int chatType, long dstUserId, String chatMsg, int emotion, int messageId) {
        // Delegates with a null replacement map, so the resulting JSON has no replaceList key.
        return sendChatMessageWithReplacements(chatType, dstUserId, chatMsg, emotion, messageId, null);
    }

    public static String sendChatMessageWithReplacements(int chatType, long dstUserId, String chatMsg, int emotion, int messageId,
                                                         HashMap<String, Long> replacements) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010209);
            jo.put("chatType", chatType); // 0-公聊，1-私聊
            jo.put("dUserId", dstUserId); // 接收消息用户id （私聊）
            jo.put("contentType", 1); // 消息类型，0-图片，1-文字
            // chatMsg goes in unchanged. A null message makes JSONObject drop the content key
            // instead of storing a null value.
            jo.put("content", chatMsg);

            jo.put("svipEmotion", emotion);
            jo.put("id", messageId);
            jo.put("platform", 2);
            jo.put("softVersion", GlobalConfig.port);
            // replaceList is only added for a non-null, non-empty map. Each entry becomes a
            // two-element array of the key and the Long value turned into a string; for example, a
            // map of "x" to 42 yields [["x","42"]]. A null value becomes the string "null".
            // HashMap iteration order is unspecified, so the pairs do not follow the order in
            // which entries were added.
            if (replacements != null && replacements.size() > 0) {
                JSONArray array = new JSONArray();
                JSONArray replace;
                List<String> list;
                for (String key : replacements.keySet()) {
                    list = new ArrayList<>();
                    String val = "" + replacements.get(key);
                    list.add(key);
                    list.add(val);
                    replace = new JSONArray(list);
                    array.put(replace);
                }
                jo.put("replaceList", array);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 客户端请求app版本
     */
    public static String requestVersion() {
        // Only the tag and softVersion are sent here. There is no platform field, unlike
        // requestAppStatus.
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010409); // CLIENT_REQUEST_VERSION
            jo.put("softVersion", GlobalConfig.port);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 获取平台列表
     */
    public static String requestSessionInfo() {
        // Carries the tag alone, with no parameters.
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010438); // CLIENT_REQUEST_SESSION_INFO
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    //获取头像配置

    public static String requestIconConfig() {
        JSONObject jo = new JSONObject();
        try {
            // icon is fixed at 20. The method takes no argument that could change it.
            jo.put("MsgTag", 10010804);
            jo.put("icon", 20);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }


    /**
     * 客户端请求app启动页
     */
    public static String requestAppStatus() {
        JSONObject jo = new JSONObject();
        try {
            // The request is made up of the tag, platform 2 and softVersion.
            jo.put("MsgTag", 10010266); // CLIENT_REQUEST_APP_STATUS_SOFT
            jo.put("platform", 2);
            jo.put("softVersion", GlobalConfig.port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 向服务器请求房间列表
     */
    public static String requestRoomListByRange(int begin, int count) {
        JSONObject jo = new JSONObject();
        try {
            // begin goes under startIndex and count goes under endIndex, both unchanged. A call
            // with 0 and 20 therefore sends startIndex 0 and endIndex 20. No range check is done
            // here.
            jo.put("MsgTag", 10010206); // CLIENT_REQUEST_ROOMLISTBYRANGE
            jo.put("platform", 2);
            jo.put("startIndex", begin);
            jo.put("endIndex", count); // 每次请求的总个数
            jo.put("softVersion", GlobalConfig.port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 向服务器请求房间列表
     */
    public static String requestHotRoomsByRange(int begin, int count) {
        JSONObject jo = new JSONObject();
        try {
            // Uses the same field layout as requestRoomListByRange and differs only by tag. If the
            // paging fields change, both builders must change together.
            jo.put("MsgTag", 10010212); // CLIENT_REQUEST_HOTROOMBYRANGE
            jo.put("platform", 2);
            jo.put("startIndex", begin);
            jo.put("endIndex", count); // 每次请求的总个数
            jo.put("softVersion", GlobalConfig.port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 获取平台配置
     */
    public static String requestPlatformConfig() {
        JSONObject jo = new JSONObject();
        try {
            // Carries the tag, platform and softVersion only.
            jo.put("MsgTag", 10010233); // CLIENT_REQUEST_CONFIG_SOFT
            jo.put("platform", 2);// 平台
            jo.put("softVersion", GlobalConfig.port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 赠送礼物
     */
    public static String sendGift(int iGiftId, long dUserId, int amount, boolean useStoreHouse, int moneyType) {
        // Delegates with hitAgain false and artistId 0. Plain gift sends therefore always carry
        // artistId 0 and never carry hitAgain.
        return sendGiftWithOptions(iGiftId, dUserId, amount, useStoreHouse, false, 0, moneyType);
    }

    public static String sendGiftWithOptions(int iGiftId, long dUserId, int amount, boolean useStoreHouse, boolean hitAgain,
                                             long artistId, int moneyType) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010208); // CLIENT_REQUEST_SENT_GIFT
            jo.put("giftId", iGiftId);
            jo.put("dUserId", dUserId); // 接收用户
            jo.put("artistId", artistId);
            jo.put("moneyType", moneyType);
            // hitAgain is only present, as 1, when the flag is true. False leaves the key out
            // rather than sending 0.
            if (hitAgain)
                jo.put("hitAgain", 1);
            // The amount goes under exactly one of two keys: storeHouseCount when the gift comes
            // from the store house, giftCount otherwise. For example, amount 5 with useStoreHouse
            // true sends storeHouseCount 5 and no giftCount.
            if (useStoreHouse)
                jo.put("storeHouseCount", amount);
            else
                jo.put("giftCount", amount);
            jo.put("platform", 2);
            jo.put("softVersion", GlobalConfig.port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 获取礼物详情
     */
    public static String requestGiftDetail(int giftId) {
        JSONObject jo = new JSONObject();
        try {
            // A single gift id goes under giftId. requestGiftsByIds asks for several ids under its
            // own tag.
            jo.put("MsgTag", 10010386);
            jo.put("giftId", giftId); // 礼物Id
            jo.put("platform", 2);
            jo.put("softVersion", GlobalConfig.port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 根据ID获取礼物详情
     */
    public static String requestGiftsByIds(ArrayList<Integer> giftIds) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010388);
            // giftIds is only put for a non-empty list. A null or empty list sends the request
            // without the key. The list is wrapped by JSONArray's collection constructor, which
            // keeps the Integer order.
            if (giftIds != null && giftIds.size() > 0)
                jo.put("giftIds", new JSONArray(giftIds));
            jo.put("platform", 2);
            jo.put("softVersion", GlobalConfig.port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();

    }

    /**
     * 请求个人信息
     */
    public static String requestUserInfo(long userId) {
        JSONObject jo = new JSONObject();
        try {
            // Shares its tag with requestUserInfoWithInterval. Only the presence of the interval
            // key tells the two apart.
            jo.put("MsgTag", 10010223);
            jo.put("userId", userId); // 用户Id
            jo.put("platform", 2);
            jo.put("softVersion", GlobalConfig.port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 获取等级及身价（离自己那块最近的参数）
     */
    public static String requestUserInfoWithInterval(long dUserId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010223);
            jo.put("userId", dUserId); // 用户Id
            // interval is fixed at 1, and it is the only difference from requestUserInfo.
            jo.put("interval", 1);
            jo.put("platform", 2);
            jo.put("softVersion", GlobalConfig.port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 获取用户状态
     */
    public static String requestUserState(long dUserId) {
        JSONObject jo = new JSONObject();
        try {
            // The user id goes under userId, next to the usual platform and softVersion.
            jo.put("MsgTag", 10010224);
            jo.put("userId", dUserId);
            jo.put("platform", 2);
            jo.put("softVersion", GlobalConfig.port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Builds a room info request. The room id goes under the short key i and from goes under c,
     * each only when positive, so passing 0 for either leaves that key out.
     */
    public static String requestRoomInfo(long roomId, int from) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010264);
            jo.put("platform", 2);
            jo.put("softVersion", GlobalConfig.port);
            if (roomId > 0) {
                jo.put("i", roomId);
            }
            if (from > 0) {
                jo.put("c", from);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 开始直播
     */
    public static String startLive(int roomMode, int screenType, int iRoomSource) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("screenType", screenType);
            jo.put("MsgTag", 10010210);
            jo.put("liveType", 2); // 直播类型 1:视频直播 2:手机直播
            jo.put("roomMode", roomMode); // 直播间模式
            // 0：默认，①服务器开  ②用户未点击退出  确保开始直播 可启用此字段
            // 1: 强制关闭已经开启的直播间
            jo.put("forceClean", 1);
            // isRequest is fixed at 1. Unlike most builders here, this one sends no platform
            // field.
            jo.put("isRequest", 1);

            jo.put("roomSource", iRoomSource);
            jo.put("softVersion", GlobalConfig.port);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the finished JSON before returning it. toString runs twice, once for the log and
        // once for the return value, and both produce the same text because nothing changes in
        // between.
        DebugLog.info("TEST", "startLive ----- jo = " + jo.toString());
        return jo.toString();
    }

    /**
     * 停止直播
     */
    public static String requestStopLive() {
        JSONObject jo = new JSONObject();
        try {
            // Sends liveType 2 to match the liveType that startLive sends.
            jo.put("MsgTag", 10010211);
            jo.put("liveType", 2); // 直播类型 1:视频直播 2:手机直播
            jo.put("platform", 2);
            jo.put("softVersion", GlobalConfig.port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 点击关注开播人
     */
    public static String requestFollowState(boolean bFollow) {
        JSONObject jo = new JSONObject();
        try {
            // The boolean only selects between two tags. No user or room id is put, so both
            // variants carry just the tag, platform and softVersion.
            if (bFollow)
                jo.put("MsgTag", 10010312);
            else
                jo.put("MsgTag", 10010313);
            jo.put("platform", 2);
            jo.put("softVersion", GlobalConfig.port);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 请求系统公告
     */
    public static String requestSystemNotice() {
        JSONObject jo = new JSONObject();
        try {
            // Tag, platform and softVersion only.
            jo.put("MsgTag", 10010252);
            jo.put("platform", 2);
            jo.put("softVersion", GlobalConfig.port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 请求BannerList
     */
    public static String requestBannerList() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010253);
            jo.put("platform", 2);
            jo.put("softVersion", GlobalConfig.port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 请求排行榜
     */
    public static String requestRankList() {
        JSONObject jo = new JSONObject();
        try {
            // Uses the same three-field layout as the system notice and banner list requests.
            jo.put("MsgTag", 10010258);
            jo.put("platform", 2);
            jo.put("softVersion", GlobalConfig.port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 请求本场明星榜; the list comes back under the same tag, 10010814.
     */
    public static String getStarRankRequest() {
        JSONObject jo = new JSONObject();
        try {
            // Has the same fields as getRichRankRequest; only the tag differs.
            jo.put("MsgTag", 10010814);
            jo.put("platform", 2);
            jo.put("softVersion", GlobalConfig.port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 请求本场富豪榜; the list comes back under the same tag, 10010815.
     */
    public static String getRichRankRequest() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010815);
            jo.put("platform", 2);
            jo.put("softVersion", GlobalConfig.port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 请求关闭房间
     */
    public static String requestCloseRoom() {
        JSONObject jo = new JSONObject();
        try {
            // Tag only, with no platform or version fields.
            jo.put("MsgTag", 10010814);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 请求退出房间
     */
    public static String requestCancelRoom() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010815);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 房间在线人数
     */
    public static String requestOnlineCount() {
        JSONObject jo = new JSONObject();
        try {
            // Tag only.
            jo.put("MsgTag", 10010375);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 请求用户详细信息
     */
    public static String requestUserSummary(long userId) {
        JSONObject jo = new JSONObject();
        try {
            // The user id goes under userId, with platform and softVersion.
            jo.put("MsgTag", 10010320);
            jo.put("userId", userId);
            jo.put("platform", 2);
            jo.put("softVersion", GlobalConfig.port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 屏蔽用户
     */
    public static String requestUserBlock(long maskUserId) {
        JSONObject jo = new JSONObject();
        try {
            // The id of the user to block goes under userId. requestUserUnblock sends the same
            // shape under its own tag, without platform or softVersion.
            jo.put("MsgTag", 10010235);
            jo.put("userId", maskUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 取消屏蔽用户
     */
    public static String requestUserUnblock(long maskUserId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010234);
            jo.put("userId", maskUserId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 获取图片
     */
    public static String requestPictureList(ArrayList<SimpleStat> pictureList) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010374); // CLIENT_REQUEST_PICTURELIST

            // pics is always put, as an empty array when pictureList is null, so the server sees
            // the key in every case.
            JSONArray ja = new JSONArray();
            if (pictureList != null) {
                int size = pictureList.size();
                for (int i = 0; i < size; ++i) {
                    // Each SimpleStat maps field by field: code to pictureIndex, ratio to marginX,
                    // level to alignmentX, weight to marginY and index to alignmentY. A null
                    // element throws a NullPointerException, which the JSONException catch below
                    // does not handle, so it reaches the caller.
                    SimpleStat viewStat = pictureList.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("pictureIndex", viewStat.code);
                    jsonObject.put("marginX", viewStat.ratio);
                    jsonObject.put("alignmentX", viewStat.level);
                    jsonObject.put("marginY", viewStat.weight);
                    jsonObject.put("alignmentY", viewStat.index);
                    ja.put(jsonObject);
                }
            }
            jo.put("pics", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }


    /**
     * 重播
     */
    public static String requestGiftSend(long dUserId, int giftId) {
        JSONObject jo = new JSONObject();
        try {
            // dUserId and giftId are sent without platform or softVersion.
            jo.put("MsgTag", 10020012);
            jo.put("dUserId", dUserId);
            jo.put("giftId", giftId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 房间间隔检验
     */
    public static String requestRoomCheck() {
        JSONObject jo = new JSONObject();
        try {
            // Tag only.
            jo.put("MsgTag", 10010395);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    public static String requestLogout() {
        JSONObject jo = new JSONObject();
        try {
            // Tag only.
            jo.put("MsgTag", 10010327);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 主播音视频开始
     */
    public static String requestAnchorStart() {
        JSONObject jo = new JSONObject();
        try {
            // Tag only.
            jo.put("MsgTag", 61100000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 请求位置
     *
     * @return
     */
    public static String requestSeatPosition(int pos) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 61100001);
            // The position is passed through without any range check.
            jo.put("position", pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 踢下麦
     *
     * @return
     */
    public static String requestKickUser(long userId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 61100002);
            jo.put("userId", userId);
            // reason is fixed at 3 for every kick made through this builder.
            jo.put("reason", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 提交被禁用户
     *
     * @return
     */
    public static String requestUserMute(long userId) {
        JSONObject jo = new JSONObject();
        try {
            // The id of the user to mute goes under userId.
            jo.put("MsgTag", 61100006);
            jo.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 主播状态设置 RS_REQUEST_LIVE_STATE
     *
     * @return
     */
    public static String requestLiveState(long userId, int state) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 61100003);
            jo.put("userId", userId);
            // state is passed as-is under liveState, with no range check, alongside the user id.
            jo.put("liveState", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 主播状态设置请求 RS_REQUEST_SYNC_AUDIO
     *
     * @return
     */
    public static String requestAudioState(int isAudioOpen) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 61100012);
            // The int is sent unchanged, so callers pass a numeric value rather than a boolean.
            jo.put("audioState", isAudioOpen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 用户请求下麦 RS_REQUEST_LEAVE_SEAT
     *
     * @return
     */
    public static String requestLeaveSeat(long userId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 61100013);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 上麦 RS_REQUEST_JOIN_SEAT
     *
     * @param userId
     * @return
     */
    public static String requestJoinSeat(long userId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 61100014);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 发送接受 RS_REQUEST_TREASURE_OPERATE
     *
     * @param pos
     * @return
     */
    public static String requestAcceptPosition(int pos) {
        JSONObject jo = new JSONObject();
        try {
            // Accept and reject share tag 61100023 and the position key. result 1 here and 0 in
            // requestRejectPosition is the only difference between them.
            jo.put("MsgTag", 61100023);
            jo.put("position", pos);
            jo.put("result", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 发送拒绝 RS_REQUEST_TREASURE_OPERATE
     *
     * @param pos
     * @return
     */
    public static String requestRejectPosition(int pos) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 61100023);
            jo.put("position", pos);
            // result 0 marks the rejection; see requestAcceptPosition.
            jo.put("result", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 发送表情 RS_REQUEST_TREASURE_EXPRESSION
     *
     * @param expressionId
     * @param personNum
     * @return
     */
    public static String requestExpressionSend(long expressionId, int personNum) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 61100015);
            // expressionId goes in as a long, and personNum goes under total.
            jo.put("expressionId", expressionId);
            jo.put("total", personNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 发送按金额分麦 RS_REQUEST_TREASURE_PRICE
     *
     * @param amount
     * @return
     */
    public static String requestAmountPosition(int amount, long value) {
        JSONObject jo = new JSONObject();
        try {
            // The first argument, named amount, goes under position, and value goes under amount.
            // For example, the arguments (3, 500) send position 3 and amount 500.
            jo.put("MsgTag", 61100025);
            jo.put("position", amount);
            jo.put("amount", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 发送房间acting游戏 RS_REQUEST_GAME_START_GAME
     *
     * @param gameId
     * @return
     */
    public static String requestGameStart(long gameId) {
        JSONObject jo = new JSONObject();
        try {
            // gameId is sent as a long. requestGameCancel uses this same tag.
            jo.put("MsgTag", 10010421);
            jo.put("gameId", gameId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }


    /**
     * 发送游戏清除 RS_REQUEST_GAME_REQUEST_CANCEL
     *
     * @return
     */
    public static String requestGameCancel() {
        JSONObject jo = new JSONObject();
        try {
            // Uses the same tag as requestGameStart but carries no gameId, so the missing key is
            // what separates a cancel from a start.
            jo.put("MsgTag", 10010421);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }


    /**
     * 接受游戏邀请 RS_REQUEST_GAME_ACCPET_INVITE
     *
     * @return
     */
    public static String requestInviteAccept(long openGameId) {
        JSONObject jo = new JSONObject();
        try {
            // The open game id goes under inviteId. requestInviteReject sends the same shape under
            // its own tag.
            jo.put("MsgTag", 10010413);
            jo.put("inviteId", openGameId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }


    /**
     * 拒绝游戏邀请 RS_REQUEST_GAME_REJECT_INVITE
     *
     * @param openGameId
     * @return
     */
    public static String requestInviteReject(long openGameId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010414);
            jo.put("inviteId", openGameId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }


    /**
     * 客户端上行游戏状态RS_REQUEST_GAME_LINE_STATE
     *
     * @return
     */
    public static String requestActorOnline(long anchorId) {
        JSONObject jo = new JSONObject();
        try {
            // anchorId goes under actorId. requestActorOffline mirrors this shape under its own
            // tag.
            jo.put("MsgTag", 10010415);
            jo.put("actorId", anchorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }


    /**
     * 客户端上行游戏状态RS_REQUEST_GAME_UNLINE_STATE
     *
     * @return
     */
    public static String requestActorOffline(long anchorId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010416);
            jo.put("actorId", anchorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }


    /***
     * 抢庄模块
     */

    /**
     * 请求退出抢庄 ACTOR_GRAB_DEALER_EXIT
     *
     * @return
     */
    public static String requestGameExit() {
        JSONObject jo = new JSONObject();
        try {
            // Tag only.
            jo.put("MsgTag", 10010428);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 请求成为庄家 ACTOR_GRAB_DEALER_BANKER_ACTOR
     *
     * @return
     */
    public static String requestGameReady() {
        JSONObject jo = new JSONObject();
        try {
            // Tag only.
            jo.put("MsgTag", 10010429);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 抢庄 useProp
     *
     * @return
     */
    public static String requestPropUse(long propId) {
        JSONObject jo = new JSONObject();
        try {
            // propId is sent as a long.
            jo.put("MsgTag", 10010431);
            jo.put("propId", propId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }


    /**
     * 抢庄 punishment
     *
     * @return
     */
    public static String requestPunishment(int punishType) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010434);
            // punishType goes under punishmentId.
            jo.put("punishmentId", punishType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 按邀请id发送请求 (10010532)
     */
    public static String requestPkInviteAccept(long inviteId) {
        JSONObject jo = new JSONObject();
        try {
            // Accepting, rejecting and cancelling a PK invite share the inviteId field and differ
            // only by tag.
            jo.put("MsgTag", 10010532);
            jo.put("inviteId", inviteId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 按邀请id发送请求 (10010533)
     */
    public static String requestPkInviteReject(long inviteId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010533);
            jo.put("inviteId", inviteId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 按邀请id发送请求 (10010536)
     */
    public static String requestPkInviteCancel(long inviteId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010536);
            jo.put("inviteId", inviteId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 上报PK状态
     */
    public static String requestPkStateUpdate(long pkId, int state) {
        JSONObject jo = new JSONObject();
        try {
            // pkId and state are passed through unchanged.
            jo.put("MsgTag", 10010537);
            jo.put("pkId", pkId);
            jo.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }


    /**
     * 守护房间 RS_REQUEST_GUARD_ROOM
     *
     * @return
     */
    public static String requestGuardList() {
        JSONObject jo = new JSONObject();
        try {
            // Tag only.
            jo.put("MsgTag", 61200001);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 守护房间 RS_REQUEST_GUARD_STATUS
     *
     * @return
     */
    public static String requestGuardStatus() {
        JSONObject jo = new JSONObject();
        try {
            // Tag only.
            jo.put("MsgTag", 61200002);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 发送接受守护 RS_REQUEST_ACCEPT_GUARD_ROOM
     *
     * @return
     */
    public static String requestPriceUpdate(long price) {
        JSONObject jo = new JSONObject();
        try {
            // price is sent as a long.
            jo.put("MsgTag", 61200003);
            jo.put("price", price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }


    /**
     * 公仔房 RS_REQUEST_DOLL_CHOOSE
     * <p>
     * 发送连续投币
     *
     * @return
     */
    public static String requestDollPurchase(int coinType, long coinCount) {
        JSONObject jo = new JSONObject();
        try {
            // coinCount goes under dollPrice and coinType goes under dollId. For example, the
            // arguments (2, 10) send dollId 2 and dollPrice 10.
            jo.put("MsgTag", 61200004);
            jo.put("dollPrice", coinCount);
            jo.put("dollId", coinType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 抢庄结果 RS_REQUEST_DOLL_LUCK_OPEN_RESULT
     *
     * @return
     */
    public static String requestDollResult(boolean isOpen) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 61200005);
            // The boolean is sent as 1 or 0, not as a JSON boolean.
            jo.put("result", isOpen ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 抢庄按钮 ACTOR_GRAB_DEALER_READY_SWITCH
     *
     * @return
     */
    public static String requestStateToggle(boolean buttonOpen) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010422);
            // The button state is sent as 1 for open and 0 otherwise.
            jo.put("state", buttonOpen ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Sends the same tag as requestStateToggle but without a state key.
     */
    public static String requestToggleReset() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010422);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    // PKLive
    /**
     * 邀请创建PK RS_REQUEST_PK_CREATE
     *
     * @return
     */
    public static String requestPkCreate(int pkDuration, int totalDiamond) {
        JSONObject jo = new JSONObject();
        try {
            // pkDuration goes under pkType and totalDiamond goes under version, both unchanged.
            jo.put("MsgTag", 10010505);
            jo.put("pkType", pkDuration);
            jo.put("version", totalDiamond);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 执行PK
     *
     * @return
     */
    public static String requestPkType(int openResult) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010506);
            // openResult goes under pkType.
            jo.put("pkType", openResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * PK超时
     *
     * @return
     */
    public static String requestPkCancel() {
        JSONObject jo = new JSONObject();
        try {
            // Tag only.
            jo.put("MsgTag", 10010520);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }


    /**
     * 礼物盒开启 RS_REQUEST_GIFT_BOX_OPEN
     *
     * @param giftBoxId
     * @return
     */
    public static String requestGiftBoxOpen(long giftBoxId, long userId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010521);
            // userId goes under sendUserId, next to the box id.
            jo.put("giftBoxId", giftBoxId);
            jo.put("sendUserId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 请求免费礼物列表 CLIENT_REQUEST_FREE_GIFT_LIST
     *
     * @return
     */
    public static String requestGiftBoxList() {
        JSONObject jo = new JSONObject();
        try {
            // Tag only.
            jo.put("MsgTag", 10010522);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }


    /**
     * Builds a signed PK record. The fields are joined as key:value pairs with no separators, in
     * case-insensitive alphabetical key order (hitTimes, MsgTag, pkId, pkTotal, platform), and the
     * string ends at "platform:". That string and "2" are handed to Md5Util2.encodeMd5, and the
     * result goes under sv. For pkId 7, pkTotal 100 and hitTimes 3 the string is
     * hitTimes:3MsgTag:10010516pkId:7pkTotal:100platform:. The values put below must match those
     * in the string.
     */
    public static String requestSignedPkRecord(long pkId, int pkTotal, int hitTimes) {
        JSONObject jo = new JSONObject();
        try {
            String paramsString = "hitTimes:" + hitTimes + "MsgTag:10010516pkId:" + pkId + "pkTotal:" + pkTotal + "platform:";
            DebugLog.info("TEST", "paramsString = " + paramsString);
            String sgin = Md5Util2.encodeMd5(paramsString, 2 + "");
            // The JSON carries the same pkId, pkTotal and hitTimes that went into the signed
            // string. Changing any one of them in only one place makes sv disagree with the sent
            // fields.
            jo.put("MsgTag", 10010516);
            jo.put("pkId", pkId);
            jo.put("sv", sgin);
            jo.put("pkTotal", pkTotal);
            jo.put("hitTimes", hitTimes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Requests the detail of one PK by id. The request holds the tag and pkId only.
     */
    public static String requestPkDetail(long pkId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010517);
            jo.put("pkId", pkId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 发送房间模式列表
     *
     * @return
     */
    public static String requestModeList(List<Point2> modeList) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010426);
            // modeList is always present, and it is empty when the list is null. Each Point2
            // contributes x as roomMode and y as engineVersion; for example, x 1 and y 3 become
            // {"roomMode":1,"engineVersion":3}. A null element throws outside the JSONException
            // catch.
            JSONArray ja = new JSONArray();
            if (modeList != null) {
                int size = modeList.size();
                for (int i = 0; i < size; ++i) {
                    Point2 point2 = modeList.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("roomMode", point2.x);
                    jsonObject.put("engineVersion", point2.y);
                    ja.put(jsonObject);
                }
            }
            jo.put("modeList", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 发送房间模式选择 RS_CLIENT_ROOM_MODE_SELECT
     *
     * @return
     */
    public static String requestRoomMode(int roomMode) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("MsgTag", 10010425); // 选择房间模式
            // roomMode is passed without any check.
            jo.put("roomMode", roomMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }


    /**
     * 发起连接消息,用于校验Token
     *
     * @param reconnect 是否是重连
     * @return
     */
    public static String requestConnect(boolean reconnect) {
        JSONObject jo = new JSONObject();
        try {
            // Reads the profile id and token from CommonSettings at call time. If the token is
            // null, JSONObject drops the token key.
            jo.put("MsgTag", 10030101);
            jo.put("userId", CommonSettings.getInstance().getProfileC());
            jo.put("token", CommonSettings.getInstance().getToken());
            jo.put("platform", 2);
            jo.put("V", CommonUtil.getVersionCode());
            // The reconnect key is only added, as 1, when the flag is true. A first connection
            // sends no reconnect key at all.
            if (reconnect) {
                jo.put("reconnect", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }


    /**
     * 获取content的内容
     *
     * @return
     */
    public static String requestContentMessage(String contentId) {
        JSONObject jo = new JSONObject();
        try {
            // The string contentId is sent under content. A null id drops the key.
            jo.put("MsgTag", 10030102);
            jo.put("content", contentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 选项投票消息MsgTag	是	int	MsgTag=10030103
     * 话题IDtopicId	是	int
     * 选项IDoptionId	是	int
     * <p>
     * sv	否	String	签名
     *
     * @return
     */
    public static String requestTopicOption(int topicId, int optionId) {
        JSONObject jo = new JSONObject();
        try {
            // Signing string with keys in alphabetical order MsgTag, optionId, topicId, ending at
            // "topicId:". The topic id, as a string, is the second argument to Md5Util2.encodeMd5.
            // For example, optionId 4 and topicId 9 give MsgTag:10030103optionId:4topicId:
            // together with "9". The JSON then carries the same two ids plus the result under sv.
            String paramsString = "MsgTag:10030103optionId:" + optionId + "topicId:";
            DebugLog.info("TEST", "paramsString = " + paramsString);
            String sgin = Md5Util2.encodeMd5(paramsString, topicId + "");

            jo.put("MsgTag", 10030103);
            jo.put("topicId", topicId);
            jo.put("optionId", optionId);
            jo.put("sv", sgin);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 话题内容请求
     * MsgTag	是	int	MsgTag=10030104
     * topicId	是	int	话题ID
     *
     * @return
     */
    public static String requestTopicDetail(int topicId) {
        JSONObject jo = new JSONObject();
        try {
            // Tag and topicId only. Unlike requestTopicOption, this request carries no signature.
            jo.put("MsgTag", 10030104);
            jo.put("topicId", topicId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }


}

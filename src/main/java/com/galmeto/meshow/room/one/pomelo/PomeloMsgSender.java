/*
 * Builds outgoing JSON commands and sends them through PomeloManager.sendMessage, which transmits
 * at once or queues the text and starts a reconnect. Each command is a new object with an integer
 * MsgTag plus its request fields, serialized to a string. A JSONException thrown by put is
 * printed, and the partly filled object is still sent. The history id from the last 71100005 reply
 * is held in a static field and reused by correctTime.
 */
package com.galmeto.meshow.room.one.pomelo;

import android.text.TextUtils;

import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.one.PomeloManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PomeloMsgSender {
    /**
     * Written by PomeloMsgDispatcher on each 71100005 message; it stays 0 until the first one
     * arrives.
     */
    private static int histId;

    private static JSONObject createJson() {
        return new JSONObject();
    }

    /**
     * Null or empty strings never reach the manager, so they are neither sent nor queued.
     */
    public static void send(String data) {
        if (!TextUtils.isEmpty(data)) {
            PomeloManager.getInstance().sendMessage(data);
        }
    }
    /**
     * Called automatically from PomeloManager.onConnected when login is not required; it reads the
     * user id and token from AppSettings at call time.
     */
    public static void bindUser() {
        JSONObject data = createJson();
        try {
            data.put("MsgTag", 71100000);
            data.put("userId", AppSettings.getInstance().getUserId());
            data.put("token", AppSettings.getInstance().getToken());
            data.put("platform", 2);
            data.put("appId", GlobalConfig.versionCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = data.toString();
        send(msg);
        // the message carries the user's token, so it is not logged
        DebugLog.info("1v1_PomeloMsgSender", "bindUser");
    }

    public static void loginRoom(long roomId) {
        JSONObject data = createJson();
        try {
            data.put("MsgTag", 71100001);
            data.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = data.toString();
        send(msg);
        DebugLog.info("1v1_PomeloMsgSender", "loginRoom => " + msg);
    }

    public static void notifyLive() {
        JSONObject data = createJson();
        try {
            data.put("MsgTag", 71100002);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = data.toString();
        send(msg);
        DebugLog.info("1v1_PomeloMsgSender", "notifyLive => " + msg);
    }

    /**
     * A null list sends nothing, while an empty list still sends an empty userIds array.
     */
    public static void sendRooms(List<Long> roomIds) {
        if (roomIds == null) {
            return;
        }
        JSONObject data = createJson();
        try {
            data.put("MsgTag", 71100003);
            JSONArray array = new JSONArray();
            for (Long roomId : roomIds) {
                array.put(roomId);
            }
            data.put("userIds", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = data.toString();
        send(msg);
        DebugLog.info("1v1_PomeloMsgSender", "sendRooms => " + msg);
    }
    public static void requestVideo(long roomId) {
        JSONObject data = createJson();
        try {
            data.put("MsgTag", 71100005);
            data.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = data.toString();
        send(msg);
        DebugLog.info("1v1_PomeloMsgSender", "requestVideo => " + msg);
    }
    public static void customerClose() {
        JSONObject data = createJson();
        try {
            data.put("MsgTag", 71100010);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = data.toString();
        send(msg);
        DebugLog.info("1v1_PomeloMsgSender", "customerClose => " + msg);
    }

    public static void actorClose() {
        JSONObject data = createJson();
        try {
            data.put("MsgTag", 71100011);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = data.toString();
        send(msg);
        DebugLog.info("1v1_PomeloMsgSender", "actorClose => " + msg);
    }

    public static void getGiftList() {
        JSONObject data = createJson();
        try {
            data.put("MsgTag", 71100013);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = data.toString();
        send(msg);
        DebugLog.info("1v1_PomeloMsgSender", "getGiftList => " + msg);
    }

    /**
     * roomId is sent under the dUserId key.
     */
    public static void sendGift(long roomId, long giftId, int giftCount) {
        JSONObject data = createJson();
        try {
            data.put("MsgTag", 71100014);
            data.put("dUserId", roomId);
            data.put("giftId", giftId);
            data.put("giftCount", giftCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = data.toString();
        send(msg);
        DebugLog.info("1v1_PomeloMsgSender", "sendGift => " + msg);
    }

    public static void openCamera() {
        changeCameraState(1);
    }

    public static void closeCamera() {
        changeCameraState(0);
    }

    /**
     * Sends 1 for open and 0 for closed, the same state values that dispatch reads for this tag.
     */
    private static void changeCameraState(int cameraState) {
        JSONObject data = createJson();
        try {
            data.put("MsgTag", 71100019);
            data.put("state", cameraState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = data.toString();
        send(msg);
        DebugLog.info("1v1_PomeloMsgSender", "changeCameraState => " + msg);
    }

    public static void setHistId(int id) {
        histId = id;
    }

    /**
     * Sends the last stored histId, or 0 if no 71100005 reply has arrived since the class was
     * loaded.
     */
    public static void correctTime() {
        JSONObject data = createJson();
        try {
            data.put("MsgTag", 71100018);
            data.put("histId", histId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = data.toString();
        send(msg);
        DebugLog.info("1v1_PomeloMsgSender", "correctTime => " + msg);
    }
}

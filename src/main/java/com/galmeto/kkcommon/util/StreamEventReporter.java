/*
 * Builds analytics events about live-stream pushing and playback and hands them to KKAgent. Each
 * report method fills an outer JSON object with event type, engine version, actor flag, current
 * time and sometimes status. It also fills a nested data object with a fresh random UUID as
 * sequence, the stream's host as cdnNodeIp, the mapped network type and event-specific fields,
 * then passes the result to sendEventInTime or sendEvent. Both of those initialise analytics
 * through the application when needed before forwarding. The name passed to them does not always
 * match the type field; for example, agoraBegin events go out under the name "begin".
 */
package com.galmeto.kkcommon.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.galmeto.analytics.EventConst;
import com.galmeto.analytics.KKAgent;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamEventReporter {

    // Maps the device's network type to the code reported as netType; 10 when it is not recognized.
    private static int getNetType(Context context){
        int net = 10;
        // Only detailed types 0 to 4 are remapped, and type 0 keeps its value; for example, type 4
        // is reported as 3.
        switch (CommonUtil.getNetworkTypeDetailed(context)) {
            case 0:
                net = 0;
                break;
            case 1:
                net = 5;
                break;
            case 2:
                net = 2;
                break;
            case 3:
                net = 1;
                break;
            case 4:
                net = 3;
                break;
            default:
                break;
        }
        return net;
    }

    /**
     * Sends immediately through sendEventInTime with actor flag 1 and the engine version string
     * used for actors. status and reason are copied as given, and the finished JSON is also
     * written to the debug log.
     */
    public static void reportBegin(Context context, String stream, int status, int reason){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(EventConst.EVENT_TYPE, "begin");
            jsonObject.put(EventConst.ENGINE_VERSION, "1913");
            jsonObject.put(EventConst.IS_ACTOR, 1);
            jsonObject.put("status", status);
            jsonObject.put(EventConst.TIME, System.currentTimeMillis());
            JSONObject data = new JSONObject();
            // Each event gets its own random UUID as its sequence value.
            data.put(EventConst.SEQ, UUID.randomUUID());
            data.put("stream", stream);
            // cdnNodeIp is the host part of the stream URL. An empty stream gives "" without
            // calling Uri.parse.
            data.put("cdnNodeIp", TextUtils.isEmpty(stream) ? "" : Uri.parse(stream).getHost());
            data.put("netType", getNetType(context));
            data.put("reason", reason);
            jsonObject.put(EventConst.DATA, data);
            StreamEventReporter.sendEventInTime("begin", jsonObject);
            DebugLog.info("KKAgentUtilActionEvent", " insertActionPushResult json = " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same payload as reportBegin with type agoraBegin. It is sent under the name
     * "begin" and nothing is logged.
     */
    public static void reportAgoraBegin(Context context, String stream, int status, int reason){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(EventConst.EVENT_TYPE, "agoraBegin");
            jsonObject.put(EventConst.ENGINE_VERSION, "1913");
            jsonObject.put(EventConst.IS_ACTOR, 1);
            jsonObject.put("status", status);
            jsonObject.put(EventConst.TIME, System.currentTimeMillis());
            JSONObject data = new JSONObject();
            data.put(EventConst.SEQ, UUID.randomUUID());
            data.put("stream", stream);
            data.put("cdnNodeIp", TextUtils.isEmpty(stream) ? "" : Uri.parse(stream).getHost());
            data.put("netType", getNetType(context));
            data.put("reason", reason);
            jsonObject.put(EventConst.DATA, data);
            StreamEventReporter.sendEventInTime("begin", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Network stall report while pushing. The engine version depends on isActor, and only the
     * stream's host is stored. It goes through the regular sendEvent path under the name "begin".
     */
    public static void reportPushNetworkBlock(Context context, String stream, long roomId, int isActor){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(EventConst.EVENT_TYPE, "pushNetworkBlock");

            // Only isActor 1 counts as an actor; any other value gets the non-actor engine string.
            if (isActor == 1) {
                jsonObject.put(EventConst.ENGINE_VERSION, "1913");
            } else {
                jsonObject.put(EventConst.ENGINE_VERSION, "so:926 jar:826");
            }

            jsonObject.put(EventConst.IS_ACTOR, isActor);
            jsonObject.put(EventConst.TIME, System.currentTimeMillis());

            JSONObject data = new JSONObject();
            data.put(EventConst.SEQ, UUID.randomUUID());

            // An actor without a room id falls back to the one from the settings.
            if(roomId == 0 && isActor == 1) {
                data.put("roomId", CommonSettings.getInstance().getProfileC());
            } else {
                data.put("roomId", roomId);
            }

            data.put("cdnNodeIp", TextUtils.isEmpty(stream) ? "" : Uri.parse(stream).getHost());
            data.put("netType", getNetType(context));

            jsonObject.put(EventConst.DATA, data);
            StreamEventReporter.sendEvent("begin", jsonObject);
            DebugLog.info("KKAgentUtilActionEvent", " insertActionPushNetworkBlock json = " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as reportPushNetworkBlock. down selects type bitrateDown; otherwise the type is
     * bitrateRecover.
     */
    public static void reportAdaptBitrate(Context context, String stream, long roomId, int isActor, boolean down) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(EventConst.EVENT_TYPE, down ? "bitrateDown" : "bitrateRecover");

            if (isActor == 1) {
                jsonObject.put(EventConst.ENGINE_VERSION, "1913");
            } else {
                jsonObject.put(EventConst.ENGINE_VERSION, "so:926 jar:826");
            }

            jsonObject.put(EventConst.IS_ACTOR, isActor);
            jsonObject.put(EventConst.TIME, System.currentTimeMillis());

            JSONObject data = new JSONObject();
            data.put(EventConst.SEQ, UUID.randomUUID());

            // Uses the same room id fallback as reportPushNetworkBlock: 0 for an actor is replaced
            // by the settings value.
            if(roomId == 0 && isActor == 1) {
                data.put("roomId", CommonSettings.getInstance().getProfileC());
            } else {
                data.put("roomId", roomId);
            }

            data.put("cdnNodeIp", TextUtils.isEmpty(stream) ? "" : Uri.parse(stream).getHost());
            data.put("netType", getNetType(context));

            jsonObject.put(EventConst.DATA, data);

            StreamEventReporter.sendEvent("begin", jsonObject);

            DebugLog.info("KKAgentUtilActionEvent", " insertActionPushAdaptBitrate json = " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-actor first-frame report. It always carries isActor 0 and the non-actor engine string,
     * and the timings and requestFlag are copied as given.
     */
    public static void reportFirstScreen(Context context, String stream, long firstFrameTime, long connectTime, int requestFlag, int status){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(EventConst.EVENT_TYPE, "firstScreen");

            jsonObject.put(EventConst.ENGINE_VERSION, "so:926 jar:826");

            jsonObject.put(EventConst.IS_ACTOR, 0);
            jsonObject.put("status", status);
            jsonObject.put(EventConst.TIME, System.currentTimeMillis());

            JSONObject data = new JSONObject();
            data.put(EventConst.SEQ, UUID.randomUUID());

            data.put("stream", stream);
            // protocol is the text before "://", e.g. "rtmp" for an rtmp URL. It falls back to
            // "http" when the stream is empty, lacks "://" or starts with it.
            if(TextUtils.isEmpty(stream)|| stream.indexOf("://") <= 0) {
                data.put("protocol", "http");

            } else {
                data.put("protocol", stream.substring(0, stream.indexOf("://")));
            }
            data.put("cdnNodeIp", TextUtils.isEmpty(stream)? "" : Uri.parse(stream).getHost());
            data.put("firstFrameTime", firstFrameTime);
            data.put("connectTime", connectTime);
            data.put("requestFlag", requestFlag);
            data.put("netType", getNetType(context));
            jsonObject.put(EventConst.DATA, data);
            StreamEventReporter.sendEventInTime("firstScreen", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a break with isBreak 1 and carries only the stream's host. It is sent in time under
     * the name "firstScreen".
     */
    public static void reportBreakCheck(String stream){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(EventConst.EVENT_TYPE, "breakCheck");

            jsonObject.put(EventConst.ENGINE_VERSION, "so:926 jar:826");

            jsonObject.put(EventConst.IS_ACTOR, 0);
            jsonObject.put(EventConst.TIME, System.currentTimeMillis());

            JSONObject data = new JSONObject();
            data.put(EventConst.SEQ, UUID.randomUUID());
            data.put("cdnNodeIp", TextUtils.isEmpty(stream)? "" : Uri.parse(stream).getHost());
            data.put("isBreak", 1);
            jsonObject.put(EventConst.DATA, data);
            StreamEventReporter.sendEventInTime("firstScreen", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports bufferTime as given through the regular sendEvent path, also under the name
     * "firstScreen".
     */
    public static void reportBufferCheck(String stream, long bufferTime){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(EventConst.EVENT_TYPE, "bufferCheck");

            jsonObject.put(EventConst.ENGINE_VERSION, "so:926 jar:826");

            jsonObject.put(EventConst.IS_ACTOR, 0);
            jsonObject.put(EventConst.TIME, System.currentTimeMillis());

            JSONObject data = new JSONObject();
            data.put(EventConst.SEQ, UUID.randomUUID());

            data.put("cdnNodeIp", TextUtils.isEmpty(stream)? "" : Uri.parse(stream).getHost());
            data.put("bufferTime", bufferTime);

            jsonObject.put(EventConst.DATA, data);
            StreamEventReporter.sendEvent("firstScreen", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops events with an empty name or a null object. Otherwise it initialises analytics through
     * the application if KKAgent is not yet initialised, then forwards to KKAgent.onEventInTime.
     */
    public static void sendEventInTime(String eventName, JSONObject object){
        if (TextUtils.isEmpty(eventName) || object == null) {
            return;
        }

        if (!KKAgent.isInit()) {
            KKCommonApplication.getInstance().initAnalytics();
        }

        KKAgent.onEventInTime(eventName, object);
    }

    /**
     * Uses the same guard and lazy initialisation as sendEventInTime, but forwards to
     * KKAgent.onEvent.
     */
    public static void sendEvent(String eventName, JSONObject object){
        if (TextUtils.isEmpty(eventName) || object == null) {
            return;
        }

        if (!KKAgent.isInit()) {
            KKCommonApplication.getInstance().initAnalytics();
        }

        KKAgent.onEvent(eventName, object);
    }
}

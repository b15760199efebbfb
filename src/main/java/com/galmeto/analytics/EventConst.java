/*
 * Holds the event type names and the JSON keys that the analytics code writes and reads:
 * DataFormat uses the global keys for the upload envelope, and DBAccessor compares stored types
 * against the crash report name and adds the time key to queried rows.
 */
package com.galmeto.analytics;

public class EventConst {
    public static final String EVENT_TYPE_INFO = "roomInfo";
    public static final String EVENT_TYPE_ERROR = "roomError";
    public static final String EVENT_TYPE_GET_ROOM_ERROR = "getRoomError";

    public static final String EVENT_TYPE_PULL_INFO = "videoPullInfo";
    public static final String EVENT_TYPE_PULL_ERROR = "VideoPullError";

    public static final String EVENT_TYPE_PUSH_INFO = "videoPushInfo";
    public static final String EVENT_TYPE_PUSH_ERROR = "videoPushError";

    /**
     * Unlike the event type names above, this and the keys below are not final, so any code can
     * reassign them and change the keys used everywhere.
     */
    public static String EVENT_TYPE = "eventType";
    public static String EVENT_CRASH_REPORT = "crashReport";

    //全局参数
    public static String APP_VERSION = "appVersion";
    public static String APP_NAME = "appName";
    public static String ENGINE_VERSION = "engineVersion";
    public static String MODEL = "model";
    public static String SYSTEM_NAME = "systemName";
    public static String SYSTEM_VERSION = "systemVersion";
    public static String DEVICE_ID = "deviceId";
    public static String ARRAY = "array";
    public static String SDK_VERSION = "sdkVersion";
    public static String SEQ = "seq";

    /**
     * DBAccessor fills this key with the row's stored millisecond timestamp.
     */
    public static String TIME = "time";
    public static String DURATION = "duration";
    public static String IS_ACTOR = "isActor";
    public static String DATA = "data";

    public static String LOSS_PACKET_NUM = "lossPacketNum";
    public static String LOSS_PACKET = "lossPacket";
    public static String STREAM = "stream";

    public static String CDN_NODE_IP = "cdnNodeIp";
    public static String NET_TYPE = "netType";
    public static String START_TIME = "start_time";

    public static String FPS = "fps";
    public static String BAND_WIDTH = "bandwidth";
    public static String CODE_RATE = "codeRate";

}

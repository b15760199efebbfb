/*
 * Holds mutable static message codes, most of which stay 0 until init assigns them, so reads made
 * before init see 0.
 */
package com.galmeto.kkcommon.net;

public final class ServerCode {
    public static int LOGIN_CODE = 0;
    public static int LOGOUT_CODE = 0;
    public static int HEARTBEAT_CODE = 0;
    public static int GIFT_CODE = 40000018;
    public static int ROOM_ENTER_CODE = 0;
    public static int ROOM_LEAVE_CODE = 0;

    public static int KICK_CODE = 50001022;
    public static int NOTICE_CODE = 50001024;

    /**
     * Sets the five zero-initialised codes and reassigns GIFT_CODE its existing value; it leaves
     * KICK_CODE and NOTICE_CODE unchanged.
     */
    public static final void init() {
        LOGIN_CODE = 20031005;
        LOGOUT_CODE = 20031008;
        HEARTBEAT_CODE = 20031006;
        GIFT_CODE = 40000018;
        ROOM_ENTER_CODE = 20010501;
        ROOM_LEAVE_CODE = 20010502;
    }
}

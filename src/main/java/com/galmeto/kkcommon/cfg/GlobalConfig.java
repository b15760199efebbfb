package com.galmeto.kkcommon.cfg;

import com.galmeto.kkcommon.net.ServerCode;

/**
 * Process-wide mutable settings; configure should run before the fields are read elsewhere.
 */
public class GlobalConfig {
    public static boolean isTest = false;
    /** Debug builds send extra data (such as the token) to web pages. */
    public static boolean DEBUG = false;
    /** The room source used when a link gives none. */
    public static int defaultRoomSource = 1;
    public static boolean isAlternate = false;
    public static boolean isCompat = false;
    public static boolean isPreview = false;
    public static boolean isRelease = true;
    public static String channelName;
    public static int port = 10090;
    public static int versionCode = 15;

    public static int roomType = 9;

    public static boolean isIdle = false;

    public static boolean isEnabled = true;
    public static int[] giftTypes = {11, 16, 22};

    /**
     * compact sets isCompat and clears isRelease together; a null Boolean throws on unboxing.
     */
    public static void configure(int version, Boolean compact) {
        GlobalConfig.versionCode = version;
        GlobalConfig.channelName = "meshow.chatroom";
        GlobalConfig.isCompat = compact;
        GlobalConfig.isRelease = !compact;

        ServerCode.init();
    }
}

package com.galmeto.bangim;

/**
 * Switches and account settings of the IM module.
 */
public class ImConfig {

    /** Whether private messages are on at all. */
    public static boolean enabled;
    /** Whether the IM connects (and logs) by itself once the app has started. */
    public static boolean autoConnect = true;

    public static int sdkAppId;
    public static int accountType;

    /** User ids whose conversations are never shown. */
    public static long[] blockedUserIds = new long[0];
}

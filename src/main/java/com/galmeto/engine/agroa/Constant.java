/*
 * Holds process-wide settings: an enable flag, default and maximum lightness and smoothness
 * levels, and the media SDK version.
 */
package com.galmeto.engine.agroa;

import io.agora.rtc.RtcEngine;

public class Constant {
   public static boolean PRP_ENABLED = true;
    public static final float PRP_MAX_LIGHTNESS = 1.0F;

    public static float PRP_DEFAULT_LIGHTNESS = 0.65F;

    public static final float PRP_MAX_SMOOTHNESS = 1.0F;

    public static float PRP_DEFAULT_SMOOTHNESS = 1.0F;

    public static final String MEDIA_SDK_VERSION = getMediaSDKVersion();

    private static String getMediaSDKVersion() {
        try {
            return RtcEngine.getSdkVersion();
        } catch (Throwable e) {
            return "undefined";
        }
    }

}

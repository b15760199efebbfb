// Stand-in for the Agora RTC SDK's RtcEngine: no media engine is bundled, so create() fails the way the SDK does when its native library is missing.
package io.agora.rtc;

import android.content.Context;

import io.agora.rtc.video.AgoraVideoFrame;

public abstract class RtcEngine {

    /**
     * Always throws: there is no engine to create. Callers keep their engine reference null.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        throw new Exception("RTC engine unavailable: the native media library is not in this build");
    }

    /**
     * Nothing to free, as create() never makes an engine.
     */
    public static synchronized void destroy() {
    }

    /**
     * Throws like a missing native library would; callers fall back to their own text.
     */
    public static String getSdkVersion() {
        throw new UnsupportedOperationException("RTC engine unavailable");
    }

    public abstract int setLogFile(String filePath);

    public abstract int setChannelProfile(int profile);

    public abstract int enableVideo();

    public abstract int enableDualStreamMode(boolean enabled);

    public abstract int setVideoProfile(int profile, boolean swapWidthAndHeight);

    public abstract int setClientRole(int role, String permissionKey);

    public abstract int enableAudioVolumeIndication(int interval, int smooth);

    public abstract int setParameters(String parameters);

    public abstract boolean pushExternalVideoFrame(AgoraVideoFrame frame);

    public abstract int muteLocalAudioStream(boolean muted);
}

package com.galmeto.kkpush.engine2;

import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.galmeto.kkcommon.struct.Region;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Events of an RTC engine wrapper, delivered on the main thread. The abstract ones every room
 * handles; the others are ignored unless overridden. A user joining or leaving is reported
 * through onUserStateChanged.
 */
public abstract class PushListener {
    public static final int USER_JOINED = 1;
    public static final int USER_OFFLINE = 0;

    public abstract void onFrameCaptured(Bitmap bitmap);

    public abstract void onRemoteSurfaceReady(long uid, SurfaceView surface);

    /**
     * Where the user's video sits in the mixed stream; null when the room does not mix.
     */
    public abstract Region getRegion(long uid);

    public abstract void onJoinChannelSuccess(String channel, int uid);

    /**
     * status is USER_JOINED or USER_OFFLINE.
     */
    public abstract void onUserStateChanged(long uid, int status);

    public abstract void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    /**
     * The local preview is ready in the given view.
     */
    public void onViewReady(int uid, SurfaceView view) {
    }

    public void onPreviewFailed() {
    }

    /**
     * Swaps which view is shown large (dual camera rooms).
     */
    public void onSwitchView(boolean switched) {
    }

    public void onUserJoined(int uid) {
        onUserStateChanged(uid, USER_JOINED);
    }

    public void onUserOffline(int uid, int reason) {
        onUserStateChanged(uid, USER_OFFLINE);
    }

    public void onErrorInvalidKey() {
    }

    public void onErrorNotReady() {
    }

    public void onErrorInvalidToken() {
    }

    public void onErrorJoinFailed() {
    }

    public void onErrorLeaveFailed() {
    }

    public void onErrorCode(int code) {
    }
}

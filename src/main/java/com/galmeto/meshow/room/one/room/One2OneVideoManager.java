/*
 * Owns the push engine and the one-to-one video layout, and mostly forwards calls to one of them
 * behind a null check, so after release each call does nothing or returns a default. The layout
 * reports surface swaps through a listener that makes the new big surface the engine's preview.
 * startPreview takes a screen wake lock that stopPreview, and therefore release, gives up. Join
 * and leave check the engine's pushing state, so repeated calls do nothing.
 */
package com.galmeto.meshow.room.one.room;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import com.galmeto.engine.render.KkGLSurfaceView;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkpush.engine.DanceGamePushEngine;
import com.galmeto.kkpush.engine.PushEngineControl;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

public class One2OneVideoManager {
    private static final String TAG = One2OneVideoManager.class.getSimpleName();

    private Context context;
    private One2OneVideoLayout videoLayout;
    private KkGLSurfaceView glSurfaceView;
    private DanceGamePushEngine livePusher;
    private PowerManager.WakeLock wakeLock;
    private boolean isActor = false;

    public One2OneVideoManager(Context context, View parentView, boolean isActor, PushEngineControl stateControl) {
        this.context = context;
        videoLayout = (One2OneVideoLayout) parentView.findViewById(R.id.one_2_one_video_layout);
        videoLayout.setIsActor(isActor);
        videoLayout.setExchangeListener(createSurfaceListener());

        // Above API 19 a GL surface is created for the engine; on 19 and lower null is passed in
        // its place.
        if (Build.VERSION.SDK_INT > 19) {
            glSurfaceView = new KkGLSurfaceView(this.context);
        }

        this.isActor = isActor;
        livePusher = new DanceGamePushEngine(this.context, AppSettings.getInstance().getBindingMarket(), isActor, glSurfaceView, RoomConstants.RoomFlags.PUSH_ENGINE_FLAG, stateControl);
    }

    public void setStreamInfo(String channelId, String token) {
        if (livePusher != null) {
            // Only a non-empty channel id together with a non-empty token reaches the engine;
            // otherwise nothing changes.
            if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(token)) {
                livePusher.setWatermark(channelId, token);
            }
        }
    }

    public boolean isStreaming() {
        if (livePusher != null) {
            // Reports the engine's isMuted value, or false once the engine is gone.
            return livePusher.isMuted();
        }
        return false;
    }

    public void setBigSurface(SurfaceView surface) {
        if (videoLayout != null) {
            videoLayout.setBigSurface(surface);
        }
    }

    public void setLittleSurface(SurfaceView surface, int uid) {
        if (videoLayout != null) {
            videoLayout.setLittleSurface(surface, uid);
        }
    }

    public void setLittleLayoutMode(final int mode) {
        if (videoLayout != null) {
            videoLayout.resizeLittleSurface(mode);
        }
    }

    public int getLittleSurfaceStatus() {
        if (videoLayout == null) {
            // -1 signals that release has already cleared the layout.
            return -1;
        }
        return videoLayout.getCurrentLittleSurfaceStatus();
    }

    public void setLittleCameraCoverVisible(boolean isVisible) {
        if (videoLayout != null) {
            videoLayout.setLittleCameraCloseCoverVisible(isVisible);
        }
    }

    public void resetVideoLayout() {
        if (videoLayout != null) {
            videoLayout.removeBigSurface();
        }
    }

    public void setLoadingText(String loadingText) {
        if (videoLayout != null) {
            videoLayout.setLoadingView(loadingText);
        }
    }

    public void setBigCameraCoverVisible(boolean isVisible) {
        if (videoLayout != null) {
            videoLayout.setBigCameraCloseCoverVisible(isVisible);
        }
    }

    public void release() {
        // Preview is stopped first, releasing the wake lock and pausing the camera while the
        // engine still exists; surfaces are removed before the layout is released and nulled.
        stopPreview();
        if (livePusher != null) {
            livePusher.destroy();
            livePusher = null;
        }
        clearVideoLayout();
        if (videoLayout != null) {
            videoLayout.release();
            videoLayout = null;
        }
        glSurfaceView = null;
    }

    public void clearVideoLayout() {
        if (videoLayout != null) {
            videoLayout.removeSurfaces();
        }
    }

    /**
     * Takes a screen-bright wake lock only when the engine is neither switchable nor pushing;
     * stopPreview releases it.
     */
    public void startPreview(int previewWidth) {
        if (livePusher != null) {
            if (!livePusher.isSwitchable() && !livePusher.isPushing()) {
                // A repeat call while that condition still holds keeps the wake lock already held.
                if (wakeLock == null) {
                    wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                            .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "One2OneVideoManager");
                    wakeLock.acquire();
                }
                // previewWidth goes to the engine's zoom setter, and only under the same condition
                // as the wake lock.
                livePusher.setZoomLevel(previewWidth);
            }
        }
    }

    public void stopPreview() {
        DebugLog.info(TAG, "stopPreview ******* ");
        // The camera is paused only for a switchable engine, but the wake lock is released in
        // every case.
        if (livePusher != null && livePusher.isSwitchable()) {
            livePusher.onPauseCamera();
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public void switchCamera() {
        DebugLog.info(TAG, "switchCamera ******* ");
        if (livePusher != null && livePusher.isSwitchable()) {
            livePusher.onSwitchCamera();
        }
    }

    /**
     * Called once from the constructor; the listener reads livePusher at swap time, so swaps after
     * release are ignored.
     */
    private One2OneVideoLayout.ExchangeListener createSurfaceListener() {
        One2OneVideoLayout.ExchangeListener listener = new One2OneVideoLayout.ExchangeListener() {
            @Override
            public void onSurfaceExchanged(SurfaceView newBigSurface) {
                if (livePusher != null) {
                    livePusher.setPreviewView(newBigSurface);
                }
            }
        };
        return listener;
    }

    public void setPushMode(int pushMode) {
        if (livePusher != null) {
            // The guest bar passes 0 or 1 here, and the value goes to the engine's orientation
            // setter.
            livePusher.setOrientation(pushMode);
        }
    }

    public boolean isConnected() {
        // Reports the engine's recording state, or false without an engine.
        return livePusher == null ? false : livePusher.isRecording();
    }

    public boolean isJoined() {
        return livePusher != null ? livePusher.isPushing() : false;
    }

    public void joinChannel(String url) {
        DebugLog.info(TAG, "joinChannel ******* **");
        // A second join while already pushing is ignored rather than restarting the push.
        if (livePusher != null && !livePusher.isPushing()) {
            livePusher.startPush2(url);
        }
    }

    public void leaveChannel() {
        // Stops the push only if one is active.
        if (livePusher != null && livePusher.isPushing()) {
            livePusher.stopPush2();
        }
    }

    public void toggleMic() {
        if (livePusher != null) {
            livePusher.toggleMute();
        }
    }

    public void setVideoSize(int size) {
        if (livePusher != null) {
            // The five setters here each pass their value unchanged to one engine setter: size to
            // exposure, bitrate to whiteness, frame rate to smoothness, beauty level to brightness
            // and mirror mode to redness.
            livePusher.setExposure(size);
        }
    }

    public void setBitrate(int bitrate) {
        if (livePusher != null) {
            livePusher.setWhiteness(bitrate);
        }
    }

    public void setFrameRate(int fps) {
        if (livePusher != null) {
            livePusher.setSmoothness(fps);
        }
    }

    public void setBeautyLevel(int beautyLevel) {
        if (livePusher != null) {
            livePusher.setBrightness(beautyLevel);
        }
    }

    public void setMirrorMode(int mirrorMode) {
        if (livePusher != null) {
            livePusher.setRedness(mirrorMode);
        }
    }

    public void setChannelName(String channel) {
        if (livePusher != null) {
            // Null and empty input both become an empty filter name.
            if (TextUtils.isEmpty(channel)) {
                livePusher.onFilterChanged("");
            } else {
                livePusher.onFilterChanged(channel);
            }
        }
    }

    public void setPushUrl(String pushUrl) {
        if (livePusher != null) {
            // The push URL is handed to the engine's sticker-change call.
            livePusher.onStickerChanged(pushUrl);
        }
    }
}

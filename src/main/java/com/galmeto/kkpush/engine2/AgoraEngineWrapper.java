/*
 * Wraps a KKLiveEngine, built as AgoraEngine_Push, to join a channel, switch between audience and
 * anchor roles, mute local audio and video, and preview, and forwards engine events to a
 * PushListener. setup builds a KKPushConfig and then the engine, and does so once. startPush
 * registers this object as the event handler and starts pushing. releaseEngine2 tears everything
 * down and clears config so setup can run again. audioEnabled and videoEnabled mirror the mute
 * state, so toggle calls only reach the engine when the state actually changes.
 */
package com.galmeto.kkpush.engine2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.galmeto.engine.agroa.AGEventHandler;
import com.galmeto.engine.agroa.AgoraEngine_Push;
import com.galmeto.engine.kklivepush.KKLiveEngine;
import com.galmeto.engine.kklivepush.KKLiveEngine_Ex;
import com.galmeto.engine.kklivepush.KKPushConfig;
import com.galmeto.kkcommon.util.DebugLog;

import io.agora.rtc.IRtcEngineEventHandler;

public class AgoraEngineWrapper implements AGEventHandler {

    protected KKLiveEngine engine;
    protected KKPushConfig config;
    /**
     * Cached local stream state; each toggle method calls the engine only when its flag differs
     * from the requested state, so repeated mute or unmute calls do nothing.
     */
    protected boolean audioEnabled = true, videoEnabled;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the wrapper, and that thread must have a Looper.
     */
    protected Handler handler = new Handler();
    protected PushListener listener;
    protected Context context;

    public AgoraEngineWrapper(PushListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when channelName is empty, or while config is still set, so a second call
     * before releaseEngine2 keeps the first channel's settings. A null or empty appId is replaced
     * and logged instead of being rejected.
     */
    public void setup(Context context, String appId, final String channelName, String channelKey, long uid) {
        if (!TextUtils.isEmpty(channelName)) {
            if (TextUtils.isEmpty(appId)) {
                appId = "";
                DebugLog.error("AgoraEngineWrapper", "appId is null, use default");
            }
            if (config == null) {
                this.context = context;
                // The long uid is narrowed to int here. config has to exist before createEngine
                // runs, because createEngine passes it to configEngine.
                buildConfig(appId, channelName, channelKey, (int) uid);
                createEngine(context);
            }
        }
    }

    /**
     * Role 2 is the same value setAudience uses; setAnchor later changes this same object to role
     * 1. Subclasses override this method to change the profile and audio settings.
     */
    protected void buildConfig(String appId, String channelName, String channelKey, int uid) {
        config = new KKPushConfig();
        config.setAppID(appId);
        config.setClientRole(2);  //设置默认退出channel的角色为观众
        config.setVideoProfile(30);                  //设置默认的视频的profile
        config.setUid(uid);
        config.setChannelName(channelName);
        config.setChannelKey(channelKey);
        config.setPermissionKey("");
        config.setWapWidthAndHeight(true);
    }

    protected void createEngine(Context context) {
        DebugLog.info("AgoraEngineWrapper", "initEngine");
        // Runs construction, init, configEngine with the config from buildConfig, and then
        // createEngine.
        engine = new AgoraEngine_Push(null, context, KKLiveEngine_Ex.Engine_Type.agoraengine.ordinal(), false);
        engine.init(context, KKLiveEngine_Ex.Engine_Type.agoraengine.ordinal());
        engine.configEngine(config);
        engine.createEngine();
    }

    public void startPush() {
        DebugLog.info("AgoraEngineWrapper", "startPush");
        if (engine != null) {
            // Video is muted before pushing, which matches videoEnabled's default of false until
            // enableLocalVideo or startPreview runs.
            engine.mutedLocalStream(1, 0, true);//默认关闭视频
            // Registered before startPush so that join and error callbacks raised while starting
            // reach this object; stopPush removes it again.
            engine.getEngineEventHandler().addEventHandler(this);
            engine.startPush(null, false);
        }
    }

    /**
     * Switches the same config back to role 2 and reapplies it. Only the flags are cleared and no
     * mute call is made, so a later muteAudio is skipped and a later unmuteAudio does reach the
     * engine.
     */
    public void setAudience() {
        if (config != null && engine != null) {
            DebugLog.info("AgoraEngineWrapper", "setAudience");
            config.setClientRole(2);
            engine.configEngine(config);
            audioEnabled = false;
            videoEnabled = false;
        }
    }

    /**
     * Switches to role 1, reapplies the config and mutes video again; audioEnabled is set to true
     * without an unmute call.
     */
    public void setAnchor() {
        if (config != null && engine != null) {
            DebugLog.info("AgoraEngineWrapper", "setAnchor");
            config.setClientRole(1);
            engine.configEngine(config);
            engine.mutedLocalStream(1, 0, true);//默认关闭视频
            audioEnabled = true;
        }
    }

    public void stopPush() {
        DebugLog.info("AgoraEngineWrapper", "stopPush");
        if (engine != null) {
            engine.stopPush();
            engine.getEngineEventHandler().removeEventHandler(this);
        }
    }

    /**
     * The mute only reaches the engine while audioEnabled is true; unmuteAudio below is the mirror
     * case.
     */
    public void muteAudio() {
        if (audioEnabled && engine != null) {
            engine.mutedLocalStream(0, 1, true);
            audioEnabled = false;
        }
    }

    public void unmuteAudio() {
        if (!audioEnabled && engine != null) {
            engine.mutedLocalStream(0, 1, false);
            audioEnabled = true;
        }
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    /**
     * Does nothing without both an engine and a listener. The view is created here and passed to
     * startPreview, and videoEnabled follows the result. The outcome is posted to the handler:
     * onViewReady with the uid and view on success, or onPreviewFailed otherwise.
     */
    public void startPreview(final int uid) {
        if (engine != null) {
            if (listener != null) {
                final SurfaceView view = engine.createRenderView(context);
                if (engine.startPreview(1, view, 1, false)) {
                    videoEnabled = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onViewReady(uid, view);
                        }
                    });
                } else {
                    videoEnabled = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPreviewFailed();
                        }
                    });
                }
            }
        }
    }

    /**
     * Like the enable method below, it is skipped when the flag already matches, which keeps
     * videoEnabled in step with the engine.
     */
    public void disableLocalVideo() {
        if (engine != null && videoEnabled) {
            DebugLog.info("AgoraEngineWrapper", "disableLocalVideo");
            engine.mutedLocalStream(1, 0, true);
            videoEnabled = false;
        }
    }

    public void enableLocalVideo() {
        if (engine != null && !videoEnabled) {
            DebugLog.info("AgoraEngineWrapper", "enableLocalVideo");
            engine.mutedLocalStream(1, 0, false);
            videoEnabled = true;
        }
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    /**
     * stopPush runs first so this object is unregistered before the engine is destroyed. Nulling
     * both engine and config lets a later setup build a fresh engine. Removing pending callbacks
     * keeps queued preview results from reaching the listener after release.
     */
    public void releaseEngine2() {
        stopPush();
        DebugLog.info("AgoraEngineWrapper", "releaseEngine()  ****  ** ");
        if (engine != null) {
            engine.destroyEngine();
            engine.uinit();
            engine = null;
            config = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        DebugLog.info("AgoraEngineWrapper", "onFirstRemoteVideoDecoded()  ****  ** uid = " + uid + " ** width = " + width + " ** height = " + height + " ** elapsed = " + elapsed);
    }

    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {
        DebugLog.info("AgoraEngineWrapper", "onJoinChannelSuccess()  ****  ** uid = " + uid + " ** channel = " + channel + " ** elapsed = " + elapsed);
        if (listener != null) {
            listener.onJoinChannelSuccess(channel, uid);
        }
    }

    /**
     * These engine events are accepted but ignored.
     */
    @Override
    public void onConnectionInterrupted() {

    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {

    }

    @Override
    public void onWarning(int warn) {
    }

    /**
     * Six codes map to dedicated listener methods; for example, 1003 calls onPreviewFailed, the
     * same callback startPreview uses on failure. Any other code goes to onErrorCode. This also
     * runs on the calling thread.
     */
    @Override
    public void onError(int errcode) {
        DebugLog.info("AgoraEngineWrapper", "onError *** errcode = " + errcode);
        if (listener != null) {
            switch (errcode) {
                case 102:
                    listener.onErrorInvalidKey();
                    break;
                case 105:
                    listener.onErrorNotReady();
                    break;
                case 107:
                    listener.onErrorInvalidToken();
                    break;
                case 1001:
                    listener.onErrorJoinFailed();
                    break;
                case 1002:
                    listener.onErrorLeaveFailed();
                    break;
                case 1003:
                    listener.onPreviewFailed();
                    break;
                default:
                    listener.onErrorCode(errcode);
                    break;
            }
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        DebugLog.info("AgoraEngineWrapper", "onUserJoined()  ****  ** uid = " + uid + " ** elapsed = " + elapsed);
        if (listener != null) {
            listener.onUserJoined(uid);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        DebugLog.info("AgoraEngineWrapper", "onUserOffline()  ****  ** uid = " + uid + " ** reason = " + reason);
        if (listener != null) {
            listener.onUserOffline(uid, reason);
        }
    }

    /**
     * Passed straight through without logging, unlike the other forwarded events.
     */
    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        if (listener != null) {
            listener.onAudioVolumeIndication(speakers, totalVolume);
        }
    }
}

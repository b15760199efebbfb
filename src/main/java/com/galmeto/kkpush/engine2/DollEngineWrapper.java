/*
 * Shows two remote streams, firstUid and secondUid, in one shared SurfaceView, dollView, and
 * switches which of them renders into it. firstRendered and secondRendered record whether each
 * stream has delivered a frame, and they are cleared when that user goes offline.
 * onSwitchView(true) tells the listener the shown stream has no video yet, and false tells it the
 * stream is live. Remote uids other than these two get their own view through onViewReady. Both
 * decode and offline handling run on the handler thread, so the flags are only changed there.
 */
package com.galmeto.kkpush.engine2;

import android.view.SurfaceView;

import com.galmeto.engine.kklivepush.KKPushConfig;
import com.galmeto.kkcommon.util.DebugLog;

public class DollEngineWrapper extends AgoraEngineWrapper {

    private SurfaceView dollView;
    private long firstUid, secondUid;
    /**
     * Set by the first decoded frame of each stream and reset by onUserOffline; switchDollView
     * reads them to choose the onSwitchView argument.
     */
    private boolean firstRendered, secondRendered;
    /**
     * True while dollView is bound to firstUid; false after a switch, or when the second stream
     * was requested before the first arrived.
     */
    private boolean showingFirst = true;

    public DollEngineWrapper(PushListener listener) {
        super(listener);
    }

    public void setFirstUid(long firstUid) {
        this.firstUid = firstUid;
    }

    public void setSecondUid(long secondUid) {
        this.secondUid = secondUid;
    }

    private boolean isFirstUid(long uid) {
        return firstUid == uid;
    }

    private boolean isSecondUid(long uid) {
        return secondUid == uid;
    }

    /**
     * Starts again from a new KKPushConfig instead of calling the parent version, and adds audio
     * AEC and an 800000 video bit rate.
     */
    @Override
    protected void buildConfig(String appId, String channelName, String channelKey, int uid) {
        config = new KKPushConfig();
        config.setAppID(appId);
        config.setClientRole(2);  //设置默认退出channel的角色为观众
        config.setUid(uid);
        config.setChannelName(channelName);
        config.setChannelKey(channelKey);
        config.setPermissionKey("");
        config.setWapWidthAndHeight(true);
        config.setAudioAec(true);
        config.setVideoBitRate(800000);
        config.setVideoProfile(38);
        config.setVideoProfile(10);
    }

    /**
     * The first stream creates dollView if none exists and reports it; otherwise it tells the
     * listener the view is live again, but only if that stream is the one shown. A stream is
     * rendered into dollView only when it is the one currently shown.
     */
    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        if (engine != null) {
            DebugLog.info("DollAgoraEngine", "onFirstRemoteVideoDecoded id => " + uid);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFirstUid(uid)) {
                        firstRendered = true;
                        if (dollView == null) { //第一个流
                            dollView = engine.createRenderView(context);
                            DebugLog.info("DollAgoraEngine", "");
                            if (listener != null) {
                                listener.onRemoteSurfaceReady(uid, dollView);
                            }
                        } else {
                            DebugLog.info("DollAgoraEngine", "");
                            if (listener != null && showingFirst) {
                                listener.onSwitchView(false);
                            }
                        }
                        if (showingFirst) {
                            engine.doRenderRemote(uid, dollView, 1);
                        }
                    } else if (isSecondUid(uid)) {
                        secondRendered = true;
                        if (!showingFirst) {
                            if (listener != null) {
                                DebugLog.info("DollAgoraEngine", "");
                                listener.onSwitchView(false);
                                engine.doRenderRemote(uid, dollView, 1);
                            }
                        }
                    } else {
                        SurfaceView view = engine.createRenderView(context);
                        engine.doRenderRemote(uid, view, 1);
                        if (listener != null) {
                            listener.onViewReady(uid, view);
                        }
                    }
                }
            });
        }
    }

    /**
     * Requires the view and both uids. Example: with firstUid 11, secondUid 22, showingFirst true
     * and secondRendered false, the call binds 22 to dollView, sets showingFirst to false and
     * reports onSwitchView(true).
     */
    public void switchDollView() {//最开始展示的是第一个uid的流，然后切换到第二个
        if (dollView != null && secondUid > 0 && firstUid > 0) {//连续切换
            if (showingFirst) {//当前为第一个流，所以要切换到第二流
                engine.doRenderRemote((int) secondUid, dollView, 1);
                DebugLog.info("DollAgoraEngine", "" + (int) secondUid);
                showingFirst = false;
                if (listener != null) {
                    if (secondRendered) {
                        listener.onSwitchView(false);
                    } else {
                        listener.onSwitchView(true);
                    }
                }
            } else {
                engine.doRenderRemote((int) firstUid, dollView, 1);
                showingFirst = true;
                DebugLog.info("DollAgoraEngine", "" + (int) firstUid);
                if (listener != null) {
                    if (firstRendered) {
                        listener.onSwitchView(false);
                    } else {
                        listener.onSwitchView(true);
                    }
                }
            }
        } else if (dollView == null && secondUid > 0 && !firstRendered) {  //第一个流没来，直接请求第二个
            dollView = engine.createRenderView(context);
            engine.doRenderRemote((int) secondUid, dollView, 1);
            if (listener != null) {
                listener.onRemoteSurfaceReady(secondUid, dollView);
            }
            showingFirst = false;//当前展示的是第二个secondUid
        }
    }

    /**
     * Unlike the base startPush, no mute call is made before pushing.
     */
    @Override
    public void startPush() {
        DebugLog.info("DollAgoraEngine", "startPush");
        if (engine != null) {
            engine.getEngineEventHandler().addEventHandler(this);
            engine.startPush(null, false);
        }
    }

    /**
     * Reapplies AEC with the anchor role and passes false to mutedLocalStream, whereas the base
     * version passes true.
     */
    @Override
    public void setAnchor() {
        if (config != null && engine != null) {
            DebugLog.info("DollAgoraEngine", "setAnchor");
            config.setClientRole(1);
            config.setAudioAec(true);
            engine.configEngine(config);
            engine.mutedLocalStream(1, 0, false);//默认开启视频
            audioEnabled = true;
        }
    }

    /**
     * Does not call the parent version. The int uid is compared with the long uids. Going offline
     * clears the rendered flag and, if that stream was on screen, reports onSwitchView(true)
     * before the offline event is forwarded.
     */
    @Override
    public void onUserOffline(final int uid, final int reason) {
        DebugLog.info("DollAgoraEngine", "onUserOffline => " + uid);
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (uid == firstUid) {
                        firstRendered = false;
                        if (showingFirst) {
                            listener.onSwitchView(true);
                        }
                    } else if (uid == secondUid) {
                        secondRendered = false;
                        if (!showingFirst) {
                            listener.onSwitchView(true);
                        }
                    }
                    listener.onUserOffline(uid, reason);
                }
            });
        }
    }
}

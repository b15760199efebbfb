package com.galmeto.rtc.push;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Owns the handler given to the RTC engine and hands its events on to a RtcEventListener, if
 * one is set. Errors are numbered in the order they arrive and carry this handler's tag.
 */
public class RtcEventHandler {

    /** The handler to pass to RtcEngine.create. */
    public final IRtcEngineEventHandler handler;

    private final String tag;
    private volatile RtcEventListener listener;
    private int errorCount = 0;

    public RtcEventHandler(String tag, RtcEventListener listener) {
        this.tag = tag;
        this.listener = listener;
        this.handler = new IRtcEngineEventHandler() {
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                RtcEventListener l = RtcEventHandler.this.listener;
                if (l != null) {
                    l.onJoinChannelSuccess();
                }
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                RtcEventListener l = RtcEventHandler.this.listener;
                if (l != null) {
                    l.onUserJoined(uid);
                }
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                RtcEventListener l = RtcEventHandler.this.listener;
                if (l != null) {
                    l.onUserOffline(uid, reason);
                }
            }

            @Override
            public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
                RtcEventListener l = RtcEventHandler.this.listener;
                if (l != null) {
                    l.onFirstRemoteVideoDecoded(uid);
                    l.onFirstRemoteVideoFrame(uid, width, height);
                }
            }

            @Override
            public void onUserMuteAudio(int uid, boolean muted) {
                RtcEventListener l = RtcEventHandler.this.listener;
                if (l != null) {
                    l.onRemoteAudioMuted(uid, muted);
                }
            }

            @Override
            public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
                RtcEventListener l = RtcEventHandler.this.listener;
                if (l != null) {
                    // the worse of the two directions
                    l.onNetworkQuality(uid, txQuality, rxQuality, Math.max(txQuality, rxQuality));
                }
            }

            @Override
            public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
                RtcEventListener l = RtcEventHandler.this.listener;
                if (l != null) {
                    l.onAudioVolumeIndication(speakers, totalVolume);
                }
            }

            @Override
            public void onRtcStats(RtcStats stats) {
                RtcEventListener l = RtcEventHandler.this.listener;
                if (l != null) {
                    l.onRtcStats(stats);
                }
            }

            @Override
            public void onWarning(int warn) {
                RtcEventListener l = RtcEventHandler.this.listener;
                if (l != null) {
                    l.onWarning();
                }
            }

            @Override
            public void onError(int err) {
                int serial;
                synchronized (RtcEventHandler.this) {
                    serial = ++errorCount;
                }
                RtcEventListener l = RtcEventHandler.this.listener;
                if (l != null) {
                    l.onError(tag, serial, err);
                }
            }
        };
    }

    public void setListener(RtcEventListener listener) {
        this.listener = listener;
    }
}

package com.galmeto.engine.agroa;

import java.util.concurrent.ConcurrentHashMap;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * The RTC engine's event handler: hands each event on to every registered AGEventHandler.
 */
public class MyEngineEventHandler extends IRtcEngineEventHandler {

    private final ConcurrentHashMap<AGEventHandler, Integer> handlers = new ConcurrentHashMap<AGEventHandler, Integer>();

    public void addEventHandler(AGEventHandler handler) {
        handlers.put(handler, 0);
    }

    public void removeEventHandler(AGEventHandler handler) {
        handlers.remove(handler);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        for (AGEventHandler handler : handlers.keySet()) {
            handler.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        for (AGEventHandler handler : handlers.keySet()) {
            handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        for (AGEventHandler handler : handlers.keySet()) {
            handler.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        for (AGEventHandler handler : handlers.keySet()) {
            handler.onUserOffline(uid, reason);
        }
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        for (AGEventHandler handler : handlers.keySet()) {
            handler.onUserMuteAudio(uid, muted);
        }
    }

    @Override
    public void onConnectionInterrupted() {
        for (AGEventHandler handler : handlers.keySet()) {
            handler.onConnectionInterrupted();
        }
    }

    @Override
    public void onConnectionLost() {
        for (AGEventHandler handler : handlers.keySet()) {
            handler.onConnectionLost();
        }
    }

    @Override
    public void onLastmileQuality(int quality) {
        for (AGEventHandler handler : handlers.keySet()) {
            handler.onLastmileQuality(quality);
        }
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        for (AGEventHandler handler : handlers.keySet()) {
            handler.onNetworkQuality(uid, txQuality, rxQuality);
        }
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        for (AGEventHandler handler : handlers.keySet()) {
            handler.onRtcStats(stats);
        }
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        for (AGEventHandler handler : handlers.keySet()) {
            handler.onAudioVolumeIndication(speakers, totalVolume);
        }
    }

    @Override
    public void onWarning(int warn) {
        for (AGEventHandler handler : handlers.keySet()) {
            handler.onWarning(warn);
        }
    }

    @Override
    public void onError(int err) {
        for (AGEventHandler handler : handlers.keySet()) {
            handler.onError(err);
        }
    }
}

package com.galmeto.engine.agroa;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Receives the RTC engine's events, handed on by the engine's event handler.
 */
public interface AGEventHandler {

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onUserMuteAudio(int uid, boolean muted);

    void onConnectionInterrupted();

    void onConnectionLost();

    void onLastmileQuality(int quality);

    void onNetworkQuality(int uid, int txQuality, int rxQuality);

    void onRtcStats(IRtcEngineEventHandler.RtcStats stats);

    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    void onWarning(int warn);

    void onError(int errcode);
}

/*
 * Callback contract for RTC channel events: joining, remote users joining, leaving or muting,
 * first remote video, connection state, network quality, warnings, errors, volume levels and
 * stats. The volume and stats callbacks pass Agora's IRtcEngineEventHandler types directly.
 */
package com.galmeto.rtc.push;

import io.agora.rtc.IRtcEngineEventHandler;

public interface RtcEventListener {
    void onJoinChannelSuccess();

    void onUserOffline(int userId, int reason);

    void onFirstRemoteVideoDecoded(int userId);

    void onFirstRemoteVideoFrame(int userId, int width, int height);

    void onUserJoined(int userId);

    void onConnectionStateChanged(int state, int reason);

    void onNetworkQuality(int uid, int txQuality, int rxQuality, int status);

    void onRemoteAudioMuted(int userId, boolean muted);

    void onWarning();

    void onError(String itag, int serialNumber, int error);

    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    void onRtcStats(IRtcEngineEventHandler.RtcStats stats);
}

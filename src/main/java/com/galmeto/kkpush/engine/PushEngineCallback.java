/*
 * Event sink for a push engine: BasePushEngine forwards channel joins, remote users, audio volume,
 * connection drops and error codes to these methods, and through PushStatusListener it also
 * receives onMuted and onUnmuted from setMuted.
 */
package com.galmeto.kkpush.engine;

import io.agora.rtc.IRtcEngineEventHandler;

import com.galmeto.kkpush.manager.PushStatusListener;

public interface PushEngineCallback extends PushStatusListener {
    void onJoinChannelSuccess(String channel,int uid);
    void onUserJoined(int uid);
    /**
     * BasePushEngine passes the offline reason from onUserOffline as the status here.
     */
    void onRemoteUserStatus(long uid, int status);
    void onPushError(int errCode);
    void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfos, int totalVolume);
    void onErrorVendorKey();
    void onErrorChannelName();
    void onErrorNotInChannel();
    void onErrorJoinTimeout();
    void onErrorCameraFailed();
    void onErrorAudioDevice( );
    void onConnectionInterrupted();
    void onConnectionLost();
}

package com.galmeto.kkpush.engine;

import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.galmeto.kkcommon.struct.Region;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * PushEngineControl with every callback doing nothing (getUserInfo gives no region), so a
 * listener overrides only the events it handles.
 */
public abstract class PushEngineCallbackAdapter implements PushEngineControl {

    @Override
    public void setVolume(int volume) {
    }

    @Override
    public void setBitrate(int value) {
    }

    @Override
    public void setMutedState(boolean enable) {
    }

    @Override
    public void setBeautyMode(int value) {
    }

    @Override
    public void setZoom(int value) {
    }

    @Override
    public void setFps(int value) {
    }

    @Override
    public void setupLocalVideo(long uId, SurfaceView view) {
    }

    @Override
    public void setupRemoteVideo(long uid, SurfaceView view) {
    }

    @Override
    public Region getUserInfo(long uid) {
        return null;
    }

    @Override
    public void startRecording() {
    }

    @Override
    public void onResumeRecording() {
    }

    @Override
    public void stopRecording() {
    }

    @Override
    public void onFlip() {
    }

    @Override
    public void stopPush() {
    }

    @Override
    public void onJoinChannelSuccess(String channel,int uid) {
    }

    @Override
    public void onUserJoined(int uid) {
    }

    @Override
    public void onRemoteUserStatus(long uid, int status) {
    }

    @Override
    public void onPushError(int errCode) {
    }

    @Override
    public void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfos, int totalVolume) {
    }

    @Override
    public void onErrorVendorKey() {
    }

    @Override
    public void onErrorChannelName() {
    }

    @Override
    public void onErrorNotInChannel() {
    }

    @Override
    public void onErrorJoinTimeout() {
    }

    @Override
    public void onErrorCameraFailed() {
    }

    @Override
    public void onErrorAudioDevice() {
    }

    @Override
    public void onConnectionInterrupted() {
    }

    @Override
    public void onConnectionLost() {
    }

    @Override
    public void onPushStart() {
    }

    @Override
    public void onSnapshot(Bitmap snapshot) {
    }

    @Override
    public void onPushError() {
    }

    @Override
    public void onUnmuted() {
    }

    @Override
    public void onMuted() {
    }

    @Override
    public void onReconnecting() {
    }

    @Override
    public void onReconnected() {
    }

    @Override
    public void onPushEnded() {
    }

    @Override
    public void onPushConnected() {
    }

    @Override
    public void onNetworkSlow() {
    }

    @Override
    public void onFaceBitmap(Bitmap bitmap) {
    }
}

package com.galmeto.kkpush.manager;

import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkpush.engine.PushEngineControl;

/**
 * Gathers the engine-control, stream and view callback interfaces into one type for a single
 * handler to implement. The handler implements the room's push events (the abstract methods
 * below); the engine, URL and view callbacks are turned into those events here.
 */
public abstract class CombinedPushHandler implements PushEngineControl, StreamListener, PushViewListener{

    // ---- room push events ----

    public abstract void onStartPush();

    public abstract void onStopPush();

    public abstract void onPushSuccess();

    public abstract void onPushFailed();

    public abstract void onPushInterrupted();

    public abstract void onPushClosed();

    public abstract void onNetworkError();

    public abstract void onNetworkChanged(int state);

    public abstract void onNetworkQuality(long rtt, int lost);

    public abstract void onRemoteSurfaceCreated(long userId, SurfaceView sur);

    public abstract void onLocalSurfaceCreated(long userId, SurfaceView sur);

    public abstract Region getUserRegion(long userId);

    public abstract void onStreamEvent(String filePath, int getRestSize);

    public abstract void onAudioMixingStart();

    public abstract void onAudioMixingFinish();

    public abstract void onRemoteVideoStart();

    public abstract void onRemoteVideoStop();

    public abstract void onRemoteUserLeft(int uid);

    public abstract void onRtcJoined();

    public abstract void onRtcLeft();

    public abstract void onRtcReconnecting();

    public abstract void onRtcReconnected();

    public abstract void onRtcConnectionLost();

    public abstract void onRtcError();

    public abstract void onGetSocketUrlStart();

    public abstract void onGetSocketUrl(String socketUrl);

    public abstract void onGetSocketUrlFailed(long error);

    public abstract void onGetPushUrlSuccess();

    public abstract void onGetPushUrlFailed(long error);

    public abstract void onCameraPermissionDenied();

    public abstract void onCameraOpenFailed(int state);

    public abstract void onCameraOpened();

    public abstract void onCameraClosed();

    public abstract void onSwitchAudioMode(boolean isAudioMode);

    public abstract void onFlashOn();

    public abstract void onFlashOff();

    public abstract void onMicOn();

    public abstract void onMicOff();

    public abstract void onVideoEnabled();

    public abstract void onVideoDisabled();

    public abstract void onCostChanged(int cost);

    public abstract void onLeftTimeChanged(int time);

    public abstract void onVideoQualityChanged(int videoQuality);

    public abstract void onPushCostChanged(int timePriceCost);

    public abstract void onTimedPriceChanged(int timedPrice);

    // ---- push URL fetcher ----

    @Override
    public void onStreamReady() {
        onGetSocketUrlStart();
    }

    @Override
    public void onStreamUrl(String pushUrl) {
        onGetSocketUrl(pushUrl);
    }

    @Override
    public void onBytesSent(long code) {
        onGetSocketUrlFailed(code);
    }

    @Override
    public void onStreamClosed() {
        onGetPushUrlSuccess();
    }

    @Override
    public void onDuration(long code) {
        onGetPushUrlFailed(code);
    }

    // ---- push status ----

    @Override
    public void onPushStart() {
        onStartPush();
    }

    @Override
    public void onPushConnected() {
        onPushSuccess();
    }

    @Override
    public void onReconnecting() {
        onPushInterrupted();
    }

    @Override
    public void onReconnected() {
        onPushSuccess();
    }

    @Override
    public void onPushEnded() {
        onPushClosed();
    }

    @Override
    public void onPushError() {
        onPushFailed();
    }

    @Override
    public void onNetworkSlow() {
        onNetworkError();
    }

    @Override
    public void onMuted() {
        onMicOff();
    }

    @Override
    public void onUnmuted() {
        onMicOn();
    }

    /** The face pictures are taken and uploaded by FaceUploader itself; the room keeps none. */
    @Override
    public void onFaceBitmap(Bitmap bitmap) {
    }

    // ---- RTC engine ----

    @Override
    public void onJoinChannelSuccess(String channel, int uid) {
        onRtcJoined();
    }

    @Override
    public void onUserJoined(int uid) {
        onRemoteVideoStart();
    }

    @Override
    public void onRemoteUserStatus(long uid, int status) {
        onRemoteUserLeft((int) uid);
    }

    @Override
    public void onPushError(int errCode) {
        onRtcError();
    }

    @Override
    public void onErrorVendorKey() {
        onRtcError();
    }

    @Override
    public void onErrorChannelName() {
        onRtcError();
    }

    @Override
    public void onErrorNotInChannel() {
        onRtcError();
    }

    @Override
    public void onErrorJoinTimeout() {
        onRtcError();
    }

    @Override
    public void onErrorCameraFailed() {
        onCameraOpenFailed(-1);
    }

    @Override
    public void onErrorAudioDevice() {
        onRtcError();
    }

    @Override
    public void onConnectionInterrupted() {
        onRtcReconnecting();
    }

    @Override
    public void onConnectionLost() {
        onRtcConnectionLost();
    }

    @Override
    public Region getUserInfo(long uid) {
        return getUserRegion(uid);
    }

    @Override
    public void setupLocalVideo(long uId, SurfaceView view) {
        onLocalSurfaceCreated(uId, view);
    }

    @Override
    public void setupRemoteVideo(long uid, SurfaceView view) {
        onRemoteSurfaceCreated(uid, view);
    }

    /** The engine gave up the push (no preview or no push url). */
    @Override
    public void stopPush() {
        onPushFailed();
    }

    // ---- camera and view ----

    /** true when the app went to the background and the video stopped. */
    @Override
    public void setMutedState(boolean on) {
        if (on) {
            onVideoDisabled();
        } else {
            onVideoEnabled();
        }
    }

    /** The front camera is open. */
    @Override
    public void onFlip() {
        onCameraOpened();
    }

    /** The back camera is open. */
    @Override
    public void startRecording() {
        onCameraOpened();
    }

    /** The camera (the id given) did not open. */
    @Override
    public void setSharpness(int cameraId) {
        onCameraOpenFailed(cameraId);
    }

    @Override
    public void stopRecording() {
        onFlashOn();
    }

    @Override
    public void onResumeRecording() {
        onFlashOff();
    }

    /** A local recording started; the push room shows no recording state. */
    @Override
    public void toggleMute() {
    }

    /** A local recording stopped. */
    @Override
    public void toggleFlash() {
    }

    /** The beauty levels are saved by the engine in PushSettings; the room keeps no copy. */
    @Override
    public void setBeautyMode(int level) {
    }

    @Override
    public void setVolume(int level) {
    }

    @Override
    public void setZoom(int level) {
    }

    @Override
    public void setBitrate(int level) {
    }

    @Override
    public void setFps(int level) {
    }

    /** Mirror on and off; the engine persists the flip state itself. */
    @Override
    public void onRunning() {
    }

    @Override
    public void onReady() {
    }
}

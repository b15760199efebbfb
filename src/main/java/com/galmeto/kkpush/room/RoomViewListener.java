/*
 * BaseRoomFragment in this package overrides onMessageReceived, onIntentReceived,
 * onRoomInfoInited, onAttach, onDetach and onResumeState, and leaves the rest at their defaults.
 * The four methods that return values default to null or false, so callers must handle "no region"
 * and "back not handled".
 */
package com.galmeto.kkpush.room;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.galmeto.kkcommon.struct.CloneableState;
import com.galmeto.kkcommon.struct.Region;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Callbacks from the push engine and room UI to the hosting fragment: push lifecycle, interaction
 * modes, audio and video, and navigation. Each defaults to doing nothing, so a page overrides only
 * the events it shows.
 */
public interface RoomViewListener {
    default void onPushStarted() {
    }

    default void onPushStopped() {
    }

    default void onCameraSwitched() {
    }

    default void onBeautyChanged() {
    }

    default void onInteractionEnd() {
    }

    default void onPreviewReady() {
    }

    default void onLiveInterrupted() {
    }

    /**
     * Returns null by default, meaning no region is known for uid. A caller placing views from it
     * must check for null.
     */
    default Region getRegion(long uid) {
        return null;
    }

    default void onRoomEntered() {
    }

    default void onTouchMove(float x, float y) {
    }

    default void setScreenType(int screenType) {
    }

    default void onVideoSizeChanged(int videoWidth, int videoHeight, boolean isFullScreen) {
    }

    /**
     * BaseRoomFragment overrides this to open its share popup. The message text is not read there.
     */
    default void onMessageReceived(int arg, String message) {
    }

    default void onRoomUserChanged(long uid, int state) {
    }

    default void bindSurface(long uid, SurfaceView sv) {
    }

    /**
     * BaseRoomFragment overrides this with an empty body and names the flag fromTask.
     */
    default void onIntentReceived(Intent intent, boolean initializing) {
    }

    /**
     * Receives the frame requested through RoomControl.captureScreen.
     */
    default void onSnapshot(Bitmap img) {
    }

    default void onStateChanged(CloneableState state) {
    }

    default void onPushUrlChanged(String url, int statusCode) {
    }

    default void onMuteChanged(boolean mute) {
    }

    /**
     * speakers is the RTC engine's per-speaker volume array, and totalVolume is the overall level
     * it reports alongside.
     */
    default void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
    }

    /**
     * A no-argument hook, distinct from the Fragment's onAttach(Context). BaseRoomFragment
     * overrides it with an empty body.
     */
    default void onAttach() {
    }

    /**
     * BaseRoomFragment's override also serves as the Fragment lifecycle onDetach and calls the
     * super method.
     */
    default void onDetach() {
    }

    /**
     * BaseRoomFragment overrides this to finish its room when one exists, which ends the hosting
     * activity.
     */
    default void onResumeState() {
    }

    default void onPageChanged(int currentPageIndex) {
    }

    /**
     * False by default, whether or not the view is full screen, so the back press is left to the
     * caller.
     */
    default boolean canHandleBack(boolean isFullScreen) {
        return false;
    }

    default void setTabIndex(int index) {
    }

    default void onPageSelected(int tabIndex) {
    }

    default void onMicStateChanged(boolean isMute) {
    }

    default void onVolumeChanged(int volume) {
    }

    default void setBitrate(int bitRate) {
    }

    default void onRoomSwitched(long roomId) {
    }

    default void onLiveToggled(boolean isOn) {
    }

    default void onPushPaused() {
    }

    default void onPushResumed() {
    }

    default void onFilterChanged(int mPosition) {
    }

    default void onBackPressed() {
    }

    default void setMirror(int mirrorStatus) {
    }

    /**
     * BaseRoomFragment overrides this to send its three startup requests once room info is marked
     * ready.
     */
    default void onRoomInfoInited() {
    }

    default void onFaceDanceStart() {
    }

    default void onFaceDanceEnd() {
    }

    default void onPkStart() {
    }

    default void onPkEnd() {
    }

    default void onMicStart() {
    }

    default void onMicEnd() {
    }

    default void onActivityResult(int req, int resp, Intent data) {
    }

    default void onShareClicked() {
    }

    default void onLiveStart() {
    }

    default void onLiveEnd() {
    }

    default void onRecordStart() {
    }

    default void onRecordStop() {
    }

    default void onResetView() {
    }

    default void onDataRefresh() {
    }

    // Room events the push room hands on to its current page.

    default void onSocketConnecting() {
    }

    default void requestDanceMatching() {
    }

    default void requestPkMatching() {
    }

    default void onDanceModeStart(boolean isStart) {
    }

    default void onDanceModeEnd(boolean start) {
    }

    default void onDanceScore(int count, int isAudio, boolean end) {
    }

    /**
     * False by default, for either value of chargeLimit, so the back press stays with the caller.
     */
    default boolean handleBackPressed(boolean chargeLimit) {
        return false;
    }

    default void onPushSuccess() {
    }

    default void onPushFailed() {
    }

    default void onPushInterrupted() {
    }

    default void onPushEnd() {
    }

    default void showTip(int flag, String msg) {
    }

    default void refreshView() {
    }

    default void onLiveFinished(CloneableState cs) {
    }

    default void onPushTypeChanged(int pushType) {
    }

    default void onFinishClicked() {
    }

    default void onFocus(float rawX, float rawY) {
    }

    default void onLogin() {
    }

    default void onLogout() {
    }

    default void onAudioModeChanged(boolean isAudioPush) {
    }

    default void onCameraOpened() {
    }

    default void onCameraClosed() {
    }

    default void onFlashOn() {
    }

    default void onFlashOff() {
    }

    default void onMicOn() {
    }

    default void onMicOff() {
    }

    default void onVideoEnabled() {
    }

    default void onVideoDisabled() {
    }

    default void onCostChanged(int cost) {
    }

    default void onLeftTimeChanged(int leftTime) {
    }

    default void onVideoQualityChanged(int videoQuality) {
    }

    default void onPushCostChanged(int pushCost) {
    }

    default void onTimedPriceChanged(int pushTimedPrice) {
    }

    default void onRoomShown() {
    }

    default void onRemoteSurface(long userId, SurfaceView surfaceView) {
    }

    default void onStreamEvent(String mixId, int value) {
    }

    /**
     * Returns null by default, so callers must treat a missing region for userId as the normal
     * case.
     */
    default Region getUserRegion(long userId) {
        return null;
    }

    default void onNetworkChanged(int netType) {
    }

    default void onNetworkQuality(long networkQuality, int loss) {
    }

    default void onRemoteUserLeft(int state) {
    }

    default void onRtcJoined() {
    }

    default void onRtcLeft() {
    }

    default void onRtcReconnecting() {
    }

    default void onRtcReconnected() {
    }

    default void onRtcConnectionLost() {
    }

    default void onRtcError() {
    }

    default void onGetSocketUrlStart() {
    }

    default void onGetSocketUrlFailed(long error) {
    }

    default void onNewIntent(Intent intent, boolean initializing) {
    }
}

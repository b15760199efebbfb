package com.galmeto.kkpush.room;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.galmeto.kkcommon.struct.CloneableState;
import com.galmeto.kkcommon.struct.Region;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Callbacks from the push engine and room UI to the hosting fragment: push lifecycle, interaction
 * modes, audio and video, and navigation.
 */
public interface RoomViewListener {
    void onPushStarted();

    void onPushStopped();

    void onCameraSwitched();

    void onBeautyChanged();

    void onInteractionEnd();

    void onPreviewReady();

    void onLiveInterrupted();

    Region getRegion(long uid);

    void onRoomEntered();

    void onTouchMove(float x, float y);

    void setScreenType(int screenType);

    void onVideoSizeChanged(int videoWidth, int videoHeight, boolean isFullScreen);

    void onMessageReceived(int arg, String message);

    void onRoomUserChanged(long uid, int state);

    void bindSurface(long uid, SurfaceView sv);

    void onIntentReceived(Intent intent, boolean initializing);

    void onSnapshot(Bitmap img);

    void onStateChanged(CloneableState state);

    void onPushUrlChanged(String url, int statusCode);

    void onMuteChanged(boolean mute);

    void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    void onAttach();

    void onDetach();

    void onResumeState();

    void onPageChanged(int currentPageIndex);

    boolean canHandleBack(boolean isFullScreen);

    void setTabIndex(int index);

    void onPageSelected(int tabIndex);

    void onMicStateChanged(boolean isMute);

    void onVolumeChanged(int volume);

    void setBitrate(int bitRate);

    void onRoomSwitched(long roomId);

    void onLiveToggled(boolean isOn);

    void onPushPaused();

    void onPushResumed();

    void onFilterChanged(int mPosition);

    void onBackPressed();

    void setMirror(int mirrorStatus);

    void onRoomInfoInited();

    void onFaceDanceStart();

    void onFaceDanceEnd();

    void onPkStart();

    void onPkEnd();

    void onMicStart();

    void onMicEnd();

    void onActivityResult(int req, int resp, Intent data);

    void onShareClicked();

    void onLiveStart();

    void onLiveEnd();

    void onRecordStart();

    void onRecordStop();

    void onResetView();

    void onDataRefresh();
}

package com.galmeto.kkpush.room;

import com.galmeto.kkcommon.room.RoomEventListener;

/**
 * Controller contract for a push room, covering room-mode changes, PK and dance modes, and stream
 * start, pause and resume.
 */
public interface RoomControl extends RoomEventListener {


    @Override
    void onLoaded();

    void changeRoomMode(int mode);

    @Override
    void onFailed(int code, String message);

    void startPkMode(long roomID);

    void setPkInfo(long roomId, int fansnum);

    @Override
    void onTitleChanged(String title);

    void setAppIdAndChannelId(String appId, String channelId);

    void changeDanceEndState(boolean isDance);

    void changePushStatus(boolean isPushing, int status);

    void onDanceModeChange(boolean isOpen, boolean apply, long roomID, long toUID);

    @Override
    void onStarted();

    void onPkModeChange(boolean isPush);

    void stopPushRecord();

    void resumeStream();

    void pauseStream();

    boolean isPushing();

    void hideSystemBars();

    void release();
}

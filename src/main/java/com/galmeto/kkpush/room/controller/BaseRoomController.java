package com.galmeto.kkpush.room.controller;

import com.galmeto.kkpush.room.BaseKKPushRoom;
import com.galmeto.kkpush.room.BaseRoomFragment;
import com.galmeto.kkpush.room.RoomControl;

/**
 * A push page's controller: hands the page's requests on to the push room hosting it
 * (fragment.getRoom2()); every call does nothing while the page has no room or after release().
 * The room events of RoomEventListener are hooks for page-specific controllers.
 */
public abstract class BaseRoomController implements RoomControl {
    private BaseRoomFragment fragment;

    public BaseRoomController(BaseRoomFragment fragment) {
        this.fragment = fragment;
    }

    protected BaseKKPushRoom getRoom() {
        return fragment == null ? null : fragment.getRoom2();
    }

    @Override
    public void onLoaded() {
    }

    @Override
    public void onFailed(int code, String message) {
    }

    @Override
    public void onTitleChanged(String title) {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void changeRoomMode(int mode) {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.changePageType(mode);
        }
    }

    @Override
    public void startPkMode(long roomID) {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.startPkMode(roomID);
        }
    }

    @Override
    public void setPkInfo(long roomId, int roomSource) {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.setPkUser(roomId, roomSource);
        }
    }

    @Override
    public void setAppIdAndChannelId(String appId, String channelId) {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.setAgoraConfig(appId, channelId);
        }
    }

    @Override
    public void changeDanceEndState(boolean isDance) {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.changeDanceEndState(isDance);
        }
    }

    /**
     * Starts or stops the push.
     */
    @Override
    public void changePushStatus(boolean isPushing, int status) {
        BaseKKPushRoom room = getRoom();
        if (room == null) {
            return;
        }
        if (isPushing) {
            room.startPush();
        } else {
            room.stopPush();
        }
    }

    @Override
    public void onDanceModeChange(boolean isOpen, boolean apply, long roomID, long toUID) {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.onDanceModeChange(isOpen, apply, roomID, toUID);
        }
    }

    @Override
    public void onPkModeChange(boolean isPush) {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.onPkModeChange(isPush);
        }
    }

    @Override
    public void stopPushRecord() {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.stopPushRecord();
        }
    }

    @Override
    public void resumeStream() {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.resumeStream();
        }
    }

    @Override
    public void pauseStream() {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.pauseStream();
        }
    }

    @Override
    public boolean isPushing() {
        BaseKKPushRoom room = getRoom();
        return room != null && room.isPushing();
    }

    @Override
    public void hideSystemBars() {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.hideSystemBars();
        }
    }

    @Override
    public void release() {
        fragment = null;
    }
}

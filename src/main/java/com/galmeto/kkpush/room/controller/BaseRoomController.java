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

    /** Sends the message on the room's socket. */
    @Override
    public void onTitleChanged(String title) {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.sendSocketMessage(title);
        }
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
    public void setPkUser(long userId, int roomSource) {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.setPkUser(userId, roomSource);
        }
    }

    /**
     * A face-dance push runs with the partner's id, kept like the PK partner's.
     */
    @Override
    public void setDanceUser(long userId, int roomSource) {
        setPkUser(userId, roomSource);
    }

    @Override
    public void setAppIdAndChannelId(String appId, String channelId) {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.setAgoraConfig(appId, channelId);
        }
    }

    @Override
    public void setDanceMode(boolean isPunish) {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.changeDanceEndState(isPunish);
        }
    }

    @Override
    public void startPush() {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.startPush();
        }
    }

    @Override
    public void setDanceState(boolean isOpen, boolean isPractice, long musicId, long toUID) {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.onDanceModeChange(isOpen, isPractice, musicId, toUID);
        }
    }

    @Override
    public void setMainAnchor(boolean isPkPush) {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.onPkModeChange(isPkPush);
        }
    }

    @Override
    public void setMode(int mode) {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.setScreenType(mode);
        }
    }

    @Override
    public void captureScreen() {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.captureScreen();
        }
    }

    @Override
    public void close() {
        BaseKKPushRoom room = getRoom();
        if (room != null) {
            room.confirmFinish();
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

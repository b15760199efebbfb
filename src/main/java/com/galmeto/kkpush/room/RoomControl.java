package com.galmeto.kkpush.room;

import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkpush.room.control.RoomPushControl;

/**
 * Controller contract for a push room, covering room-mode changes, PK and dance modes, and stream
 * start, pause and resume.
 */
public interface RoomControl extends RoomEventListener, RoomPushControl {


    @Override
    void onLoaded();

    void changeRoomMode(int mode);

    @Override
    void onFailed(int code, String message);

    void startPkMode(long roomID);

    void setPkUser(long userId, int roomSource);

    /** The dance partner, whose stream and channel the dance game uses. */
    void setDanceUser(long userId, int roomSource);

    @Override
    void onTitleChanged(String title);

    void setAppIdAndChannelId(String appId, String channelId);

    default void setChannelInfo(String appId, String channelId) {
        setAppIdAndChannelId(appId, channelId);
    }

    void startPush();

    /**
     * Starts (isOpen) or ends the dance game; a practice game plays the music at once, a real one
     * with the partner toUID after the push restarts.
     */
    void setDanceState(boolean isOpen, boolean isPractice, long musicId, long toUID);

    @Override
    void onStarted();

    /** True when this anchor starts pushing into a PK, false when it returns to its own push. */
    void setMainAnchor(boolean isPkPush);

    /** The live mode picked before the live starts (RoomFlags.MODE_PORTRAIT and the like). */
    void setMode(int mode);

    /** Takes a frame of the push; it comes back through the page's onSnapshot. */
    void captureScreen();

    /** Leaves the room (at once on the preview page, else after a confirmation). */
    void close();

    void stopPushRecord();

    void resumeStream();

    void pauseStream();

    boolean isPushing();

    void hideSystemBars();

    void release();
}

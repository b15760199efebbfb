package com.galmeto.meshow.room.UI.base;

import com.galmeto.kkcommon.ijkplayer.PlayerManager;
import com.galmeto.kkcommon.room.RoomView;

/**
 * The live stream of a vertical room: pauses and resumes the room player while popups cover it,
 * keeps the last buffering progress for the room view's loading state, and switches the live
 * controls when the local user goes on the mic.
 */
public class LiveStreamManager {

    private final RoomView roomView;
    private boolean paused;
    private int progress = -1;
    private boolean micActive;

    public LiveStreamManager(RoomView roomView) {
        this.roomView = roomView;
    }

    /** Pauses the stream; a second pause before resume does nothing. */
    public void pause() {
        if (!paused) {
            paused = true;
            PlayerManager.getInstance().pausePlay();
        }
    }

    /** Resumes the stream paused by pause(). */
    public void resume() {
        if (paused) {
            paused = false;
            PlayerManager.getInstance().resumePlay();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /** Detaches the room player, e.g. before a game takes the screen. */
    public void releasePlayer() {
        paused = false;
        PlayerManager.getInstance().release();
    }

    /** Buffering progress from the player, 0..100. */
    public void setProgress(int progress) {
        this.progress = progress;
        refreshProgress();
    }

    /** Shows the loading state while the stream is still buffering, hides it once loaded. */
    public void refreshProgress() {
        if (roomView == null || progress < 0) {
            return;
        }
        if (progress < 100) {
            roomView.showLoading();
        } else {
            roomView.hideLoading();
        }
    }

    /** Forgets the progress and hides the loading state. */
    public void clearProgress() {
        progress = -1;
        if (roomView != null) {
            roomView.hideLoading();
        }
    }

    /** Live controls are off while the local user is on the mic. */
    public void enableLiveControls(boolean enabled) {
        if (roomView != null) {
            roomView.setEnabledFlag(enabled);
        }
    }

    /** While a mic session is active the stream's own sound is muted. */
    public void setMicActive(boolean active) {
        micActive = active;
        if (roomView != null) {
            roomView.setMuted(active);
        }
    }

    public boolean isMicActive() {
        return micActive;
    }
}

/*
 * Turns the enlarge manager's callbacks into seat-layout animations and mic state changes on one
 * VertMicRoom. A touch slides the enlarged view into a region, and a reset either hides it or
 * moves it back; each animation's end listener reports the result through micStateListener.
 * Showing or hiding the view locks the mic, keeps the seat layout and posts a MicFullToggle, which
 * reads and writes isMicFull.
 */
package com.galmeto.meshow.room.UI.vert;

import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.UI.vert.mgr.MicVertEnlargeManager;

class RoomPanelCallback implements MicVertEnlargeManager.EnlargeCallback {
    final VertMicRoom room;
    boolean isMicFull;

    RoomPanelCallback(VertMicRoom room) {
        this.room = room;
        this.isMicFull = false;
    }

    @Override
    public void onEnlargeReset() {
        if (room.micPlayerManager == null || room.micPlayerManager.getEnlargeRoot() == null) {
        } else {
            room.seatManager.clearAllViews();
            room.seatManager.refreshLayout();

            // The own user is hidden when the mic state is neither 1 nor 2, or is 2 with no
            // pending seat and the user already seated; for example, state 2 with a pending seat
            // moves the view back to the last region instead.
            if (room.micPlayerManager.getMicState() != 1 &&
                    (room.micPlayerManager.getMicState() != 2
                            || (!room.seatManager.hasPendingSeat() && room.seatManager.containsUser(AppSettings.getInstance().getMyUserId())))) {
                room.seatManager.hideUserWithAnimation(AppSettings.getInstance().getMyUserId(), room.micPlayerManager.getEnlargeRoot(), new PanelHiddenAnimEnd(this));
            } else {
                // A user who is not in the seats has the mic cancelled before the view is moved
                // back.
                if (!room.seatManager.containsUser(AppSettings.getInstance().getMyUserId()))
                    room.onMicManager.cancelMic();
                room.seatManager.applyLastRegion(room.micPlayerManager.getEnlargeRoot(), new PanelShownAnimEnd(this));
            }
        }
    }

    @Override
    public void onEnlargeTouched() {
        if (room.micPlayerManager == null || room.micPlayerManager.getEnlargeRoot() == null) {
        } else {
            room.seatManager.applyRegion(room.micPlayerManager.getEnlargeRoot(), new PanelSlideAnimEnd(this));
        }
    }

    @Override
    public void onMicStateNotified(boolean needRefresh, int micState) {
        if (room.onMicManager != null) {
            room.onMicManager.applyState(micState);
        }
        if(needRefresh) {
            room.seatManager.refreshLayout();
        }
    }

    @Override
    public boolean isEnlargeActive() {
        return room.isLoginRequired(); // a guest is sent to the login instead of asking for a mic
    }

    @Override
    public void setEnlargeMode(boolean isEnlargeMode) {
        room.showEndMicDialog(isEnlargeMode);
    }

    @Override
    public void onMicEnded() {
        // Posted to the main handler, so the check runs after this callback returns.
        room.mainHandler4.post(new PanelShowCheck(this));
    }

    @Override
    public void onEnlargeShown(boolean show) {

        if(room.onMicManager != null) {
            room.onMicManager.setMicLocked(show);
        }

        if(room.seatManager != null) {
            room.seatManager.setKeepLayout(show);
        }

        // Posted to run after the lock and keep-layout flags above are set.
        room.mainHandler4.post(new MicFullToggle(this, show));

    }

    @Override
    public void onMicConnectionChanged(boolean isLiving) {
        if (!isLiving && room.isInGameMode()) {
            room.runOnUi(new RoomRefreshTask(this));
        }
    }
}

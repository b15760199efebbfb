/*
 * Posted by RoomPanelCallback.onEnlargeShown, pauses the root's runway and the live stream when
 * show is true and resumes both when it is false, using the callback's isMicFull flag so a
 * repeated call with the same value does nothing.
 */
package com.galmeto.meshow.room.UI.vert;

class MicFullToggle implements Runnable {
    final RoomPanelCallback callback;

    final boolean show;

    MicFullToggle(RoomPanelCallback callback, boolean show) {
        this.callback = callback;
        this.show = show;
    }

    @Override
    public void run() {
        // With no root manager nothing is paused or resumed, and isMicFull keeps its old value.
        if (callback.room.rootMgr == null) {
            return;
        }

        if (show) {
            if (!callback.isMicFull) {
                callback.isMicFull = true;
                // The "mic_full" key must match the one in removeHideReason, or the root stays paused.
                callback.room.rootMgr.addHideReason("mic_full");
                callback.room.rootMgr.pauseRunway();
                callback.room.liveMgr.pause();
            }
        } else {
            if (callback.isMicFull) {
                callback.isMicFull = false;
                callback.room.rootMgr.removeHideReason("mic_full");
                callback.room.rootMgr.resumeRunway();
                callback.room.liveMgr.resume();
            }
        }
    }
}

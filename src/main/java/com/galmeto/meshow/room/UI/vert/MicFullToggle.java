package com.galmeto.meshow.room.UI.vert;

/**
 * Pauses or resumes the room for mic-full mode. Repeating the same value does nothing.
 */
class MicFullToggle implements Runnable {
    final RoomPanelCallback callback;

    final boolean show;

    MicFullToggle(RoomPanelCallback callback, boolean show) {
        this.callback = callback;
        this.show = show;
    }

    @Override
    public void run() {
        if (callback.room.rootMgr == null) {
            return;
        }

        if (show) {
            // The flag keeps pauses and resumes paired, so a repeated show cannot stack a second
            // pause.
            if (!callback.isMicFull) {
                callback.isMicFull = true;
                // The "mic_full" key must match the one in resumeForKey, or the root stays paused.
                callback.room.rootMgr.pauseForKey("mic_full");
                callback.room.rootMgr.pauseRoot();
                callback.room.liveMgr.pause();
            }
        } else {
            if (callback.isMicFull) {
                callback.isMicFull = false;
                callback.room.rootMgr.resumeForKey("mic_full");
                callback.room.rootMgr.resumeRoot();
                callback.room.liveMgr.resume();
            }
        }
    }
}

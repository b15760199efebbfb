/*
 * Posted by RoomPanelCallback.onMicEnded. If an enlarged root exists and its cover is hidden, the
 * root is animated back to its last region with the room's animEndListener; otherwise the surface
 * and cover views are shown again, or nothing happens when micPlayerManager is null.
 */
package com.galmeto.meshow.room.UI.vert;

class PanelShowCheck implements Runnable {
    final RoomPanelCallback callback;

    PanelShowCheck(RoomPanelCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.room.micPlayerManager != null && callback.room.micPlayerManager.getEnlargeRoot() != null) {
            if (callback.room.micPlayerManager.isCoverHidden()) {
                callback.room.seatManager.applyLastRegion(callback.room.micPlayerManager.getEnlargeRoot(), callback.room.animEndListener);
                return;
            }
        }
        // This is also reached when there is no enlarge root, and micPlayerManager may be null
        // here.
        if (callback.room.micPlayerManager == null) {
            return;
        }
        callback.room.micPlayerManager.showSurfaceView(true);
        callback.room.micPlayerManager.showCoverView();
    }
}

/*
 * Posted through room.runOnUi when the mic connection stops in game mode; it refreshes the seat
 * layout if a seat manager exists.
 */
package com.galmeto.meshow.room.UI.vert;

class RoomRefreshTask implements Runnable {
    final RoomPanelCallback callback;

    RoomRefreshTask(RoomPanelCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.room.seatManager != null) {
            callback.room.seatManager.refreshLayout();
        }
    }
}

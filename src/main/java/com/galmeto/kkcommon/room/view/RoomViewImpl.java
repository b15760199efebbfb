package com.galmeto.kkcommon.room.view;

import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.delegate.RoomDelegate;

/**
 * The RoomView of the game rooms: the room delegate plus the calls those rooms make for
 * reconnecting, the input panel and the back key. Each does nothing without a room.
 */
public class RoomViewImpl extends RoomDelegate {

    private final BaseRoomFragment fragment;

    public RoomViewImpl(BaseRoomFragment room) {
        super(room);
        this.fragment = room;
    }

    /** Connects the room's socket again. */
    public void reconnect() {
        if (hasRoom()) {
            fragment.getRoom().retryConnect();
        }
    }

    /** An input panel opened (true) or closed (false): the status bar shows while it is open. */
    public void setPanelVisible(boolean visible) {
        if (hasRoom()) {
            if (visible) {
                ((BaseKKRoom) fragment.getRoom()).showStatusBar();
            } else {
                ((BaseKKRoom) fragment.getRoom()).hideStatusBar();
            }
        }
    }

    /** Leaves the room, as the back key does. */
    public void handleBack() {
        if (hasRoom()) {
            fragment.getRoom().goFinish();
        }
    }
}

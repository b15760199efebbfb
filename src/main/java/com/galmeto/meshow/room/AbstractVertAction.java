package com.galmeto.meshow.room;

import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

/**
 * A vertical-room task that subclasses run through execute().
 */
public abstract class AbstractVertAction extends RoomCallbacks.VertTask {

    public AbstractVertAction(RoomCallbacks.VertTaskOwner owner) {
        super(owner);
    }

    public abstract void execute();

    /**
     * Leaves the room: the owner is told the task finished.
     */
    public void close() {
        onTaskFinish();
    }
}

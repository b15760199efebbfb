package com.galmeto.kkcommon;

import com.galmeto.kkcommon.room.BaseRoomFragment;

/**
 * Creates the fragments used by a room.
 */
public interface RoomFragmentFactory {
    /**
     * The roomType and periods values are passed through to the vertical and horizontal fragment
     * builders.
     */
    BaseRoomFragment newVertFragment(int roomType, int periods);

    BaseRoomFragment newHoriFragment(int roomType, int periods);

    void release();
}

package com.galmeto.kkpush.room.control;

/**
 * The part of a push room's control that a dance PK drives once its result is in.
 */
public interface RoomPushControl {

    /**
     * Ends the dance game after a PK result; with isPunish the push surface takes the punished
     * (half width) layout.
     */
    void setDanceMode(boolean isPunish);
}

package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.struct.GiftBundle;

/**
 * Adds a priority and a startTime-to-endTime window onto the fields of GiftBundle.
 */
public class RoomMember extends GiftBundle {

    public int priority;
    public long startTime;
    public long endTime;
    /** Milliseconds from the countdown's start until the jump to another room. */
    public long jumpCountdown;
    
}

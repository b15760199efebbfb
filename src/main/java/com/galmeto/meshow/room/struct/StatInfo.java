package com.galmeto.meshow.room.struct;

/**
 * The room's place in the hot list and the value and place of the room just ahead.
 */
public class StatInfo {
    public long roomId;
    public long hotValue;
    public int rank;
    public long preRoomId;
    public long targetValue;  // hot value of the room just ahead
    public int targetRank;  // place of the room just ahead
}

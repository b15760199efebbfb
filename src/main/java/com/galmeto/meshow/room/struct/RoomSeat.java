package com.galmeto.meshow.room.struct;

/**
 * A paid seat of a room and the user sitting in it.
 */
public class RoomSeat {
    public String nickname;
    public String portrait;
    public long userId;
    public int gender;
    public boolean isMys;
    public long price;
    public int count;
}

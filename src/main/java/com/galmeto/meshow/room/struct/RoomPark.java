package com.galmeto.meshow.room.struct;

/**
 * A parking place in a room and the car standing there.
 */
public class RoomPark {
    public int state;
    public int parkPrice;
    public long userId;
    public long parkDuration;
    public String carThumbUrl;
    public String carIconUrl;
    public String userName;
    public long carPrice;
    public String carName;
    public int priceIncrement;
}

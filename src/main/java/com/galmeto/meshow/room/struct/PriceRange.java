package com.galmeto.meshow.room.struct;

/**
 * A ticket the user holds and how many are left.
 */
public class PriceRange {
    public long utId;
    public long ticketId;
    public int remainCount;
}

package com.galmeto.meshow.room.struct;

/**
 * A row of the user-guide table: the key it was asked with, the stored time and the stored status count.
 */
public class TimeStat {
    public long startTime;  // the user id the row was asked for
    public long endTime;  // stored start time of the guide
    public int count;  // stored status
}

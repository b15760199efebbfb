package com.galmeto.meshow.struct;

/**
 * A picture the room is told to show: its address, size and room.
 */
public class GroupKey {

    public int width;
    public int height;
    public String url;
    public long roomId;
}

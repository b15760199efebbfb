package com.galmeto.meshow.room.struct;

/**
 * An artist of a room's artist list.
 */
public class ArtistInfo {
    public long artistId;
    public String nickName;
    public String poster;
    public String profile;
    public long total;  // earnings
}

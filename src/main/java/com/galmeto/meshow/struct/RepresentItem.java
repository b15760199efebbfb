package com.galmeto.meshow.struct;

/**
 * One entry of the room's representative ranking; portrait URLs already carry the path prefix.
 */
public class RepresentItem {

    public long userId;
    public String nickname;
    public int ranking;
    public String portraitOriginal;
    public String portrait1280;
    public String portrait256;
    public String portrait128;
    public String portrait48;
    public int absorbFansCount;
    public int shareCount;
    public int onlookersCount;
    public String identity;
    public int gender;
}

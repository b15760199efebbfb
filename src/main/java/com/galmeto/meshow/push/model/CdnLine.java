package com.galmeto.meshow.push.model;

/**
 * One CDN line the broadcaster can push through: id is the server's cdnType (saved as the ip
 * config way and handed to the room), name is shown in the list, recommended marks the server's
 * default line.
 */
public class CdnLine {
    public int id;
    public String name;
    public boolean recommended;
}

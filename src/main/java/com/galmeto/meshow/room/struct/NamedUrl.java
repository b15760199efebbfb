package com.galmeto.meshow.room.struct;

/**
 * A name with its url.
 */
public class NamedUrl {
    public String name;
    public String url;
}

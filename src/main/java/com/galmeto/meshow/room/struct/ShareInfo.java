package com.galmeto.meshow.room.struct;

/**
 * A share target: name, url and icon.
 */
public class ShareInfo {
    public String name;
    public String url;
    public String iconUrl;
}

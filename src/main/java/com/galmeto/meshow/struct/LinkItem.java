package com.galmeto.meshow.struct;

/**
 * Link with a title, a description and a target url.
 */
public class LinkItem {
    public String title;
    public String description;
    public String url;
}

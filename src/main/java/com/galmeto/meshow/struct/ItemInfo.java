package com.galmeto.meshow.struct;

/**
 * Plain holder of an episode (act): its id, title and poster address.
 */
public class ItemInfo {
    public int actId;
    public String poster;
    public String actTitle;
}

package com.galmeto.meshow.room.struct;

/**
 * A banner activity of a room: picture, page, link, display flag and action.
 */
public class GiftInfo {
    public String name;  // picture url
    public String iconUrl;  // page url
    public String description;  // link
    public int price;  // display flag
    public int count;  // action
}

package com.galmeto.meshow.room.struct;

/**
 * An entry of the shop message box (message type 4).
 */
public class OrderProduct {
    public long id;
    public long msgTime;
    public int isNew;  // 1 while unread
    public String title;
    public String describe;
    public String nickname;
    public String img;
    public int type;
}

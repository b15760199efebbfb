package com.galmeto.meshow.room.struct;

/**
 * An entry of the activity message box (message type 6).
 */
public class ActivityItem {
    public long id;
    public long msgTime;
    public int isNew;  // 1 while unread
    public String title;
    public String message;
    public String activityUrl;
    public String topMobileUrl;
    public String img;
    public long et;  // end time
}

package com.galmeto.meshow.room.struct;

/**
 * An entry of the comment/praise message box (message types 3 and 9).
 */
public class MessageItem {
    public long id;
    public long msgTime;
    public int isNew;  // 1 while unread
    public String nickname;
    public int gender;
    public String portraitPath;
    public String portraitPath128;
    public long userId;
    public long target;
    public String message;
    public long newsId;
    public long commentId;
    public String commentContent;
}

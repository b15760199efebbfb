package com.galmeto.kkcommon.struct;

/**
 * A message carrying send, read and server times.
 */
public class TimedMessage extends BaseItem {

    public int status3;
    public long sendTime;
    public long readTime;
    public long serverTime;

	public long id;
	public long time;
	public long userId;
	public long newsId;
	public long ownerId;
	public long targetId;
	public int gender;
	public int isRead;
	public String content;
	public String imageUrl;
}

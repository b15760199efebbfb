package com.galmeto.kkcommon.struct;

/**
 * BaseItem with an expiry time and a count of valid days.
 */
public class TimedGift extends BaseItem {
	public long expireTime;
	public int validDays;

	public long id;
	public long time;
	public long userId;
	public long ownerId;
	public int gender;
	public int isRead;
	public String content;
	public String imageUrl;
}

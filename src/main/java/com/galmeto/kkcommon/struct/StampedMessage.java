/*
 * BaseItem with a message's id, time, user and owner ids, read flag, text, image and last-update
 * time.
 */
package com.galmeto.kkcommon.struct;

public class StampedMessage extends BaseItem {

	public long lastUpdated;

	public long id;
	public long time;
	public long userId;
	public long ownerId;
	public int isRead;
	public String content;
	public String imageUrl;
}

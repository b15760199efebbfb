package com.galmeto.kkcommon.struct;

/**
 * BaseItem with an added url.
 */
public class GiftWithUrl extends BaseItem {
	public String url;

	public long id;
	public long time;
	public long ownerId;
	public int isRead;
	public String content;
	public String imageUrl;
	public String largeImageUrl;
}

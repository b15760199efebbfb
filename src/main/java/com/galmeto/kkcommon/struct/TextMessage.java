package com.galmeto.kkcommon.struct;

/**
 * A message that carries plain text.
 */
public class TextMessage extends BaseItem {

    public String content;

	public long id;
	public long time;
	public long ownerId;
	public int isRead;
	public String imageUrl;
	public String activityUrl;
}

package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of ExtendedLetter.
 */
public class ExtendedLetter implements Serializable {
	private static final long serialVersionUID = 1L;

	public String activityUrl;
	public String content;
	public long id;
	public String imageUrl;
	public int isRead;
	public int ownerId;
	public long time;
	public String title;
}

/*
 * Mutable media entry with URL, title, cover, order, pixel size, type, count, size and creation
 * time.
 */
package com.galmeto.kkcommon.struct;

public class MediaItem {

	public String url;
	public String title;
	public String cover;

	public int order;

	public int width;
	public int height;

	public int type;
	public int count;

	public long size;
	public long createTime;

}

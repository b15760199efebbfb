/*
 * One section entry with media details (size, type, dimensions, title, URL, cover) and item
 * details (prop id, name, icon, unit, count, time left).
 */
package com.galmeto.kkcommon.struct;

public class SectionEntry {

	public long id;
	public long createTime;
	public long size;

	public int type;

	public int width;
	public int height;
	
	public String title;
	public String url;
	public String cover;
	public String ext;

	public long propId;
	public String name;
	public String icon;
	public String unit;
	public int count;
	public long leftTime;
}

/*
 * Plain public-field record that ListState keeps in its categories list; status starts at 0.
 */
package com.galmeto.kkcommon.struct;

public class ChannelItem {
	public int id;
	public String desc;
	public String name;
	public int type;
	public int count;
	public int status = 0;
}

/*
 * Mutable holder for a tag's name, its URL and an int type.
 */
package com.galmeto.kkcommon.struct;

public class LinkTag {

	public String url;
	public String name;
	public int type;
}

/*
 * BaseItem with one extra url field and no behavior of its own.
 */
package com.galmeto.kkcommon.struct;

public class GiftWithUrl extends BaseItem {
	public String url;
}

/*
 * BaseItem plus expireTime and validDays fields, with no behavior of its own.
 */
package com.galmeto.kkcommon.struct;

public class TimedGift extends BaseItem {
	public long expireTime;
	public int validDays;
}

package com.galmeto.kkcommon.struct;

/**
 * TimelineItem with create, expiry, update and last-seen timestamps.
 */
public class TimedStats extends TimelineItem {
	public long createTime;
	public long expireTime2;
	public long updateTime3;
	public long lastSeenTime;
}

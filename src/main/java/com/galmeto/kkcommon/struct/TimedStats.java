package com.galmeto.kkcommon.struct;

/**
 * TimelineItem with create, expiry, update and last-seen timestamps.
 */
public class TimedStats extends TimelineItem {
	public long createTime;
	public long expireTime2;
	public long updateTime3;
	public long lastSeenTime;

	public int sponsorId;

	/** Readies the auction entry for display: the sponsor text defaults to the nickname. */
	public void prepare() {
		if (getSponsorInfo() == null) {
			setSponsorInfo(getNickname());
		}
	}
}

/*
 * Serializable message record that combines sender, target and payload parts with a post item made
 * of a feed and its video or image. Equality and hashing use only sender, target, payload and
 * flag, so news, isVideo, video and image never affect comparisons or hash lookups.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * The composed message.
 */



public class ComposedMessage implements Serializable {
	public FeedInfo sender;
	public LinkInfo target;
	public AccountInfo payload;
	
	public boolean flag = false;

	// a post item: the feed, and either its video or one of its images
	public FeedInfo news;
	public boolean isVideo;
	public AccountInfo video;
	public VideoInfo2 image;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ComposedMessage that = (ComposedMessage) o;

		// Each object field below counts as equal when both sides are null or equals holds; a null
		// on one side only makes the messages unequal.
		if (flag != that.flag)
			return false;
		if (sender != null ? !sender.equals(that.sender) : that.sender != null)
			return false;
		if (target != null ? !target.equals(that.target) : that.target != null)
			return false;
		return !(payload != null ? !payload.equals(that.payload)
				: that.payload != null);
	}

	@Override
	public int hashCode() {
		// Mixes the same four fields as equals in the order sender, flag, target, payload, with
		// null counting as 0; flag true with all three objects null gives 1, then 31, then 961.
		int result = sender != null ? sender.hashCode() : 0;
		result = 31 * result + (flag ? 1 : 0);
		result = 31 * result + (target != null ? target.hashCode() : 0);
		result = 31 * result + (payload != null ? payload.hashCode() : 0);
		return result;
	}
}

/*
 * Serializable, cloneable video record with item, owner and room ids, a title, a size, a hidden
 * flag, cover and video URLs, and two timestamps. equals and hashCode agree on itemId, ownerId,
 * roomId, title, width, height, hidden, coverUrl and videoUrl. timestamp and feedTimestamp are
 * left out of both.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class VideoInfo2 implements Serializable, Cloneable {
	private static final long serialVersionUID = 9007400041440647494L;

	public String title;

	public long itemId;
	public long ownerId;
	public long roomId;
	public long timestamp;

	public int width;
	public int height;

	public boolean hidden = false;

	public String coverUrl;
	public String videoUrl;

	/**
	 * Requires the exact runtime class, then checks the fields in turn and stops at the first
	 * mismatch. Strings are compared null-safely, so two null titles match.
	 */
	public boolean equals(Object o) {
		boolean bRet = false;

		if (this == o) {
			bRet = true;
		} else if (o == null || getClass() != o.getClass()) {
			bRet = false;
		} else {
			VideoInfo2 that = (VideoInfo2) o;
			if (this.itemId != that.itemId) {
				bRet = false;
			} else if (this.ownerId != that.ownerId) {
				bRet = false;
			} else if (this.roomId != that.roomId) {
				bRet = false;
			} else if (this.width != that.width) {
				bRet = false;
			} else if (this.height != that.height) {
				bRet = false;
			} else if (this.hidden != that.hidden) {
				bRet = false;
			} else if (this.title != null ? !this.title.equals(that.title) : that.title != null) {
				bRet = false;
			} else if (this.coverUrl != null ? !this.coverUrl.equals(that.coverUrl) : that.coverUrl != null) {
				bRet = false;
			} else if (this.videoUrl != null ? !this.videoUrl.equals(that.videoUrl) : that.videoUrl != null) {
				bRet = false;
			} else {
				bRet = true;
			}
		}

		return bRet;
	}

	@Override
	public int hashCode() {
		// Folds each 64-bit id into 32 bits by XORing its halves, so itemId 5 gives 5. The other
		// compared fields are then added with multiplier 31.
		int result = (int) (itemId ^ (itemId >>> 32));
		result = 31 * result + (int) (ownerId ^ (ownerId >>> 32));
		result = 31 * result + (int) (roomId ^ (roomId >>> 32));
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + width;
		result = 31 * result + height;
		result = 31 * result + (coverUrl != null ? coverUrl.hashCode() : 0);
		result = 31 * result + (videoUrl != null ? videoUrl.hashCode() : 0);
		result = 31 * result + (hidden ? 1 : 0);
		return result;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	// a feed comment's feed's newsId as the detail sets it (its id, writer, feed, text, likes and liked state are itemId, ownerId, roomId, title, width and height)
	public long feedTimestamp;
}

/*
 * Serializable photo with an id, a caption, a thumbnail URL and a full-size URL. The copy
 * constructor copies all four fields and, given null, leaves them at their defaults.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class Photo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int photoId;
	public String caption;
	public String thumbUrl;
	public String photoUrl;

	public Photo() {
	}

	// copy
	public Photo(Photo item) {
		if (item != null) {
			this.thumbUrl = item.thumbUrl;
			this.photoUrl = item.photoUrl;
			this.photoId = item.photoId;
			this.caption = item.caption;
		}
	}

	public String toString() {
		String infoStr = "[thumbUrl=" + thumbUrl + ",photoUrl=" + photoUrl + ",photoId=" + photoId + "]";

		return infoStr;
	}

	/**
	 * Two photos match when their photoIds are equal and that.photoUrl is non-null and equals
	 * this.photoUrl. A photo with a null photoUrl therefore never matches, not even itself.
	 */
	public boolean equals(Object o) {
		boolean bRet = false;

		if (o instanceof Photo) {
			Photo that = (Photo) o;

			if (that.photoUrl != null && that.photoUrl.equals(this.photoUrl) && that.photoId == photoId)
				bRet = true;
		}

		return bRet;
	}
}

/*
 * Serializable link description with a key, label, tag, summary, URL, extra text and image URLs at
 * several sizes. Equality and hashing use only key, url, tag, label, summary and extra, so the
 * image fields never affect whether two links match.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class LinkInfo implements Serializable {
	private static final long serialVersionUID = 6586160766159582821L;

	public String key;
	public String label;
	public String tag;
	public String summary;
	public String url;

	public String extra;

	// image urls, used when the link is a feed picture
	public String link;
	public String imageUrl;
	public String thumbUrl;
	public String largeUrl;
	public String smallUrl;
	public String imageUrl128;
	public String imageUrl272;
	public String imageUrl400;
	public String imageUrl720;
	public String imageUrl1280;

	/**
	 * Requires the same runtime class, then compares the six text fields null-safely. Keep this
	 * set of fields identical to the one in hashCode.
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		LinkInfo that = (LinkInfo) o;

		if (key != null ? !key.equals(that.key) : that.key != null)
			return false;
		if (url != null ? !url.equals(that.url) : that.url != null)
			return false;
		if (tag != null ? !tag.equals(that.tag) : that.tag != null)
			return false;
		if (label != null ? !label.equals(that.label) : that.label != null)
			return false;
		if (summary != null ? !summary.equals(that.summary) : that.summary != null)
			return false;
		return extra != null ? extra.equals(that.extra) : that.extra == null;
	}

	/**
	 * Folds the same six fields with multiplier 31 and counts null as 0; all six null gives 0.
	 */
	public int hashCode() {
		int result = key != null ? key.hashCode() : 0;
		result = 31 * result + (url != null ? url.hashCode() : 0);
		result = 31 * result + (tag != null ? tag.hashCode() : 0);
		result = 31 * result + (label != null ? label.hashCode() : 0);
		result = 31 * result + (summary != null ? summary.hashCode() : 0);
		result = 31 * result + (extra != null ? extra.hashCode() : 0);
		return result;
	}
}

package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * A downloadable resource package.
 */
public class BaseBadge implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean deleted;
	public long fileId;
	public String url;

	/** A name for the resource that is stable for its url, used as its folder. */
	public String hashString() {
		return url == null ? null : String.valueOf(url.hashCode() & 0x7fffffff);
	}

	public String zipFileName() {
		String h = fileId > 0 ? String.valueOf(fileId) : hashString();
		return h == null ? null : h + ".zip";
	}
}

package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * A room resource item (badge, hat, friend mark, or a downloadable package): its names, images,
 * the zip resource behind it and its download and unzip state.
 */
public class RoomBadge extends BaseBadge implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public String key;
	public String name;
	public String badgeName;
	public String text;
	public String url2;
	public String resource;
	public String seat;
	public String locked;
	public String unlock;
	public int sort;
	public long version;
	public long minCoin;
	public long maxCoin;
	public long startTime;
	public long endTime;
	/** 0 not downloaded, 1 downloaded. */
	public int downloadStatus;
	/** 0 not unzipped, 1 unzipped. */
	public int unzipStatus;

	/** A name for the resource that is stable for its url, used as its unzip folder. */
	public String hashString() {
		if (resource == null || resource.length() == 0) return null;
		return String.valueOf(resource.hashCode() & 0x7fffffff);
	}

	/** The file name the resource is saved under: the last part of its url. */
	public String getFileName() {
		if (resource == null) return null;
		String s = resource;
		int q = s.indexOf('?');
		if (q >= 0) s = s.substring(0, q);
		return s.substring(s.lastIndexOf('/') + 1);
	}

	public String zipFileName() {
		String h = hashString();
		return h == null ? null : h + ".zip";
	}

	/** The folder the package unpacks to (named by the file name without its extension). */
	public String getImagePath() {
		String f = getFileName();
		if (f == null) return null;
		int dot = f.lastIndexOf('.');
		return dot > 0 ? f.substring(0, dot) : f;
	}
}

package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of VideoRegion.
 */
public class VideoRegion implements Serializable {
	private static final long serialVersionUID = 1L;

	public int height;
	public int sortIndex;
	public int uid;
	public int width;
	public int x;
	public int y;
}

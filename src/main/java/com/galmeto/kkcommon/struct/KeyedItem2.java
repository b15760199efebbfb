package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * A selectable item holding a video.
 */
public class KeyedItem2 implements Serializable {
	private static final long serialVersionUID = 1L;

	public VideoInfo2 item;
	public long itemId;
	public boolean selected;
}

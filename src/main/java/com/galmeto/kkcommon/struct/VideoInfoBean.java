package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list of videos.
 */
public class VideoInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public int count;
	public ArrayList videoInfoList;

	public int getCount() { return count; }
	public ArrayList getVideoInfoList() { return videoInfoList; }
}

package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.List;

/**
 * A dynamic (post) with its comments and praise state.
 */
public class DynamicInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int commentCount;
	public List<CommentInfo> comments;
	public long dynamicId;
	public int followState;
	public boolean isPraised;
	public String media;
	public int praiseCount;
	public long userId;
	public boolean audio;
	public boolean video;

	public boolean isAudio() { return audio; }
	public boolean isVideo() { return video; }
}

package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * A comment of a dynamic.
 */
public class CommentInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public long commentId;
	public String content;
	public long dynamicId;
	public boolean isPraised;
	public int praiseCount;
}

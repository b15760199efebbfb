package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * The change of a dynamic: praise state and an updated comment.
 */
public class DynamicUpdateEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	public CommentInfo comment;
	public long dynamicId;
	public boolean isPraised;
}

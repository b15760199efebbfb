package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of MessageItem.
 */
public class MessageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String content;
	public String nickname;
	public String portrait;
	public int propCode;
	public int richLevel;
	public long roomId;
	public int roomSource;
	public int screenType;
	public int type;
	public long userId;
}

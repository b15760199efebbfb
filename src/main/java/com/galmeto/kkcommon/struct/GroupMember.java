package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of GroupMember.
 */
public class GroupMember implements Serializable {
	private static final long serialVersionUID = 1L;

	public int newUserCount;
	public String nickname;
	public String resource;
	public int role;
	public long version;
}

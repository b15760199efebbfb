package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of UserBrief.
 */
public class UserBrief implements Serializable {
	private static final long serialVersionUID = 1L;

	public int actorLevel;
	public String avatar;
	public String nickname;
	public int pkTotal;
	public String portrait;
	public long userId;
}

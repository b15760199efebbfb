package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of WeiboUserInfo.
 */
public class WeiboUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int gender;
	public String name;
	public String profileImageUrl;
	public String token;
	public String uid;
}

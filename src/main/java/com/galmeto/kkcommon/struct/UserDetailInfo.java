package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * A user's detail.
 */
public class UserDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String country;
	public StringBuilder followIds;
	public int gender;

	public String getCountry() { return country; }
	public StringBuilder getFollowIds() { return followIds; }
	public int getGender() { return gender; }
}

package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of SelfUserInfo.
 */
public class SelfUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int city;
	public int gender;
	public String nickname;
	public String portraitUrl;

	public int getCity() { return city; }
	public int getGender() { return gender; }
	public String getNickname() { return nickname; }
	public String getPortraitUrl() { return portraitUrl; }
}

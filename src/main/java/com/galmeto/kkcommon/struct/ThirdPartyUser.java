/*
 * Serializable base for a user account from another platform. Subclasses report the platform
 * through getPlatform and share these public profile, id and token fields; gender starts at 1.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public abstract class ThirdPartyUser implements Serializable {

	private static final long serialVersionUID = 1L;

	public String uid;

	public String name;

	public String location;

	public int gender = 1;

	public String profileImageUrl;

	public String description;

	public String token;

	public abstract int getPlatform();

	public String userId;
	public String openId;
	public String nickname;
	public String phoneNumber;
}

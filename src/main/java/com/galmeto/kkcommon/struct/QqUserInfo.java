/*
 * ThirdPartyUser whose getPlatform returns 1. toString shows uid, name, gender and profile image
 * URL. The openId and nickname declared here hide the inherited fields of the same names, so
 * access through a ThirdPartyUser reference reaches different fields.
 */
package com.galmeto.kkcommon.struct;

public class QqUserInfo extends ThirdPartyUser {

	private static final long serialVersionUID = 4659090902457062450L;

	public int getPlatform() {
		return 1;
	}

	public String toString() {
		return "QQUserInfo[uid=" + uid + ",name=" + name + ",gender=" + gender + ",profileImageUrl="
				+ profileImageUrl + "]";
	}

	public String openId;
	public String nickname;
	public String avatarUrl;
	public String accessToken;
}

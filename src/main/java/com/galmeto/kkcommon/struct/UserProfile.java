/*
 * Mutable user profile with id, nickname, avatar, gender, age, level, coins, current room and an
 * expiry time, plus a few read-only accessors.
 */
package com.galmeto.kkcommon.struct;

public class UserProfile {

	public long userId;
	public String nickname;
	public String avatarUrl;
	public int gender;
	public int age;
	public int level;
	public long coins;

	public long roomId;
	public String roomName;

	public long expireTime;

	public String getCountry() { return nickname; }
	public String getDisplayName() { return avatarUrl; }
	public int getGender() { return gender; }
	public int getLevel() { return level; }
	public long getUserId() { return userId; }
}

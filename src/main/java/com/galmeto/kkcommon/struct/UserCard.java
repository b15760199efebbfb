/*
 * Mutable user card with an int id, nickname, avatar, signature, location and country behind
 * accessors. A second set of setters fills the same object from other data: setId and setName
 * overwrite the user id and nickname. One instance therefore cannot hold both meanings at once,
 * and getUrl and getFilePath read only the png URL and cache path.
 */
package com.galmeto.kkcommon.struct;

public class UserCard {

	/**
	 * An int, so ids beyond Integer.MAX_VALUE do not fit.
	 */
	private int userId;
	private String nickname;
	private String avatarUrl;
	private String signature;
	private String location;
	private String country;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * location has a setter but no getter here.
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	// emotion (sticker) fields, used when the card describes an emotion: the id and name are
	// kept in userId and nickname
	private String pngUrl;
	/**
	 * png3Url and png3CacheKey are stored by their setters and read by no method here.
	 */
	private String png3Url;
	private String pngCachePath;
	private String png3CacheKey;

	public void setId(int id) { setUserId(id); }
	public void setName(String name) { setNickname(name); }
	public void setPngUrl(String pngUrl) { this.pngUrl = pngUrl; }
	public void setPng3Url(String png3Url) { this.png3Url = png3Url; }
	public void setPngCachePath(String pngCachePath) { this.pngCachePath = pngCachePath; }
	public void setPng3CacheKey(String png3CacheKey) { this.png3CacheKey = png3CacheKey; }
	/**
	 * Returns pngUrl only; png3Url is never consulted.
	 */
	public String getUrl() { return pngUrl; }
	public String getFilePath() { return pngCachePath; }
}

package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of UserInfo.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public PhotoAlbum profile;

	public PhotoAlbum getProfile() { return profile; }
}

package com.galmeto.kkcommon;

/**
 * The name the VR room and the room search use for the shared settings: it hands out the
 * CommonSettings instance.
 */
public class AppSetting {

	private AppSetting() {
	}

	public static CommonSettings getInstance() {
		return CommonSettings.getInstance();
	}
}

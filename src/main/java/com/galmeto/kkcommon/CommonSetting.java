package com.galmeto.kkcommon;

/**
 * The name some screens use for the shared settings: it hands out the CommonSettings instance.
 */
public class CommonSetting {

	private CommonSetting() {
	}

	public static CommonSettings getInstance() {
		return CommonSettings.getInstance();
	}
}

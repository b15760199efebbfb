package com.galmeto.kkcommon.cfg;

/**
 * The name some screens use for the config holder: it hands out the ConfigHolder instance.
 */
public class ConfigCenter {

	private ConfigCenter() {
	}

	public static ConfigHolder getInstance() {
		return ConfigHolder.getInstance();
	}
}

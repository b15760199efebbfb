package com.galmeto.kkcommon.cfg;

/**
 * Whether the app talks to the test servers; toggled from the About screen.
 */
public class DebugConfig {

	public static boolean isDebug = EnvConfig.isTest;
}

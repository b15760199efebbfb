package com.galmeto.kkcommon;

/**
 * The screen size under the name some screens use: the static values are AppConfig's.
 */
public class ScreenInfo extends AppConfig {

	private static final ScreenInfo INSTANCE = new ScreenInfo();

	public static ScreenInfo getInstance() {
		return INSTANCE;
	}

	public int getWidth() {
		return screenWidth;
	}

	public int getHeight() {
		return screenHeight;
	}
}

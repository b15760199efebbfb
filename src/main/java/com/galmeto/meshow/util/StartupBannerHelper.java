package com.galmeto.meshow.util;

import android.app.Activity;

/**
 * Helper the main screen creates for itself at start-up. It only keeps the screen it belongs
 * to: no caller asks it for anything yet.
 */
public class StartupBannerHelper {

	private final Activity activity;

	public StartupBannerHelper(Activity activity) {
		this.activity = activity;
	}
}

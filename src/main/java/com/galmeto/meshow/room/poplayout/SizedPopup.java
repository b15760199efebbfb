package com.galmeto.meshow.room.poplayout;

import android.content.Context;

import com.galmeto.kkcommon.AppConfig;

/**
 * 可以指定大小的popup
 */
public class SizedPopup extends H5WebPage {
	/**
	 * Width is the screen width; for example, 1080 px gives 1080 px.
	 */
	@Override
	protected int getWebWidth() {
		return AppConfig.screenWidth;
	}

	@Override
	protected int getWebHeight() {
		return AppConfig.screenWidth;
	}

	public SizedPopup(Context context, long userId, CloseListener listener) {
		super(context, userId, listener);
	}
}

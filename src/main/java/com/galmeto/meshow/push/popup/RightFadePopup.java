package com.galmeto.meshow.push.popup;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.meshow.push.R;

/**
 * The gift record list for landscape push: it slides in and out from the right and takes the
 * right half of the screen over the full height.
 */
public class RightFadePopup extends GiftRecordPopup {

	public RightFadePopup(Context context) {
		super(context);
	}

	@Override
	public int getDefaultWidth() {
		// In landscape screenWidth is the long side, so half of it leaves the stream visible.
		return AppConfig.screenWidth / 2;
	}

	@Override
	public int getDefaultHeight() {
		return LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getAnimationStyle() {
		return R.style.AnimationRightFade;
	}
}

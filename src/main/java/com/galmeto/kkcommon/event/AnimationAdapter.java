/*
 * Gives empty repeat and start callbacks, so subclasses implement only onAnimationEnd.
 */
package com.galmeto.kkcommon.event;

import android.view.animation.Animation;

public abstract class AnimationAdapter implements Animation.AnimationListener {

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

}

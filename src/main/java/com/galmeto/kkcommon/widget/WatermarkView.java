/*
 * Shows a fixed watermark image at 30% opacity that, once startLogoAnimation() is called, pulses
 * its alpha on a loop until stop(). Each run takes the next value from two independent cycles, a
 * target opacity and a duration in seconds. It then animates to that opacity and back and posts
 * message 1, which starts the next run after a delay. stop() clears pending messages and cancels
 * the animator.
 */
package com.galmeto.kkcommon.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.DebugLog;

public class WatermarkView extends ImageView {
	private final String tag = WatermarkView.class.getSimpleName();

	private final float logoAlpha = 30;

	private int durationStep = 7;
	private int transparencyStep = 80;

	private ObjectAnimator animator;

	private final int logoDelay = 2 * 60 * 1000; // 2mins

	/**
	 * Message 1 is the only message handled; it calls startLogoAnimation() again, which is what
	 * keeps the loop going.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startLogoAnimation();
				break;
			}
		}
	};
	
	public WatermarkView(Context context) {
		super(context);
		init();
	}

	public WatermarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	  
	public WatermarkView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setFocusable(false);
		setClickable(false);
		setImageResource(R.drawable.kk_watermark_logo);
		setAlpha(logoAlpha / 100);
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
		if (animator != null) {
			animator.cancel();
		}
	}

	public void startLogoAnimation() {
		DebugLog.verbose(tag, ">>>>startLogoAmination ");
		int transparency = getLogoAnimationTransparent();
		int duration = getLogoAnimationDuration();
		DebugLog.info(tag, "start logo aniamtion dur=" + duration + ",trans : " + transparency);
		if (animator == null) {
			// The animator is created once and then reused with new end values. REVERSE with one
			// repeat plays to the target and back, each leg taking half the duration; for example,
			// 1 second gives two 500 ms legs.
			animator = ObjectAnimator.ofFloat(this, "alpha", logoAlpha / 100, transparency / 100f);
			animator.setRepeatMode(ValueAnimator.REVERSE);
			animator.setRepeatCount(1);
		} else {
			animator.setFloatValues(logoAlpha / 100, transparency / 100f);
		}
		animator.setDuration(duration * 1000 / 2);
		animator.start();
		handler.removeMessages(1);
		// Removing messages first keeps at most one run pending. The delay is duration plus
		// logoDelay, in milliseconds; for example, 1 + 120000 on the first call.
		handler.sendMessageDelayed(handler.obtainMessage(1), duration + logoDelay);
	}

	/**
	 * Advances 80 to 0 to 50 to 80. Because the field starts at 80, the first call returns 0, an
	 * end opacity of 0.0.
	 */
	private int getLogoAnimationTransparent() {
		switch (transparencyStep) {
		case 0:
			transparencyStep = 50;
			break;
		case 50:
			transparencyStep = 80;
			break;
		default:
			transparencyStep = 0;
			break;
		}
		return transparencyStep;
	}

	/**
	 * Advances 7 to 1 to 3 to 5 to 7, so the first call returns 1. This cycle has four steps and
	 * the opacity cycle has three, so their pairings repeat every twelve runs.
	 */
	private int getLogoAnimationDuration() {
		switch (durationStep) {
		case 1:
			durationStep = 3;
			break;
		case 3:
			durationStep = 5;
			break;
		case 5:
			durationStep = 7;
			break;
		default:
			durationStep = 1;
			break;
		}
		return durationStep;
	}

}

/*
 * Plays a countdown by showing one numbered drawable per tick in an image view and animating it.
 * startLive posts the first tick, and each tick loads the drawable for the current number and
 * starts the animation. When the animation ends, the listener decrements the count and posts the
 * next tick 800 ms later. At zero it instead hides the container and notifies the finish listener
 * after another 800 ms. All posting goes through a Handler on the main looper, and release cancels
 * the animation, removes pending ticks and drops references.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.room.R;

/**
 * 直播3、2、1
 */
public class LiveCountdownView {
	/**
	 * The number currently shown. The constructor caps it at 10; setCountdown does not.
	 */
	private int countdown = 3;
	private Handler handler;
	private Context context;
	private View container;
	private ImageView imageView;
	private Animation animation;
	private OnCountdownFinishListener finishListener;

	public LiveCountdownView(Context context, View container, ImageView imageView, OnCountdownFinishListener listener, int countdown) {
		this.context = context;
		this.finishListener = listener;
		handler = new Handler(this.context.getMainLooper());
		this.container = container;
		this.imageView = imageView;
		this.countdown = countdown;
		// For example, 15 becomes 10, while lower values, including zero or negatives, pass
		// through unchanged.
		if (this.countdown > 10) this.countdown = 10;
		animation = AnimationUtils.loadAnimation(context, R.anim.kk_plugin_start_live_anim);
		animation.setAnimationListener(animListener);
	}

	/**
	 * 设置秒数
	 *
	 * @param countdown
	 */
	public void setCountdown(int countdown) {
		this.countdown = countdown;
	}

	private void showNumber() {
		try {
			// The resource name is built from the count, so a count of 3 loads the drawable ending
			// in _3.
			imageView.setImageResource(ResUtil.getDrawableId("kk_meshow_push_countdown_" + countdown));
		} catch (Exception e) {
			// A missing drawable for this number hides the container and skips the animation.
			container.setVisibility(View.GONE);
			return;
		}

		if (container.getVisibility() != View.VISIBLE) container.setVisibility(View.VISIBLE);

		imageView.bringToFront();
		imageView.invalidate();
		imageView.startAnimation(animation);
	}

	/**
	 * 开始倒计时
	 */
	public void startLive() {
		if (handler != null)
			handler.post(tickTask);
	}

	/**
	 * 重置倒计时数字
	 */
	public void resetCountdown(){
		// Restores the default of 3 but doesn't cancel or restart any pending tick.
		countdown = 3;
	}

	private Runnable tickTask = new Runnable() {
		@Override
		public void run() {
			showNumber();
		}
	};

	private Animation.AnimationListener animListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Starting from 3: after 3 ends the count becomes 2 and a tick shows 2, after 2 it
			// shows 1, and after 1 the count reaches 0 and the finish runnable is posted.
			countdown--;
			if (countdown <= 0) {
				countdown = 0;
				if (handler != null) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (container != null)
								container.setVisibility(View.GONE);
							if (finishListener != null)
								finishListener.onCountdownFinished();
						}
					}, 800);
				}
			} else {
				if (handler != null)
					handler.postDelayed(tickTask, 800);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};

	public interface OnCountdownFinishListener {
		void onCountdownFinished();
	}

	public void release() {
		if (animation != null && !animation.hasEnded()) {
			animation.cancel();
			animation = null;
		}
		if (imageView != null) {
			imageView.clearAnimation();
			imageView = null;
		}
		if (container != null) {
			container.setVisibility(View.GONE);
			container = null;
		}
		// Only tickTask is removed. A finish runnable already posted still runs, and it finds
		// container and finishListener cleared here.
		if (handler != null) {
			handler.removeCallbacks(tickTask);
			handler = null;
		}
		finishListener = null;
	}
}

/*
 * Shows and hides an animated loading image over a video view. show loads the animation once,
 * asynchronously, and after that only restarts it. hide marks the controller offline and stops the
 * animation on the main thread after a hop through a background executor. The online flag is
 * checked again when the load finishes and when the stop runs, so whichever of show or hide was
 * called last decides what is visible.
 */
package com.galmeto.kkcommon.room;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.kkcommon.util.image.LoadingAnimation;
import com.galmeto.kkcommon.util.image.callback.ImageLoadCallback;

public class VideoLoadingController {
	protected LoadingAnimation loadingAnimation;
	protected ImageView imageView;
	protected boolean online;

	Handler handler;

	public VideoLoadingController(View view) {
		imageView = (ImageView) view.findViewById(R.id.video_loading);
		handler = new Handler(Looper.getMainLooper());
	}

	public void reset() {
		hide();
		imageView.setImageDrawable(null);
		// Drops queued hide work and the animation, so the next show loads the image again.
		handler.removeCallbacksAndMessages(null);
		loadingAnimation = null;
	}

	public void show() {
		online = true;
		if (loadingAnimation != null && loadingAnimation.isRunning())
			return;

		DebugLog.debug("hsw", "loading --start " +loadingAnimation);
		if (loadingAnimation == null) {
			ImageLoader.getInstance().load("assets://kktv/res/kk_video_loading.png", imageView, new ImageLoader.ImageLoadOptions(9999, true, false), new ImageLoadCallback() {
				@Override
				public void onLoaded(LoadingAnimation result) {
					synchronized (VideoLoadingController.class) {
						DebugLog.debug("hsw", "loading --mbOnline " + online);
						if (online) {
							super.onLoaded(result);
						} else if (result != null) {
							imageView.setVisibility(View.GONE);
							result.stop();
						}
						loadingAnimation = result;
					}
				}
			});
		}else {
			imageView.setVisibility(View.VISIBLE);
			loadingAnimation.start();
		}
	}

	public void hide() {
		online = false;
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (VideoLoadingController.class) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							DebugLog.debug("hsw", "loading --end " + loadingAnimation);
							// Skips the stop if show was called after this hide was queued.
							if (!online && loadingAnimation != null) {
								imageView.setVisibility(View.GONE);
								loadingAnimation.stop();
							}
						}
					});
				}
			}
		});
	}

	public void setProgress(int percent) {
		// Example: 99 shows the animation, and 100 or more hides it.
		if (percent < 100) {
			show();
		} else {
			hide();
		}
    }
}

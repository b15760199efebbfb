package com.galmeto.meshow.util;

/**
 * Nested types only, which are implicitly public and static.
 */
public interface PlayerEvents {

	static enum PlayState {
		Idle, Preparing, Prepared, Playing, Paused, Stop, Completed, Error, End,
	}

	interface PlayerListener {
		void onPrepared();

		void onCompletion();

		/** Returning false lets MediaPlayer go on to its completion callback. */
		boolean onError(String errorMessage);

		boolean onBufferingStart();

		boolean onBufferingEnd();

		void onVideoSizeChanged(int width, int height);
	}

}

package com.galmeto.meshow.util;

/**
 * Nested types only, which are implicitly public and static.
 */
public interface PlayerEvents {

	static enum PlayState {
		Idle, Preparing, Prepared, Playing, Paused, Stop, Completed, Error, End,
	}

	interface PlayerListener {
		boolean onSourceSet(String src);
		
		void onStarted();

		void onSizeChanged(int width, int height);

		void onReleased();

		boolean canPause();
		
		boolean canSeek();
	}

}

package com.galmeto.kkcommon.util.image.callback;

import com.galmeto.kkcommon.util.image.LoadingAnimation;

/**
 * Hears how an animated image load and its play go. Every step has an empty default, so a caller
 * overrides only the steps it needs.
 */
public abstract class ImageLoadCallback {

    /** The load began; the animation is not decoded yet. */
    public void onLoadingStarted(LoadingAnimation animation) {
    }

    /** The image could not be read or decoded. */
    public void onLoadingFailed(LoadingAnimation animation) {
    }

    /** The image is decoded and set on the view. */
    public void onLoaded(LoadingAnimation animation) {
    }

    /** Follows onLoaded for loads made with loadAnimation. */
    public void onAnimationLoaded(LoadingAnimation animation) {
    }

    public void onAnimationStart(LoadingAnimation animation) {
    }

    /** A play ended and the next one begins. */
    public void onAnimationRepeat(LoadingAnimation animation) {
    }

    /** The last play ended. */
    public void onAnimationEnd(LoadingAnimation animation) {
    }
}

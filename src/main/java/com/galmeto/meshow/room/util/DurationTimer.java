/*
 * Runs a one-shot timer of a set length on a ValueAnimator that goes from 0 to 1, and calls the
 * registered listener when it ends. The animator and its end listener are built on the first start
 * and reused after that, so setDuration changes the length only for an animator that has not been
 * built yet. cancel discards the animator and the listener, and the next start builds a new
 * animator.
 */
package com.galmeto.meshow.room.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public class DurationTimer {

    protected long duration;
    private ValueAnimator animator;
    private boolean running;

    public interface OnFinishListener {
        void onFinish();
    }

    private OnFinishListener listener;

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public DurationTimer() {

    }

    public DurationTimer(long duration) {
        this.duration = duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start() {
        // start does nothing when the duration is zero or negative, or when a run is already in
        // progress, so repeated calls never restart the timer.
        if (duration > 0 && !running) {
            running = true;
            if (animator == null) {
                animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(duration);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleared before the callback so that isRunning reports false inside
                        // onFinish.
                        running = false;
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                });
            }
            animator.start();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void cancel() {
        if (animator != null) {
            // ValueAnimator.cancel fires onAnimationEnd, so the listeners are removed first to
            // stop cancel from reporting a finish.
            animator.removeAllListeners();
            animator.cancel();
            running = false;
            animator = null;
            // After a cancel, setListener must be called again before the next start, or the
            // finish passes silently; when no animator exists yet, cancel leaves the listener in
            // place.
            listener = null;
        }
    }
}

package com.galmeto.kkcommon.util.anim;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.Random;

/**
 * Makes animators that run a value from start to end on the callback's timing curve while the
 * view drifts sideways, by a random distance between the callback's smallest and largest drift
 * to a random side, in step with the progress.
 */
public class PathAnimatorFactory {

    private static final Random random = new Random();

    public static ValueAnimator create(final View view, float start, float end, final PathCallback callback) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return callback.interpolate(input);
            }
        });
        int min = callback.getMinOffset();
        int max = callback.getMaxOffset();
        int drift = min + (max > min ? random.nextInt(max - min + 1) : 0);
        final int offset = random.nextBoolean() ? drift : -drift;
        final float startX = view.getTranslationX();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationX(startX + offset * animation.getAnimatedFraction());
                callback.onUpdate((Float) animation.getAnimatedValue());
            }
        });
        return animator;
    }
}

package com.galmeto.kkcommon.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Small factories for the animations the screens use: view animations (create*) and property
 * animators on one view (the methods taking a View). Nothing is started here.
 */
public class AnimationHelper {

    /** A view animation that moves by the given pixel offsets. */
    public static TranslateAnimation createTranslate(long duration, float fromX, float toX, float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        return animation;
    }

    public static AlphaAnimation createAlpha(long duration, float fromAlpha, float toAlpha) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        return animation;
    }

    /** Scales around the centre of the view. */
    public static ScaleAnimation createScale(long duration, float fromX, float toX, float fromY, float toY) {
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        return animation;
    }

    /** Rotates by degrees around a pivot given as a fraction of the view's size. */
    public static RotateAnimation createRotate(long duration, float fromDegrees, float toDegrees, float pivotX, float pivotY) {
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        animation.setDuration(duration);
        return animation;
    }

    public static ObjectAnimator createAlpha(View view, long duration, float from, float to) {
        return animator(view, "alpha", duration, from, to);
    }

    /** Scales both axes together. */
    public static ObjectAnimator createScale(View view, long duration, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", from, to),
                PropertyValuesHolder.ofFloat("scaleY", from, to));
        animator.setDuration(duration);
        return animator;
    }

    public static ObjectAnimator translateX(View view, long duration, float from, float to) {
        return animator(view, "translationX", duration, from, to);
    }

    public static ObjectAnimator translateY(View view, long duration, float from, float to) {
        return animator(view, "translationY", duration, from, to);
    }

    public static ObjectAnimator scaleX(View view, long duration, float from, float to) {
        return animator(view, "scaleX", duration, from, to);
    }

    public static ObjectAnimator scaleY(View view, long duration, float from, float to) {
        return animator(view, "scaleY", duration, from, to);
    }

    private static ObjectAnimator animator(View view, String property, long duration, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        animator.setDuration(duration);
        return animator;
    }
}

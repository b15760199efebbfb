/*
 * Slides a top and a bottom view off screen and back using two lazily built 600 ms animators. The
 * top view moves up by 130dp while the bottom view moves down by the same amount, because its
 * translation is the negated value. The visible and hidden flags change only when an animation
 * ends, and toggle reads them to pick the direction. A queued handler message with what 10
 * triggers hide(), and cancelPendingHide drops it.
 */
package com.galmeto.meshow.room.one.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galmeto.kkcommon.util.CommonUtil;

public class ToolbarSlider {

    private Context context;
    private View topView;
    private View bottomView;

    // message 10 hides the toolbars
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 10:
                    hide();
            }
        }
    };


    public ToolbarSlider(Context context, View topView, View bottomView) {
        this.context = context;
        this.topView = topView;
        this.bottomView = bottomView;
        // The fields are assigned before this check, but the exception still prevents a slider
        // with a null view from being returned.
        if(this.topView == null || this.bottomView == null) {
            throw new IllegalArgumentException("topView and bottomView must not null");
        }
    }

    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    /**
     * The slider starts shown. Because the flags flip only in onAnimationEnd, they describe the
     * previous state while an animation runs.
     */
    private boolean visible = true;
    private boolean hidden;

    /**
     * A toggle during a hide finds visible still true, and the second hide() is ignored because
     * the animator is running; the same holds for show.
     */
    public void toggle(){
        cancelPendingHide();
        if(visible) {
            hide();
        } else {
            if (hidden) {
                show();
            }
        }
    }

    public void hide(){
        // A running animator is left alone; a finished one restarts from its start value. Example:
        // at density 3 the hide goes from 0 to -390 px.
        if(hideAnimator == null || !hideAnimator.isRunning()) {
            if (hideAnimator == null) {
                // Built once and reused, so the 130dp distance is converted to pixels only on the
                // first hide.
                hideAnimator = ValueAnimator.ofFloat(0, -CommonUtil.dpToPx(130));
                hideAnimator.setDuration(600);

                hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        Float value = (Float) valueAnimator.getAnimatedValue();
                        if (value != null) {
                            topView.setTranslationY(value);
                            bottomView.setTranslationY(-value);
                        }
                    }
                });
                hideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hidden = true;
                        visible = false;
                        // Drops any hide queued meanwhile, since the bars are already off screen.
                        cancelPendingHide();
                    }
                });
            }

            hideAnimator.start();
        }
    }

    public void show(){
        if(showAnimator == null || !showAnimator.isRunning()) {
            if (showAnimator == null) {
                // Mirrors the hide values, returning both views from ±130dp to translation 0.
                showAnimator = ValueAnimator.ofFloat(-CommonUtil.dpToPx(130), 0);
                showAnimator.setDuration(600);

                showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        Float value = (Float) valueAnimator.getAnimatedValue();
                        if (value != null) {
                            topView.setTranslationY(value);
                            bottomView.setTranslationY(-value);
                        }

                        // Called on each show frame after both views have moved.
                        onSlideStep();
                    }
                });
                showAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        visible = true;
                        hidden = false;
                    }
                });
            }

            showAnimator.start();
        }
    }

    /**
     * Snaps both views back instantly but leaves the visible and hidden flags and any running
     * animator as they are.
     */
    public void reset(){
        topView.setTranslationY(0);
        bottomView.setTranslationY(0);
        cancelPendingHide();
    }

    // Called on every frame of the show animation; subclasses may override.
    public void onSlideStep() {

    }

    private void cancelPendingHide() {
        if(handler.hasMessages(10)) {
            handler.removeMessages(10);
        }
    }

    /**
     * Removes every queued message, including a pending hide.
     */
    public void release(){
        handler.removeCallbacksAndMessages(null);
    }
}

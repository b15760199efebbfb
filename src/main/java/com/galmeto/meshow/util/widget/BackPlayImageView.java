/*
 * Draws the circular image from CircleImageView rotated by an angle that a ValueAnimator advances
 * from 0 to 360 degrees, so the picture spins while the view is attached. setup rebuilds the
 * animator, and its update listener stores each angle and invalidates the view. onDraw rotates the
 * canvas by that stored angle around the view center. The attach and detach callbacks start and
 * cancel the animator.
 */
package com.galmeto.meshow.util.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.galmeto.kkcommon.widget.CircleImageView;

public class BackPlayImageView extends CircleImageView {

    private ValueAnimator rotateAnimator;
    private float rotationAngle; //画布旋转角度
    public BackPlayImageView(Context context) {
        super(context);
    }

    public BackPlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackPlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setup() {
        super.setup();
        // One full turn every 6000 ms, repeating without end; the animator is started here when
        // the view is already attached, and otherwise when it is attached to a window.
        stopRotation();
        rotateAnimator = ValueAnimator.ofFloat(0, 360);
        rotateAnimator.setDuration(6000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                rotationAngle= (Float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        if (getWindowToken() != null) {
            rotateAnimator.start();
        }
    }

    public void stopRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable nothing is drawn, not even the circle.
        if (getDrawable() == null)  return;
        // The pivot uses integer division, so a 101-pixel width rotates around x = 50. The angle
        // persists between frames, so after a cancel the image stays at its last position.
        canvas.rotate(rotationAngle, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isStarted prevents a second start when setup already started the animator. After a
        // detach has cancelled it, the animator is no longer started, so re-attaching restarts it
        // from 0 degrees.
        if (rotateAnimator != null && !rotateAnimator.isStarted()) {
            rotateAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRotation();
    }
}

/*
 * A circular timer that fills a yellow pie wedge clockwise from the top of a white disc over a set
 * duration, 30 s by default. startAnimation runs a linear ValueAnimator from 0 to 360 degrees and
 * redraws on each frame. It reports each new elapsed whole second through TimeUpListener.onTick
 * and calls onTimeUp when the animation ends. abort and reset stop the animation early and set the
 * angle to 360, which isInProgress treats as finished.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galmeto.kkcommon.util.CommonUtil;

public class DollProgressView extends View {
    /**
     * Diameter for a 96 dp radius, used whenever the width spec is not exact.
     */
    private static final int DEFAULT_SIZE = CommonUtil.dpToPx(96)*2;
    private Paint progressPaint;
    private Paint backgroundPaint;
    private RectF arcRect;
    private ValueAnimator animator;

    private int radius = CommonUtil.dpToPx(96);
    private int size = radius*2;
    /**
     * 0 to 360 degrees; isInProgress treats any value below 360 as running, including the initial
     * 0 before any start.
     */
    private int sweepAngle;
    private int duration = 30000;   //ms

    private TimeUpListener timeUpListener;
    /**
     * Last whole second reported, so onTick fires once per second rather than once per frame; it
     * starts at 0, so second 0 is never reported.
     */
    private int lastElapsedSecond;

    public DollProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void setTimeUpListener(TimeUpListener l){
        this.timeUpListener = l;
    }

    private void initPaints(){
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.parseColor("#ffd630"));

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.FILL);


        arcRect = new RectF(0, 0, 0, 0);
        setSize(DEFAULT_SIZE);
    }

    private void setSize(int s){
        size = s;
        radius = size/2;
        // The arc rectangle is the same square as the disc, so both share the center (radius,
        // radius).
        arcRect.set(0, 0, size, size);
    }

    public void setDuration(int d){
        this.duration = d;
    }

    public void startAnimation(){
        // Each call builds a fresh animator running the angle from 0 to 360 linearly over the
        // current duration.
        animator = ValueAnimator.ofInt(0, 360);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (Integer) animation.getAnimatedValue();
                invalidate();

                // A play time of 2350 ms gives second 2, which is reported only if the previous
                // report was a different second.
                int elapsedSecond = (int) (animation.getCurrentPlayTime() / 1000);
                if (lastElapsedSecond != elapsedSecond){
                    if (timeUpListener != null) timeUpListener.onTick(elapsedSecond);
                    lastElapsedSecond = elapsedSecond;
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(timeUpListener != null) timeUpListener.onTimeUp();
                // Cleared so the next run starts counting from 0 again.
                lastElapsedSecond = 0;
            }
        });
        animator.start();
    }

    public void abort(){
        // Acts only while the angle is below 360. Because Animator.cancel also delivers
        // onAnimationEnd, onTimeUp fires before the final onTick.
        if (animator != null && isInProgress()) {
            animator.cancel();
            sweepAngle = 360;
            invalidate();
            // Reports the full duration in whole seconds.
            if (timeUpListener != null) timeUpListener.onTick(duration / 1000);
            lastElapsedSecond = 0;
        }
    }

    public void reset(){
        // Stops without any onTick and marks the view as finished; no invalidate is requested
        // here, so the full wedge appears at the next redraw.
        if(animator != null && animator.isRunning()){
            animator.cancel();
        }
        sweepAngle = 360;
        lastElapsedSecond = 0;
    }

    public boolean isInProgress(){
        return sweepAngle < 360;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an exact width, super has already set the measured size and only the drawing size
        // follows the width. In every other mode the view measures itself as a DEFAULT_SIZE
        // square.
        if(widthMode == MeasureSpec.EXACTLY){
            int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
            setSize(sizeWidth);
        }else {
            setSize(DEFAULT_SIZE);
            int heightDesire = MeasureSpec.makeMeasureSpec(DEFAULT_SIZE, MeasureSpec.EXACTLY);
            setMeasuredDimension(heightDesire, heightDesire);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(radius, radius, radius, backgroundPaint);
        // useCenter true draws a filled pie slice starting at twelve o'clock rather than a bare
        // arc.
        canvas.drawArc(arcRect, -90, sweepAngle, true, progressPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops frame updates after detach; cancel also delivers onAnimationEnd, so the
        // listener receives onTimeUp.
        if (animator != null) {
            animator.cancel();
        }
    }


    /**
     * onTick receives whole elapsed seconds; onTimeUp is called when the animator ends, including
     * when it is cancelled.
     */
    public interface TimeUpListener{
        void onTimeUp();
        void onTick(int second);
    }
}

package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * Combo send button: a tap sends once more, and a ring drawn in the front color runs down over the
 * combo window. When the ring runs out the listener gets onFinish; a window stopped by the view
 * leaving the window gets onCancel.
 */
public class GiftComboBtn extends TextView {

    public interface ComboButtonListener {
        void onSend();

        void onFinish();

        void onCancel();
    }

    private long duration = 3000;
    private float progress;
    private ValueAnimator animator;
    private ComboButtonListener listener;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    public GiftComboBtn(Context context) {
        this(context, null);
    }

    public GiftComboBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && animator != null && animator.isRunning()) {
                    listener.onSend();
                }
            }
        });
    }

    public GiftComboBtn setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public GiftComboBtn setFrontColor(int color) {
        ringPaint.setColor(color);
        invalidate();
        return this;
    }

    public void setListener(ComboButtonListener listener) {
        this.listener = listener;
    }

    /** Starts a new combo window, dropping a running one without telling the listener. */
    public void startCombo() {
        stopAnimator();
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && listener != null) {
                    listener.onFinish();
                }
            }
        });
        animator.start();
    }

    /** Ends the running window after a tap and gives the next tap a full window again. */
    public void finishCombo() {
        startCombo();
    }

    private void stopAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        boolean running = animator != null && animator.isRunning();
        stopAnimator();
        super.onDetachedFromWindow();
        if (running && listener != null) {
            listener.onCancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringPaint.getStrokeWidth() / 2;
        ringRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(ringRect, -90, 360 * progress, false, ringPaint);
    }
}

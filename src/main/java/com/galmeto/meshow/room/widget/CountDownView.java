/*
 * Draws a circular countdown badge: a filled circle, a full ring in the initial border color, and
 * a progress arc over that ring that sweeps clockwise from the top as time runs out, with the
 * remaining whole seconds in the center. startCountDown drives a CountDownTimer that ticks every
 * 80 ms. Each tick updates the sweep angle, the shown number and the arc color. In the last three
 * seconds the view pulses once per second, and a sound plays at the three-second mark. When the
 * timer ends the view hides itself and notifies the FinishListener; stopCountDown cancels early
 * without notifying and releases the sound pool.
 */
package com.galmeto.meshow.room.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.galmeto.meshow.room.R;

public class CountDownView extends View {
    private Paint circlePaint;
    private TextPaint textPaint;
    private Paint progressPaint;
    private Paint borderPaint;
    private CountDownTimer countDownTimer;
    private StaticLayout textLayout;

    private int backgroundColor;
    private String text;
    private int textSize;
    private int textColor;
    private int radius;
    private int arcRadius;
    /**
     * Degrees of progress arc, from 0 to 360; no progress arc is drawn while it is 0.
     */
    private float sweepAngle = 0;
    private int borderWidth;
    private int borderColor;
    /**
     * Progress arc color used once three or fewer seconds remain; borderColor is used before that.
     */
    private int borderLastColor;
    private int borderInitColor;
    private SoundPool soundPool;
    private int soundId;

    private Context context;

    /**
     * One flag per final second, so each pulse and the sound fire once even though the timer ticks
     * about twelve times a second; all are cleared on every start and stop.
     */
    private boolean played3 = false;
    private boolean played2 = false;
    private boolean played1 = false;

    public CountDownView(Context context) {
        this(context, null);
    }


    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);
        radius = a.getDimensionPixelSize(R.styleable.CountDownView_radius, dpToPx(50));
        backgroundColor = a.getInt(R.styleable.CountDownView_background_color, Color.WHITE);
        borderInitColor = a.getInt(R.styleable.CountDownView_border_init_color, Color.WHITE);
        borderWidth = a.getDimensionPixelSize(R.styleable.CountDownView_border_width, dpToPx(15));
        borderColor = a.getInt(R.styleable.CountDownView_border_color, Color.WHITE);
        borderLastColor = a.getInt(R.styleable.CountDownView_border_last_color, Color.WHITE);
        text = a.getString(R.styleable.CountDownView_text);
        // Falls back to a single space when the text attribute is absent, so initPaints and onDraw
        // always have a non-null string.
        if(text == null) text = " ";
        textSize = a.getDimensionPixelSize(R.styleable.CountDownView_text_size, dpToPx(15));
        textColor = a.getInt(R.styleable.CountDownView_text_color, Color.BLACK);
        // The stroke is centered on its path, so an arc half a border width outside the fill
        // radius puts the stroke's inner edge at about the circle's edge; with radius 150 px and
        // border 45 px, 45/2 truncates to 22 and the arc radius is 172.
        arcRadius = radius + borderWidth/2;
        a.recycle();

        // Up to five simultaneous streams; load returns at once with the id that playTickSound
        // later plays.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(this.context, R.raw.countdown, 1);

        initPaints();
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setColor(backgroundColor);
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setColor(borderColor);
        progressPaint.setStrokeWidth(borderWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setColor(borderInitColor);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);

        // Wrap width is the measured width of the first half of the text, rounded up, so "10"
        // measures just "1". It is computed once from the initial text, and its width and height
        // become the non-exact size in onMeasure.
        int w = (int)textPaint.measureText(text.substring(0,(text.length() + 1)/2));
        textLayout = new StaticLayout(
                text,
                textPaint, w, Layout.Alignment.ALIGN_NORMAL,
                1, 0,false);

    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        // In any mode other than EXACTLY, including AT_MOST, the size comes from the text layout
        // and the spec size is ignored.
        int widthMeasure = widthMode == MeasureSpec.EXACTLY ? sizeWidth : textLayout.getWidth();

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMeasure = heightMode == MeasureSpec.EXACTLY ? sizeHeight : textLayout.getHeight();
        setMeasuredDimension(widthMeasure, heightMeasure);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Center is half the smaller measured side on both axes, so in a non-square view the badge
        // sits in the top-left square.
        int left = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2;
        int top = left;

        canvas.drawCircle(left, top, radius, circlePaint);

        RectF oval3 = new RectF();
        oval3.left = left - arcRadius;
        oval3.top = top - arcRadius;
        // Equivalent to left + arcRadius; the oval is the square bounding the arc circle.
        oval3.right = left - arcRadius + arcRadius * 2;
        oval3.bottom = top - arcRadius + arcRadius * 2;

        // Full background ring first, then the progress arc on top, both starting at -90 degrees
        // (twelve o'clock) and running clockwise.
        canvas.drawArc(oval3, -90, 360, false, borderPaint);
        if(sweepAngle > 0) {
            canvas.drawArc(oval3, -90, sweepAngle, false, progressPaint);
        }

        // Baseline at center minus descent plus half the text size places the glyphs roughly
        // vertically centered; the paint's CENTER alignment handles horizontal centering.
        canvas.drawText(text, left, top - textPaint.descent() + textPaint.getTextSize()/2, textPaint);

        // Also draws the layout built from the initial text, positioned at the canvas origin.
        textLayout.draw(canvas);
    }

    /**
     * Restarts from scratch: flags cleared, view shown, any running timer cancelled before the new
     * one starts; durationMs is truncated to long for the timer.
     */
    public void startCountDown(float durationMs, FinishListener listener) {
        played3 = false;
        played2 = false;
        played1 = false;
        this.setVisibility(VISIBLE);
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer((long) durationMs, 80) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed fraction times 360; for 10000 ms with 2500 ms left, 7500 / 10000 * 360
                // gives 270 degrees.
                sweepAngle = (durationMs - millisUntilFinished) / durationMs * 360;
                // Rounds the remainder up to whole seconds, so 2001 ms shows 3 and 1 ms shows 1;
                // "0" appears only from onFinish.
                int s = (int) Math.ceil(millisUntilFinished / 1000.0);
                if(s > 3){
                    progressPaint.setColor(borderColor);
                }else {
                    progressPaint.setColor(borderLastColor);
                    onSecondTick(s);
                }
                text = String.valueOf(s);
                invalidate();
            }

            @Override
            public void onFinish() {
                // Final frame fills the ring and shows 0, then the view is hidden before the
                // listener is called.
                sweepAngle = 360;
                text = "0";
                invalidate();
                setVisibility(GONE);
                if(listener != null) listener.onFinish4();
            }
        }.start();
    }

    /**
     * Because second is an int, the three branches match 3, 2, and 1 or less. Only the 3 branch
     * plays the sound, and each branch pulses once per run.
     */
    private void onSecondTick(int second) {
        if(second <= 3 && second > 2 && !played3){
            played3 = true;
            playTickSound();
            pulse();
        }else if (second <= 2 && second > 1 && !played2){
            played2 = true;
            pulse();
        }else if(second <= 1 && !played1){
            played1 = true;
            pulse();
        }
    }

    private void playTickSound(){
        // Plays only while the view and its ancestors are visible, at half volume on both
        // channels, with no loop and at normal rate.
        if(isShown()) soundPool.play(soundId, 0.5f, 0.5f, 0, 0, 1f);
    }

    private void pulse(){
        // Scales the whole view to 130% and back on both axes together over 500 ms, around its
        // pivot.
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(
                ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 1.3f, 1),
                ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 1.3f, 1)
        );
        animator.setDuration(500).start();
    }

    /**
     * Hides the view only when a timer was running, and never calls the FinishListener. The sound
     * pool is released on every call.
     */
    public void stopCountDown() {
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
            setVisibility(GONE);
        }
        played3 = false;
        played2 = false;
        played1 = false;
        if(soundPool != null){
            soundPool.release();
        }
    }

    /**
     * Called from the timer's onFinish after the view has been set to GONE.
     */
    public interface FinishListener{
        void onFinish4();
    }

    public int dpToPx(float dp){
        // Converts dp to pixels with the application display metrics, truncating toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,getContext().getApplicationContext().getResources().getDisplayMetrics());
    }
}

package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galmeto.kkcommon.R;

/**
 * A ring that fills clockwise from the top with the progress (0 to max), over a ring of the
 * circle colour; with textIsDisplayable the percentage is drawn in the middle.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int circleColor;
    private int circleProgressColor;
    private int backgroundColor;
    private int textColor;
    private float textSize;
    private float ringWidth;
    private boolean textShown;
    private int max;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        circleColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0x66ffffff);
        circleProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.WHITE);
        backgroundColor = a.getColor(R.styleable.RoundProgressBar_roundBackgroundColor, Color.TRANSPARENT);
        textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.WHITE);
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 12 * density);
        ringWidth = a.getDimension(R.styleable.RoundProgressBar_roundProgressWidth, 2 * density);
        textShown = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, false);
        max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        a.recycle();
        if (max <= 0) {
            max = 100;
        }
    }

    public void setCricleColor(int color) {
        circleColor = color;
        invalidate();
    }

    public void setCricleProgressColor(int color) {
        circleProgressColor = color;
        invalidate();
    }

    /** Kept between 0 and max. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - ringWidth / 2f;
        if (radius <= 0) {
            return;
        }
        if (backgroundColor != Color.TRANSPARENT) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            canvas.drawCircle(cx, cy, radius, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(circleColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(circleProgressColor);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        if (textShown) {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            String text = (progress * 100 / max) + "%";
            canvas.drawText(text, cx - paint.measureText(text) / 2f, cy + textSize / 3f, paint);
        }
    }
}

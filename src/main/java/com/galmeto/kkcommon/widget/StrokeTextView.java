package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.galmeto.kkcommon.R;

/**
 * Text drawn twice: first as an outline in the outer colour, then filled with the inner colour
 * over it.
 */
public class StrokeTextView extends TextView {

    private int innerColor;
    private int outerColor;
    private float strokeWidth;

    public StrokeTextView(Context context, int innerColor, int outerColor) {
        super(context);
        this.innerColor = innerColor;
        this.outerColor = outerColor;
        this.strokeWidth = 2 * getResources().getDisplayMetrics().density;
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        innerColor = a.getColor(R.styleable.StrokeTextView_innnerColor, getCurrentTextColor());
        outerColor = a.getColor(R.styleable.StrokeTextView_outerColor, Color.TRANSPARENT);
        strokeWidth = a.getDimension(R.styleable.StrokeTextView_strokeWidth, 2 * getResources().getDisplayMetrics().density);
        float shadowRadius = a.getDimension(R.styleable.StrokeTextView_shadowRadius, 0);
        a.recycle();
        if (shadowRadius > 0) {
            setShadowLayer(shadowRadius, 0, 0, outerColor);
        }
    }

    public void setColors(int innerColor, int outerColor) {
        this.innerColor = innerColor;
        this.outerColor = outerColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        Paint paint = getPaint();
        canvas.save();
        int voffset = 0;
        int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        int boxht = getMeasuredHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
        int textht = layout.getHeight();
        if (gravity != Gravity.TOP && textht < boxht) {
            voffset = gravity == Gravity.BOTTOM ? boxht - textht : (boxht - textht) >> 1;
        }
        canvas.translate(getCompoundPaddingLeft() - getScrollX(), getExtendedPaddingTop() + voffset - getScrollY());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(outerColor);
        layout.draw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(innerColor);
        layout.draw(canvas);
        canvas.restore();
    }
}

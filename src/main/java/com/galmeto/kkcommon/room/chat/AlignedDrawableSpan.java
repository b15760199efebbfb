/*
 * Draws a drawable inline in a line of text. getSize reports the drawable's right edge as the span
 * width and, when the layout asks for metrics, resizes the line around the drawable's height. draw
 * moves the canvas so that the drawable's bottom sits on the line's bottom, raised by the font
 * descent under baseline alignment. Both methods read the drawable's bounds through getDrawable,
 * which returns the drawable field.
 */
package com.galmeto.kkcommon.room.chat;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class AlignedDrawableSpan extends DynamicDrawableSpan {
    private final static String TAG = AlignedDrawableSpan.class.getSimpleName();

    private Drawable drawable;

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            // 这里获取到默认的行高，然后调整成居中
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // With drHeight 40 and fontHeight 20, top is 20 - 5 = 15 and bottom is 20 + 5 = 25.
            // That gives an ascent of -25 and a descent of 15, so the line is 40 tall, the
            // drawable's height. The font height only moves the baseline.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }

        // Bounds set from left 0 make right the full width.
        return rect.right;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        // This puts the drawable's bottom bounds edge on the line's bottom.
        int transY = bottom;
        transY -= b.getBounds().bottom;

        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= paint.getFontMetricsInt().descent;
        }

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}

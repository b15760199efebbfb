/*
 * Wraps a fixed BitmapDrawable and draws it centred on the text line, using the same metrics and
 * centring as the animated emoticon span. The caller must set the drawable's bounds, since both
 * size and position come from them.
 */
package com.galmeto.kkcommon.room.chat;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class BitmapEmoSpan extends ImageSpan {
	public BitmapEmoSpan(BitmapDrawable drawable) {
		super(drawable);
	}
	
	 @Override
	    public int getSize(Paint paint, CharSequence text,
                int start, int end,
                Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();

            int fontHeight   = fmPaint.bottom - fmPaint.top;
            int drHeight     = rect.bottom - rect.top;

            int top          = drHeight / 2 - fontHeight / 4;
            int bottom       = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }

        // The width is the bounds' right edge, so bounds starting at x = 0 give the full image
        // width.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        Rect imageBounds = b.getBounds();
        y = (bottom - top - imageBounds.bottom) / 2;

        canvas.translate(x, y + top);
        b.draw(canvas);
        canvas.restore();
    }
	
}

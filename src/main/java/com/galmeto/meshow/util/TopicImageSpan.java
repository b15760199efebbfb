/*
 * Image span that vertically centers its bitmap on the surrounding text line.
 */
package com.galmeto.meshow.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class TopicImageSpan extends ImageSpan{

    private Paint paint;
    private CharSequence text;
    private Paint.FontMetricsInt fontMetricsInt;
    private int start;
    private int end;

    public TopicImageSpan(Activity context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        this.paint = paint;
        this.text = text;
        this.start = start;
        this.end = end;
        this.fontMetricsInt = fm;
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
        	Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
    		int fontHeight = fmPaint.bottom - fmPaint.top;
    		int drHeight = rect.bottom - rect.top;
    		
    		int top = drHeight / 2 - fontHeight / 4;
    		int bottom = drHeight / 2 + fontHeight / 4;
    		
        	// The line's ascent and descent are set to span exactly the drawable's height around
        	// the text center. For example, a 40 px drawable with 20 px font height gives top 15
        	// and bottom 25, so ascent is -25 and descent is 15.
        	fm.ascent = -bottom;
        	fm.top = -bottom;
        	fm.bottom = top;
        	fm.descent = top;
        }
        // The span's width is the drawable's right bound.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
    	canvas.save();
        // This centers the drawable in the line box. For example, with top 0, bottom 60 and a
        // drawable bottom of 40, it draws at y 10.
        int transY = (bottom-top-b.getBounds().bottom)/2+top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}

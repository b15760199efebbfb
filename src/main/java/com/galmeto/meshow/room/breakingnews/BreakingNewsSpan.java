/*
 * Holds one piece of a news line, either coloured text or an icon bitmap, together with the pixel
 * size the text view uses to lay it out. Text spans take their width from the given Paint and keep
 * a height of 0. Bitmap spans are scaled to 14dp high with their aspect ratio kept.
 */
package com.galmeto.meshow.room.breakingnews;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.CommonUtil;

public class BreakingNewsSpan {
    public static int highlightColor = Color.parseColor("#FFD630");
    public static int defaultColor = Color.parseColor("#ffffff");

    public enum SpanKind {Bitmap, Text}

    /**
     * Only meaningful for Text spans, because content is cast to String.
     */
    public void measure(Paint paint) {
        width = (int) paint.measureText((String) content);
    }

    public int width, height;
    public int color = Color.WHITE;
    public SpanKind kind;
    public Object content;

    public BreakingNewsSpan(SpanKind kind) {
        this.kind = kind;
    }

    public static BreakingNewsSpan ofText(String str, Paint paint) {
        return ofText(str, paint, defaultColor);
    }

    /**
     * @param hightlight 高亮
     */
    public static BreakingNewsSpan ofText(String str, Paint paint, boolean hightlight) {
        // true picks highlightColor; false picks defaultColor, which is white.
        return ofText(str, paint, hightlight ? highlightColor : defaultColor);
    }

    public static BreakingNewsSpan ofText(String str, Paint paint, int color) {
        BreakingNewsSpan span = new BreakingNewsSpan(SpanKind.Text);
        span.content = str;
        span.measure(paint);
        span.color = color;
        return span;
    }

    public static BreakingNewsSpan ofBitmap(Bitmap bitmap) {
        BreakingNewsSpan span = new BreakingNewsSpan(SpanKind.Bitmap);
        int height = CommonUtil.dpToPxCtx(KKCommonApplication.getInstance(), 14);
        span.height = height;
        // The width keeps the bitmap's aspect ratio at the fixed height: a 100x50 bitmap with a 42
        // px height gives a width of 2 × 42 = 84 px.
        span.width = (int) (1f * bitmap.getWidth() / bitmap.getHeight() * span.height);
        span.content = bitmap;
        return span;
    }
}

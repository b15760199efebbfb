/*
 * Decodes one emoticon PNG from kktv/new_emo when constructed and scales it to 28 x 20 dp times
 * 0.8; if the asset can't be opened or memory runs out, a white 19 dp square takes its place.
 * Because of this, later measuring and drawing never touch the assets. getSize gives the line the
 * drawable's height, split around the baseline as in the other emoticon spans. draw sets the
 * drawable's bottom on the line's bottom, or on the baseline when baseline alignment is set.
 */
package com.galmeto.kkcommon.room.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.galmeto.kkcommon.AppConfig;

import java.io.IOException;
import java.io.InputStream;

public class StaticEmoSpan extends DynamicDrawableSpan {

    private final static String TAG = AlignedDrawableSpan.class.getSimpleName();
    private Drawable drawable;

    public StaticEmoSpan(Context context, String emoStr) {
        InputStream ins = null;
        try {
            // "[x_smile]" gives "smile.png".
            String fileName = toPngName(emoStr);
            ins = context.getAssets().open("kktv/new_emo/" + fileName);
            Bitmap bmp = BitmapFactory.decodeStream(ins);
            // At density 3: 28 * 3 * 0.8 = 67.2, truncated to 67, and 20 * 3 * 0.8 = 48.
            int width = (int) (28f * AppConfig.density * 0.8f);
            int height = (int) (20f * AppConfig.density * 0.8f);
            Bitmap tmp = bmp;
            if (bmp.getWidth() != width || bmp.getHeight() != height) {
                tmp = Bitmap.createScaledBitmap(bmp, width, height, true);
            }
            drawable = new BitmapDrawable(null, tmp);
            drawable.setBounds(0, 0, width, height);
        } catch (IOException e) {
            e.printStackTrace();
            // The placeholder gets bounds here so that getSize and draw still have a size.
            drawable = new ColorDrawable(Color.WHITE);
            drawable.setBounds(0, 0, (int) (19f * AppConfig.density), (int) (19f * AppConfig.density));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            drawable = new ColorDrawable(Color.WHITE);
            drawable.setBounds(0, 0, (int) (19f * AppConfig.density), (int) (19f * AppConfig.density));
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String toPngName(String emoStr) {
        return emoStr.replace("[x_", "").replace("]", "") + ".png";
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // The width is the bounds' right edge, which the constructor always sets.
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

        // For example, a line bottom of 60 and a drawable 38 high put the top at 22. With baseline
        // alignment, the drawable is raised by the font's descent.
        int transY = bottom - b.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= paint.getFontMetricsInt().descent;
        }

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

}

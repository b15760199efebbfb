/*
 * Draws an emoticon inline in a ChatItemView's text, animated when frames exist. getSize and draw
 * both go through getDrawable. When an item view and a non-empty frame list are present,
 * getDrawable moves to the next BitmapFrame once the current frame's time has passed, wrapping
 * after the last frame. It scales the bitmap to a fixed square and asks the item view to redraw
 * after that frame's duration. Otherwise it returns a white square of the same size. Frame state
 * is read and written under lock.
 */
package com.galmeto.kkcommon.room.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.view.View;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.image.BitmapFrame;

import java.util.List;

public class EmoticonSpan extends DynamicDrawableSpan {
    private final static String TAG = EmoticonSpan.class.getSimpleName();

    protected static String gifSuffix = ".gif";
    protected static String emoFolderPath = "kktv/emo/";
    protected static String emoCategory = "emo";

    private List<BitmapFrame> frames;
    private Object lock = new Object();

    /**
     * frameIndex is the next frame to show, lastFrameTime is the time of the last advance in ms,
     * and frameDuration is how long the current frame stays.
     */
    private int frameIndex = 0;
    private long lastFrameTime;
    private int frameDuration;
    private Drawable currentFrame;

    private ChatItemView itemView;
    private Context context;


    public EmoticonSpan() {
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        // Same centering as AlignedDrawableSpan: the line height becomes the drawable height, and
        // the font height only moves the baseline.
        if (fm != null) {
            // 这里获取到默认的行高，然后调整成居中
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

        return rect.right;
    }

    public void setItemView(View itemView) {
        // Null or any other view type clears itemView, which stops both the animation and all
        // drawing in draw.
        this.itemView = (itemView != null && itemView instanceof ChatItemView) ?
                (ChatItemView) itemView : null;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        if (itemView != null) {
            Drawable b = getDrawable();
            canvas.save();

            // Centers the drawable vertically in the line. With top 0, bottom 60 and a drawable 40
            // tall, transY is (60 - 40) / 2 + 0 = 10.
            int transY = bottom - top - b.getBounds().bottom;
            transY = transY / 2 + top;

            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public Drawable getDrawable() {
        synchronized (lock) {
            if (itemView != null && frames != null && frames.size() > 0) {
                long now = System.currentTimeMillis();
                // lastFrameTime starts at 0, so the first call always advances. Later calls
                // advance only after more than frameDuration ms.
                if (lastFrameTime + frameDuration < now) {
                    int fc = frames.size();
                    // Wraps to the first frame after the last one was shown.
                    if (frameIndex >= fc) {
                        frameIndex = 0;
                    }

                    BitmapFrame frame = frames.get(frameIndex);
                    lastFrameTime = now;
                    // A frame's position field is used as its display time in ms.
                    frameDuration = frame.position;
                    frameIndex++;

                    currentFrame = createFrameDrawable(frame.bitmap);

                    // Schedules a redraw for when this frame expires, so the animation keeps going
                    // without a timer.
                    itemView.refreshDelayed(frameDuration);
                }

                // Between advances the same cached drawable is returned, so getSize and draw agree
                // on the frame.
                return currentFrame;
            }

            // A fresh placeholder is built on every call here.
            return createFrameDrawable(null);
        }
    }

    protected Drawable createFrameDrawable(Bitmap bitmap) {
        Drawable d;
        // The side is 18.666666 × density × 1.2, truncated. At density 2 that is 44.8, so 44 px.
        int w = (int) (18.666666f * AppConfig.density * 1.2f);
        int h = (int) (18.666666f * AppConfig.density * 1.2f);
        if (bitmap == null) {
            d = new ColorDrawable(Color.WHITE);

            d.setBounds(0, 0, w, h);
        } else {
            // Scales only when the bitmap is not already the target size.
            if (bitmap.getWidth() != w || bitmap.getHeight() != h) {
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }

            d = new BitmapDrawable(context.getResources(), bitmap);

            d.setBounds(0, 0, w, h);
        }

        return d;
    }
}

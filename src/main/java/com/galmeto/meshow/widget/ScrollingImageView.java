/*
 * Draws a strip of bitmaps that scrolls sideways without end, for use as a moving background. The
 * constructor reads five attributes by index: an autostart flag, an optional per-image
 * repeat-count array, a sequence length, a speed and a source that is either an array of drawables
 * or a single drawable. An array source fills bitmaps with each image repeated by its count and
 * builds a random sequence of indices into it, so repeat counts weight how often an image appears;
 * a single drawable is scaled and used alone. onDraw tiles the sequence from the current offset
 * across the visible width, then shifts the offset by the speed and invalidates, so frames keep
 * coming while running.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * View that draws a horizontally scrolling sequence of bitmaps.
 */
public class ScrollingImageView extends View {

    private int index = 0;

    private boolean running;

    /**
     * Order in which bitmaps are drawn, as indices into bitmaps; onDraw walks it cyclically.
     */
    private int[] sequence;

    private int imageHeight = 0;

    private float speed;

    private List<Bitmap> bitmaps;

    private Rect clipBounds = new Rect();

    /**
     * Horizontal shift of the current sequence image, kept between minus its width and zero by
     * onDraw.
     */
    private float offset = 0;

    public ScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ParallaxView, 0, 0);

        int autostart;

        // attributes are read by their index within R.styleable.ParallaxView
        try {
            int repeats;
            int src;

            autostart = styledAttrs.getInt(0, 0);

            speed = styledAttrs.getDimension(3, 10);

            repeats = styledAttrs.getInt(2, 2000);

            int repeatsResId = styledAttrs.getResourceId(1, 0);
            int[] repeatCounts = {};
            if (repeatsResId > 0) {
                repeatCounts = getResources().getIntArray(repeatsResId);
            }

            int srcType;
            // In the layout editor the single-drawable branch is always taken.
            if (isInEditMode()) {
                srcType = 3;
            } else {
                srcType = styledAttrs.peekValue(4).type;
            }

            if (srcType == 1) {
                src = styledAttrs.getResourceId(4, 0);

                TypedArray array = getResources().obtainTypedArray(src);
                try {
                    int repeatCountSum = 0;
                    for (int each : repeatCounts) {
                        repeatCountSum += each;
                    }

                    bitmaps = new ArrayList<>(Math.max(array.length(), repeatCountSum));
                    for (int i = 0; i < array.length(); i++) {
                        int numberOfRepeats = 1;
                        // Missing or non-positive counts mean one copy; for example counts {3}
                        // with two drawables give four entries, three of the first and one of the
                        // second, so it appears about three times as often.
                        if (repeatCounts.length > 0 && i < repeatCounts.length) {
                            numberOfRepeats = repeatCounts[i];
                            numberOfRepeats = Math.max(1, numberOfRepeats);
                        }

                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), array.getResourceId(i, 0));
                        for (int k = 0; k < numberOfRepeats; k++) {
                            bitmaps.add(bitmap);
                        }
                        // The view's height is the tallest image, used by onMeasure.
                        imageHeight = Math.max(bitmap.getHeight(), imageHeight);
                    }
                    Random random = new Random();
                    sequence = new int[repeats];
                    for (int j = 0; j < sequence.length; j++) {

                        sequence[j] = random.nextInt(bitmaps.size());
                    }
                } finally {
                    array.recycle();
                }
            } else if (srcType == 3) {
                src = styledAttrs.getResourceId(4, 0);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), src);
                if (bitmap != null) {
                    bitmap = scaleBitmap(bitmap);
                }
                if (bitmap != null) {
                    bitmaps = Collections.singletonList(bitmap);
                    sequence = new int[]{0};

                    imageHeight = bitmaps.get(0).getHeight();
                } else {
                    bitmaps = Collections.emptyList();
                }
            }
        } finally {
            styledAttrs.recycle();
        }

        // Autostart value 0 starts scrolling at once; any other value waits for start().
        if (autostart == 0) {
            start();
        }
    }

    /**
     * Scales both axes by window width divided by bitmap height, so a 200x400 bitmap in a
     * 1080-wide window scales by 2.7 to 540x1080; the source is recycled when a new bitmap was
     * produced.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleType = (float) AppConfig.getWindowWidth() / height;
        int cutWidth = (int) (width * scaleType);
        matrix.postScale(scaleType, scaleType); //长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        if (bitmap != null && !bitmap.equals(resizeBmp) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return resizeBmp;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
        // The height ignores the parent's spec and always equals the tallest image.
        heightMeasureSpec = imageHeight;
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null) {
            return;
        }
        if (bitmaps.isEmpty()) {
            return;
        }

        canvas.getClipBounds(clipBounds);

        // Once the current image has fully left the view, its width is added back to offset and
        // the next sequence image becomes the first, so offset never grows without bound.
        while (offset <= -getBitmap(index).getWidth()) {
            offset += getBitmap(index).getWidth();
            index = (index + 1) % sequence.length;
        }

        float dx = offset;
        // Draws consecutive sequence images until the accumulated x passes the visible width.
        for (int i = 0; dx < clipBounds.width(); i++) {
            Bitmap bitmap = getBitmap((index + i) % sequence.length);
            int width = bitmap.getWidth();
            canvas.drawBitmap(bitmap, computeX(width, dx), 0, null);
            dx = dx + width;
        }

        // The offset always moves by the speed's magnitude; its sign only matters in computeX.
        if (running && speed != 0) {
            offset -= Math.abs(speed);
            invalidate();
        }
    }

    private Bitmap getBitmap(int index) {
        return bitmaps.get(sequence[index]);
    }

    private float computeX(float bitmapWidth, float offset) {
        // A negative speed mirrors the x position, so the strip moves the other way.
        if (speed < 0) {
            return clipBounds.width() - bitmapWidth - offset;
        } else {
            return offset;
        }
    }

    public void start() {
        if (!running) {
            running = true;
            invalidate();
        }
    }

    /**
     * Sign sets the direction and magnitude the pixels moved per frame; a speed of 0 stops the
     * per-frame invalidation.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (running) {
            invalidate();
        }
    }
}

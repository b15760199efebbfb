/*
 * Shows a tall bitmap as horizontal strips, each no taller than the GL maximum texture size, drawn
 * stacked to fill the view. setImageBitmap sizes the view to the screen width at the bitmap's
 * aspect ratio. A background thread then re-encodes the bitmap, decodes each strip into the shared
 * tiles list and posts a redraw. onDraw splits the view height equally among the strips decoded so
 * far, so partial results are stretched over the whole view while decoding runs.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES10;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BigImageView extends ImageView {
    private static int maxTextureSize = 0;

    static {
        int[] maxTextureSizeArray = new int[1];
        // The array stays 0 if the query writes nothing, and Math.max then raises the limit to
        // 2048 so the strip height is never zero.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSizeArray, 0);
        maxTextureSize = Math.max(maxTextureSizeArray[0], 2048);
    }
    private Paint paint;
    private Rect dstRect;
    private Rect srcRect;
    private BitmapRegionDecoder decoder;
    private Rect regionRect;
    private List<Bitmap> tiles;
    /**
     * Written on the decoding thread and read nowhere in the drawing path.
     */
    int sliceCount;

    /**
     * The view is always laid out at the full screen width, whatever width its parent offers.
     */
    private int viewWidth;

    public BigImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BigImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init() {
        viewWidth = AppConfig.screenWidth;
        tiles = new ArrayList<>();
        srcRect = new Rect();
        dstRect = new Rect();
        regionRect = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if(tiles != null) {
            int image_count = tiles.size();
            int lastBottom = -1;
            for (int i = 0; i < image_count; i++) {
                Bitmap temp = tiles.get(i);
                dstRect.left = 0;
                // The first strip starts at i * height / count. Each later strip starts at the
                // previous bottom so that strips touch. For example, a height of 1001 with two
                // tiles gives strips 0–500 and 500–1000.
                dstRect.top = getHeight() * i / image_count;
                if(lastBottom > -1) {
                    dstRect.top = lastBottom;
                }
                dstRect.right = getWidth();
                dstRect.bottom = dstRect.top + (getHeight()) / image_count;
                lastBottom = dstRect.bottom;
                DebugLog.info("BigImageView", "onDraw count = " + image_count + " ** src = " + srcRect.toString() + " ** dst = " + dstRect);
                // A null source rect draws the whole tile scaled into dstRect.
                canvas.drawBitmap(temp, null, dstRect, paint);
            }
        }
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        super.setImageBitmap(bm);
        if(bm != null) {
            // For example, a 1080x4320 bitmap on a 720-pixel-wide screen gives a ratio of 4.0 and
            // a view height of 2880.
            float bmRatioHW = (float) bm.getHeight() / bm.getWidth();

            // getLayoutParams must already be non-null, so the view needs its layout params before
            // this is called.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = viewWidth;
            params.height = (int) (bmRatioHW * viewWidth);

            setLayoutParams(params);
        }
        // The thread starts even when bm is null; its first access to the bitmap then throws, the
        // catch prints the trace, and nothing is decoded.
        new Thread() {
            @Override
            public void run() {
                try {
                    // number of slices, each no taller than the maximum texture size
                    sliceCount = (bm.getHeight() + maxTextureSize - 1) / maxTextureSize;
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // BitmapRegionDecoder reads encoded image data rather than a Bitmap, so the
                    // bitmap is re-encoded as JPEG at quality 70 into memory.
                    bm.compress(Bitmap.CompressFormat.JPEG, 70, os);
                    ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
                    // With isShareable set to true, the decoder may keep a reference to the input
                    // stream instead of copying it.
                    decoder = BitmapRegionDecoder.newInstance(is, true);
                    DebugLog.info("BigImageView", "setImageBitmap imageCount = " + sliceCount + " ** maxHeight = " + maxTextureSize + " ** bm.getHeight() = " + bm.getHeight());
                    // For example, a height of 5000 and a limit of 4096 give two slices, decoded
                    // as rows 0–2500 and 2500–5000.
                    for (int i = 0; i < sliceCount; i++) {
                        regionRect.left = 0;
                        regionRect.top = (bm.getHeight()) * i / sliceCount;
                        regionRect.right = bm.getWidth();
                        regionRect.bottom = regionRect.top + (bm.getHeight()) / sliceCount;
                        Bitmap p = decoder.decodeRegion(regionRect, null);

                        // The tiles list is never cleared, so a second setImageBitmap call appends
                        // its strips after those of the first image.
                        tiles.add(p);
                        // postInvalidate is used because this runs off the UI thread, and onDraw
                        // picks up each new strip as it arrives.
                        postInvalidate();
                    }
                    postInvalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }
}

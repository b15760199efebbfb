/*
 * A Glide transformation that crops the centre square of a bitmap and draws it with rounded
 * corners.
 */
package com.galmeto.meshow.util.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransform extends BitmapTransformation {

    /**
     * Corner radius in pixels for this instance.
     */
    private float radius = 0f;

    /**
     * The dp value is converted with the system display density, e.g. density 2 and dp 4 give a
     * radius of 8 pixels.
     */
    public RoundedCornersTransform(Context context, int dp) {
        super(context);
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool bitmapPool, Bitmap toTransform,
            int outWidth, int outHeight) {
        return roundBitmap(bitmapPool, toTransform);
    }

    private Bitmap roundBitmap(BitmapPool bitmapPool, Bitmap source) {
        if (source == null) return null;
        // For a 200x100 source, size is 100, cropX is 50 and cropY is 0, so the middle square is
        // kept.
        int size = Math.min(source.getWidth(), source.getHeight());

        int cropX = (source.getWidth() - size) / 2;
        int cropY = (source.getHeight() - size) / 2;

        Bitmap.Config config =
                source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;

        // A pooled bitmap is reused when one of this size and config exists. Otherwise a new one
        // is allocated.
        Bitmap bitmap = bitmapPool.get(size, size, config);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, config);
        }

        Bitmap squared = Bitmap.createBitmap(source, cropX, cropY, size, size);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squared,
                BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0f, 0f, size, size);

        canvas.drawRoundRect(rectF, radius, radius, paint);
        squared.recycle();
        return bitmap;
    }

    @Override
    public String getId() {
        // Glide uses the id in cache keys, so transforms with different radii keep separate cached
        // results, e.g. radius 8 gives the class name followed by "8".
        return getClass().getName() + Math.round(radius);
    }
}

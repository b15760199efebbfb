// Stand-in for Glide 3.7.0's com.bumptech.glide.load.resource.bitmap.BitmapTransformation (shortened name): a served BitmapTransformation with the shortened callbacks.
package com.bumptech.glide.load.resource.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.b.a.c;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.g;

public abstract class d extends BitmapTransformation implements g<Bitmap> {

    public d(Context context) {
        super(context);
    }

    /** transform(pool, toTransform, outWidth, outHeight). */
    protected abstract Bitmap a(c pool, Bitmap toTransform, int outWidth, int outHeight);

    /** getId(): the cache key of this transformation. */
    public abstract String a();

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return a(new c(pool), toTransform, outWidth, outHeight);
    }

    @Override
    public final String getId() {
        return a();
    }
}

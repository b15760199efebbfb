// Stand-in for Glide 3.7.0's com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool (shortened name): hands on to the served pool.
package com.bumptech.glide.load.b.a;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class c {

    private final BitmapPool pool;

    public c(BitmapPool pool) {
        this.pool = pool;
    }

    /** get(width, height, config): a pooled bitmap of that size and config, or null. */
    public Bitmap a(int width, int height, Bitmap.Config config) {
        return pool.get(width, height, config);
    }
}

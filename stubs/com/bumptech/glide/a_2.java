// Stand-in for Glide 3.7.0's com.bumptech.glide.BitmapRequestBuilder (shortened name): hands on to the served one.
package com.bumptech.glide;

import android.widget.ImageView;

import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/** Glide's builder methods change the request itself and return it, so each call here acts on the one request. */
public class a_2<M, T> {

    private final BitmapRequestBuilder<M, T> builder;

    a_2(BitmapRequestBuilder<M, T> builder) {
        this.builder = builder;
    }

    /** dontAnimate(). */
    public a_2<M, T> a() {
        builder.dontAnimate();
        return this;
    }

    /** fitCenter(). */
    public a_2<M, T> b() {
        builder.fitCenter();
        return this;
    }

    /** centerCrop(). */
    public a_2<M, T> c() {
        builder.centerCrop();
        return this;
    }

    /** placeholder(int). */
    public a_2<M, T> a(int resourceId) {
        builder.placeholder(resourceId);
        return this;
    }

    /** error(int). */
    public a_2<M, T> b(int resourceId) {
        builder.error(resourceId);
        return this;
    }

    /** override(int, int). */
    public a_2<M, T> a(int width, int height) {
        builder.override(width, height);
        return this;
    }

    /** skipMemoryCache(boolean). */
    public a_2<M, T> a(boolean skip) {
        builder.skipMemoryCache(skip);
        return this;
    }

    /** listener(RequestListener). */
    public a_2<M, T> a(RequestListener<? super M, T> listener) {
        builder.listener(listener);
        return this;
    }

    /** into(ImageView). */
    public Target<T> a(ImageView view) {
        return builder.into(view);
    }

    /** into(Target), e.g. a {@link com.bumptech.glide.g.b.h}. */
    public <Y extends Target<T>> Y a(Y target) {
        return builder.into(target);
    }

    /** into(int, int): a future for loading off the main thread. */
    public FutureTarget<T> c(int width, int height) {
        return builder.into(width, height);
    }
}

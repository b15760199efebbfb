// Stand-in for Glide 3.7.0's com.bumptech.glide.DrawableTypeRequest under the shortened member names: hands on to the served one.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.g.b.k;
import com.bumptech.glide.g.f;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/** Glide's builder methods change the request itself and return it, so each call here acts on the one request. */
public class DrawableRequestWrapper<M> {

    private final DrawableTypeRequest<M> request;

    DrawableRequestWrapper(DrawableTypeRequest<M> request) {
        this.request = request;
    }

    /** asBitmap(). */
    public a_2<M, Bitmap> h() {
        return new a_2<M, Bitmap>(request.asBitmap());
    }

    /** dontAnimate(). */
    public DrawableRequestWrapper<M> a() {
        request.dontAnimate();
        return this;
    }

    /** centerCrop(). */
    public DrawableRequestWrapper<M> c() {
        request.centerCrop();
        return this;
    }

    /** placeholder(int). */
    public DrawableRequestWrapper<M> a(int resourceId) {
        request.placeholder(resourceId);
        return this;
    }

    /** error(int). */
    public DrawableRequestWrapper<M> b(int resourceId) {
        request.error(resourceId);
        return this;
    }

    /** override(int, int). */
    public DrawableRequestWrapper<M> a(int width, int height) {
        request.override(width, height);
        return this;
    }

    /** diskCacheStrategy(DiskCacheStrategy). */
    public DrawableRequestWrapper<M> a(com.bumptech.glide.load.b.b_2 strategy) {
        request.diskCacheStrategy(strategy.strategy());
        return this;
    }

    /** bitmapTransform(Transformation&lt;Bitmap&gt;...). */
    public DrawableRequestWrapper<M> a(g<Bitmap>[] transformations) {
        request.bitmapTransform(transformations);
        return this;
    }

    /** listener(RequestListener): the callbacks get the drawable and target in their shortened stand-ins. */
    public DrawableRequestWrapper<M> a(final f<? super M, com.bumptech.glide.load.resource.a.b_2> listener) {
        request.listener(new RequestListener<M, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, M model, Target<GlideDrawable> target, boolean isFirstResource) {
                return listener.a(e, model, new k<com.bumptech.glide.load.resource.a.b_2>(target), isFirstResource);
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, M model, Target<GlideDrawable> target,
                    boolean isFromMemoryCache, boolean isFirstResource) {
                return listener.a(new com.bumptech.glide.load.resource.a.b_2(resource), model,
                        new k<com.bumptech.glide.load.resource.a.b_2>(target), isFromMemoryCache, isFirstResource);
            }
        });
        return this;
    }

    /** preload(int, int). */
    public Target<GlideDrawable> d(int width, int height) {
        return request.preload(width, height);
    }

    /** into(ImageView). */
    public Target<GlideDrawable> a(ImageView view) {
        return request.into(view);
    }
}

// Stand-in for Glide 3.7.0's com.bumptech.glide.request.target.SimpleTarget (shortened name): a served SimpleTarget whose callback is a(resource, animation).
package com.bumptech.glide.g.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.g.a.e;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public abstract class h<Z> extends SimpleTarget<Z> {

    public h() {
        super();
    }

    public h(int width, int height) {
        super(width, height);
    }

    /** onResourceReady(resource, glideAnimation). */
    public abstract void a(Z resource, e<? super Z> glideAnimation);

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
        a(resource, wrap(glideAnimation));
    }

    /** onLoadFailed(exception, errorDrawable): nothing unless overridden. */
    public void a(Exception e, Drawable errorDrawable) {
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        a(e, errorDrawable);
    }

    private static <R> e<R> wrap(GlideAnimation<R> glideAnimation) {
        return new e<R>(glideAnimation);
    }
}

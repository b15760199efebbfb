// Stand-in for Glide 3.7.0's com.bumptech.glide.request.animation.GlideAnimation (shortened name): hands on to the animation Glide gives a target.
package com.bumptech.glide.g.a;

import com.bumptech.glide.request.animation.GlideAnimation;

public class e<R> implements GlideAnimation<R> {

    private final GlideAnimation<R> animation;

    public e(GlideAnimation<R> animation) {
        this.animation = animation;
    }

    @Override
    public boolean animate(R current, ViewAdapter adapter) {
        return animation.animate(current, adapter);
    }
}

// Stand-in for Glide 3.7.0's com.bumptech.glide.request.RequestListener (shortened name); the request builders hand the served listener's calls on to it.
package com.bumptech.glide.g;

import com.bumptech.glide.g.b.k;

public interface f<T, R> {

    /** onException(e, model, target, isFirstResource): true if the listener handled it. */
    boolean a(Exception e, T model, k<R> target, boolean isFirstResource);

    /** onResourceReady(resource, model, target, isFromMemoryCache, isFirstResource): true if the listener set the resource itself. */
    boolean a(R resource, T model, k<R> target, boolean isFromMemoryCache, boolean isFirstResource);
}

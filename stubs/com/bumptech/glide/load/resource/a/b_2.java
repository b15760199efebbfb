// Stand-in for Glide 3.7.0's com.bumptech.glide.load.resource.drawable.GlideDrawable (shortened name): carries the served drawable a request listener is told about.
package com.bumptech.glide.load.resource.a;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

public class b_2 {

    private final GlideDrawable drawable;

    public b_2(GlideDrawable drawable) {
        this.drawable = drawable;
    }
}

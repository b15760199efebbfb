// Stand-in for Glide 3.7.0's com.bumptech.glide.Glide (shortened name): hands each call on to the served Glide.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

public class i_2 {

    private final Glide glide;

    i_2(Glide glide) {
        this.glide = glide;
    }

    /** Glide.with(Context). */
    public static RequestManagerWrapper c(Context context) {
        return new RequestManagerWrapper(Glide.with(context));
    }

    /** Glide.with(Activity). */
    public static RequestManagerWrapper a(Activity activity) {
        return new RequestManagerWrapper(Glide.with(activity));
    }

    /** Glide.get(Context). */
    public static i_2 b(Context context) {
        return new i_2(Glide.get(context));
    }

    /** Glide#clearMemory(). */
    public void i() {
        glide.clearMemory();
    }
}

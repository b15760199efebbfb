/*
 * Glide module that sets the view tag key Glide uses for its requests and prefers ARGB_8888
 * decoding; it registers no components.
 */
package com.galmeto.kkcommon;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;

public class GlideConfiguration implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Keeping Glide's request under its own tag id leaves the view's plain setTag to app code.
        ViewTarget.setTagId(R.id.glide_tag);
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
    }
}

/*
 * Static helpers that load an image URL into an ImageView through Glide, decoded as a bitmap
 * resized to the given dimensions. The avatar loaders fall back to a gender-based default
 * drawable, set directly when the URL is empty and shown as a placeholder while loading. The other
 * loaders do nothing on an empty URL.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.R;

public class ImageLoaderHelper {
    public static void loadAvatar(Context context, int sex, int size, String url, ImageView imageView) {

        // Only sex 0 picks the women avatar; every other value picks the men avatar.
        int errorResId = sex == 0 ? ResUtil.getDrawableId("kk_head_avatar_women") : ResUtil.getDrawableId("kk_head_avatar_men");
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(errorResId);
        } else {
            Glide.with(context).load(url).asBitmap().override(size, size).dontAnimate().placeholder(errorResId).into(imageView);
        }
    }


    public static void loadSquareImage(Context context, int target, String url, ImageView imageView) {
        loadImage(context, target, target, url, imageView);
    }

    public static void loadImage(Context context, int w, int h, String url, ImageView imageView) {
        // A null or empty URL leaves the view's current image unchanged.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).asBitmap().override(w, h).into(imageView);
        }
    }

    public static void loadAvatarByGender(Context context, int w, int h, String url, int gender, ImageView imageView) {
        int errorResId = gender == 0 ? ResUtil.getDrawableId("kk_head_avatar_women") : ResUtil.getDrawableId("kk_head_avatar_men");
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(errorResId);
        } else {
            Glide.with(context).load(url).asBitmap().override(w, h).dontAnimate().placeholder(errorResId).into(imageView);
        }

    }

    public static void loadRoomBackground(Context context, int w, int h, String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            // The same room background drawable serves as both placeholder and error image.
            Glide.with(context).load(url).asBitmap().override(w, h).placeholder(R.drawable.kk_live_room_bg_4).error(R.drawable.kk_live_room_bg_4).into(imageView);
        }
    }
}

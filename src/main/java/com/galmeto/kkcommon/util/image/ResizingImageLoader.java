package com.galmeto.kkcommon.util.image;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * A picture loader that scales each picture to the exact size it was given (down or up), where
 * ImageLoader only scales down by powers of two.
 */
public class ResizingImageLoader extends ImageLoader {

    public ResizingImageLoader(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }

    @Override
    protected ImageScaleType getScaleType() {
        return ImageScaleType.EXACTLY_STRETCHED;
    }
}

package com.galmeto.kkcommon.util.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * The picture loader under the names the list adapters use: display() loads, setPlaceholder()
 * sets the loading image.
 */
public class ImageLoaderBase extends ImageWorker {

    public ImageLoaderBase(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }

    public void setPlaceholder(int resId) {
        setLoadingImage(resId);
    }

    public void display(String url, ImageView imageView) {
        loadImage(url, imageView);
    }
}

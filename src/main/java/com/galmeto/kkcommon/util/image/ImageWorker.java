package com.galmeto.kkcommon.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.galmeto.kkcommon.util.cache.BitmapCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads pictures into image views at a given size, through Universal Image Loader. Decoded
 * pictures are kept in the app's BitmapCache (unless the cache is turned off), the loading image
 * shows while a picture loads, and a loaded picture fades in unless animation is turned off.
 */
public class ImageWorker {

    /** The load running for the last view, which can be cancelled. */
    public class Task {
        private final ImageView view;

        Task(ImageView view) {
            this.view = view;
        }

        public void cancel() {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(view);
        }
    }

    protected final Context context;
    protected int imageWidth;
    protected int imageHeight;
    private int loadingImage;
    private boolean animate = true;
    private boolean cacheEnabled = true;
    private Task task;

    public ImageWorker(Context context, int imageWidth, int imageHeight) {
        this.context = context;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /** The drawable shown while a picture loads. */
    public void setLoadingImage(int resId) {
        this.loadingImage = resId;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
    }

    public BitmapCache getImageCache() {
        return BitmapCache.getInstance(context);
    }

    public Task getTask() {
        return task;
    }

    public void loadImage(String url, ImageView imageView) {
        loadImage(url, loadingImage, imageView);
    }

    /** Loads url into imageView, showing placeholder (a drawable id, 0 for none) meanwhile. */
    public void loadImage(final String url, int placeholder, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            if (placeholder != 0) {
                imageView.setImageResource(placeholder);
            }
            return;
        }
        final String key = url + "#" + imageWidth + "x" + imageHeight;
        if (cacheEnabled) {
            Bitmap cached = getImageCache().get(key);
            if (cached != null) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(imageView);
                imageView.setImageBitmap(cached);
                return;
            }
        }
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .cacheOnDisk(cacheEnabled)
                .imageScaleType(getScaleType());
        if (placeholder != 0) {
            options.showImageOnLoading(placeholder).showImageForEmptyUri(placeholder).showImageOnFail(placeholder);
        }
        if (animate) {
            options.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200));
        }
        task = new Task(imageView);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url,
                new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(imageView),
                options.build(), imageWidth > 0 && imageHeight > 0 ? new ImageSize(imageWidth, imageHeight) : null,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (cacheEnabled && loadedImage != null) {
                            getImageCache().put(key, loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }
                }, null);
    }

    /** How a picture is fitted to the size: scaled down by powers of two. */
    protected com.nostra13.universalimageloader.core.assist.ImageScaleType getScaleType() {
        return com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2;
    }
}

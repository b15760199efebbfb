package com.galmeto.kkcommon.util.image;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.image.callback.ImageLoadCallback;

/**
 * Loads pictures into image views. An instance loads still pictures at a fixed size (see
 * ImageWorker). The shared instance, getInstance(), also loads animated PNGs: load(), display()
 * and loadAnimation() decode the file off the main thread, set the animation on the view and
 * play it as the options say, telling the callback each step.
 */
public class ImageLoader extends ImageLoaderBase {

    /** How an animated picture plays. */
    public static class ImageLoadOptions {
        /** How many times the frames play; 0 plays them endlessly. */
        public final int numPlays;
        /** Whether the animation starts as soon as it is loaded. */
        public final boolean autoPlay;
        /** Whether the picture disappears when the last play ends (else the last frame stays). */
        public final boolean clearLastFrame;

        public ImageLoadOptions(int numPlays, boolean autoPlay, boolean clearLastFrame) {
            this.numPlays = numPlays;
            this.autoPlay = autoPlay;
            this.clearLastFrame = clearLastFrame;
        }
    }

    private static ImageLoader instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Loads square pictures of size pixels. */
    public ImageLoader(Context context, int size) {
        this(context, size, size);
    }

    public ImageLoader(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }

    /** The shared loader, on the application's context, without a fixed size. */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader(CommonUtil.getAppContext(), 0, 0);
        }
        return instance;
    }

    public void load(String url, ImageView imageView) {
        loadImage(url, imageView);
    }

    /**
     * Loads the animated picture uri (file://, assets://, http(s)://) into imageView. The callback
     * hears onLoadingStarted at once, then onLoadingFailed, or, on the main thread, onLoaded once
     * the animation is on the view (after it has been started when options.autoPlay).
     */
    public void load(String uri, final ImageView imageView, final ImageLoadOptions options, final ImageLoadCallback callback) {
        loadAnimated(uri, imageView, options, callback, false);
    }

    public void display(String uri, ImageView imageView, ImageLoadOptions options, ImageLoadCallback callback) {
        loadAnimated(uri, imageView, options, callback, false);
    }

    /** As load(), and the callback then also hears onAnimationLoaded. */
    public void loadAnimation(String uri, ImageView imageView, ImageLoadOptions options, ImageLoadCallback callback) {
        loadAnimated(uri, imageView, options, callback, true);
    }

    private void loadAnimated(String uri, final ImageView imageView, final ImageLoadOptions options,
                              final ImageLoadCallback callback, final boolean animationCallback) {
        final LoadingAnimation animation = new LoadingAnimation(context, null, Uri.parse(uri), options.numPlays <= 0);
        animation.setNumPlays(options.numPlays);
        animation.setClearLastFrame(options.clearLastFrame);
        animation.setCallback(callback);
        if (callback != null) {
            callback.onLoadingStarted(animation);
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final boolean ok = animation.prepare();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            if (callback != null) {
                                callback.onLoadingFailed(animation);
                            }
                            return;
                        }
                        if (imageView != null) {
                            imageView.setImageDrawable(animation);
                        }
                        if (options.autoPlay) {
                            animation.start();
                        }
                        if (callback != null) {
                            callback.onLoaded(animation);
                            if (animationCallback) {
                                callback.onAnimationLoaded(animation);
                            }
                        }
                    }
                });
            }
        });
    }
}

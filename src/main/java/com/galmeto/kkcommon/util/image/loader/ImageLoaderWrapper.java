package com.galmeto.kkcommon.util.image.loader;

/**
 * A Universal Image Loader of its own for the animated emoticons, so that their disk cache
 * (where the animation files are read from) is apart from the app's shared loader.
 */
public class ImageLoaderWrapper extends com.nostra13.universalimageloader.core.ImageLoader {

    private static volatile ImageLoaderWrapper instance;

    protected ImageLoaderWrapper() {
    }

    public static ImageLoaderWrapper getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderWrapper.class) {
                if (instance == null) {
                    instance = new ImageLoaderWrapper();
                }
            }
        }
        return instance;
    }
}

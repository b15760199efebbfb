/*
 * Fetches a bitmap from a URL through Glide at a requested size and passes it to a ResultCallback.
 * load moves the work to BackgroundExecutor when called on the main thread, because loadBitmap
 * blocks on the request's get(). A loaded bitmap is delivered from Glide's listener on the thread
 * Glide uses, while a failure delivers null on the main thread. startTime is instance state
 * written by load and read in the listener to log the load time, so overlapping loads on one
 * instance mix their timings.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

public class GlideBitmapLoader {
    boolean firstResource = false;
    boolean fromMemory = false;
    long startTime = System.currentTimeMillis();
    private final Context context;
    /**
     * Defaults to 100 by 100; setSize changes this object's fields in place.
     */
    volatile Size size;

    public GlideBitmapLoader(Context context) {
        this.context = context;
        this.size = new Size(100, 100);
    }

    public static GlideBitmapLoader create(Context context) {
        return new GlideBitmapLoader(context);
    }

    /**
     * Returns this for chaining; call it before load, since the size is read when the Glide
     * request is built.
     */
    public GlideBitmapLoader setSize(int width, int height) {
        this.size.width = width;
        this.size.height = height;
        return this;
    }

    /**
     * 无特殊需求：默认返回bitmap 大小100*100
     * 大图场景，建议降低采样：setSize(小图) 回调里注意不要返回原图,可再按业务场景处理数据
     */
    public void load(final String url, final com.galmeto.kkcommon.util.GlideBitmapLoader.ResultCallback<Bitmap> callback) {
        startTime = System.currentTimeMillis();
        DebugLog.debug("hsw", "glide reader isFirstResource = " + "start");
        if (CommonUtil.isMainThread()) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    loadBitmap(url, callback);
                }
            });
        }else {
          loadBitmap(url,callback);
        }
    }

    private void loadBitmap(final String url, final ResultCallback<Bitmap> callback) {
        try {
            Glide.with(context)
                    .load(url)
                    .asBitmap().dontAnimate()
                    .listener(new com.bumptech.glide.request.RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false leaves Glide's normal failure handling in place,
                            // which makes get() throw and leads to the null result in the catch
                            // below.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            long endTime = System.currentTimeMillis();
                            DebugLog.debug("hsw", "glide reader isFirstResource = " + isFirstResource + " fromMemory=" + isFromMemoryCache + " time=" + (endTime - startTime) + " thread=" + CommonUtil.isMainThread());
                            if (callback != null) callback.onResult(resource);
                            // Returning false lets Glide also complete the target, so get()
                            // returns; its return value is not used because the callback already
                            // has the bitmap.
                            return false;
                        }
                    }).into(size.width, size.height).get();
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the success path, the null result is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onResult(null);
                }
            });

        }
    }


    static class Size {
        int width;
        int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface ResultCallback<T> {
        void onResult(T t);
    }
}

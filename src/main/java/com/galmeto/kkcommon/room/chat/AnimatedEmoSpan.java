/*
 * Draws an emoticon inside text, first as a static bitmap and then, once a LoadingAnimation for
 * the same URL exists, frame by frame. The constructor starts an image load with the span itself
 * as listener. onLoadingComplete stores the bitmap, takes or builds the animation from the
 * loader's disk cache through APNGDrawableCacheManager, and fills frames and frameInfos under
 * lock. getDrawable, called from both getSize and draw, advances the frame by elapsed time and
 * asks the attached ChatItemView to redraw when the frame ends. Animation runs only while
 * attachView has supplied a view, and scaled frames are shared per URL through MessageAdapter.
 */
package com.galmeto.kkcommon.room.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.ImageView;

import b.a.a.a.a.m;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.image.LoadingAnimation;
import com.galmeto.kkcommon.util.image.loader.ImageLoaderWrapper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class AnimatedEmoSpan extends DynamicDrawableSpan implements ImageLoadingListener {

    private final static String TAG = EmoticonSpan.class.getSimpleName();
    protected static String emoFolder = "emo";
    /**
     * Held softly; while it is null or cleared, draw paints nothing and getDrawable stays on the
     * static path.
     */
    private SoftReference<ChatItemView> viewRef;
    /**
     * Guards frames, frameInfos, the frame counters and drawableCache between the loader callback
     * and drawing.
     */
    private Object lock = new Object();
    private Context context;
    private LoadingAnimation apngDrawable;
    private ArrayList<Bitmap> frames;
    private ArrayList<m> frameInfos;
    private BitmapDrawable currentDrawable;
    /**
     * One scaled drawable per frame, filled in frame order. It counts as complete only when its
     * size equals frameInfos.size(), and it may be replaced by the list MessageAdapter already
     * holds for this URL.
     */
    private ArrayList<BitmapDrawable> drawableCache = new ArrayList<BitmapDrawable>();
    /**
     * Next frame to show; it runs past the last frame and is reset to 0 on the following advance.
     */
    private int frameIndex = 0;
    /**
     * lastFrameTime is when the current frame started, and frameDuration is how many milliseconds
     * it stays. Both start at 0, so the first animated call advances at once.
     */
    private long lastFrameTime;
    private int frameDuration;
    private Bitmap staticBitmap;
    private String url;
    private static String baseUri = "assets://kktv/new_emo/";

    public AnimatedEmoSpan() {

    }

    public AnimatedEmoSpan(Context context, String emoStr) {
        if (TextUtils.isEmpty(emoStr)) {
            return;
        }
        this.context = context;
        this.url = baseUri + toPngName(emoStr);
        File cacheDir = new File(AppConfig.pictureCacheDir);
        ImageLoaderConfiguration imgLoaderConfig = new ImageLoaderConfiguration.Builder(context).diskCache(new UnlimitedDiskCache(cacheDir)).build();
        ImageLoaderWrapper.getInstance().init(imgLoaderConfig);
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageView imageView = new ImageView(context);
        ImageLoaderWrapper.getInstance().displayImage(url, imageView, options, this);
    }

    /**
     * Removes every "[x_" and "]", so "[x_smile]" gives "smile.png".
     */
    protected String toPngName(String emoStr) {
        return emoStr.replace("[x_", "").replace("]", "") + ".png";
    }

    /**
     * Calls getDrawable, so measuring can also advance the animation frame. The width returned is
     * the bounds' right edge.
     */
    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // With a drawable 32 high and a font 40 high, top = 16 - 10 = 6 and bottom = 16 + 10 =
            // 26. The line then spans from -26 to 6, which is the drawable's height.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        return rect.right;
    }

    /**
     * A ChatItemView is kept and redrawn at once. Any other view, or null, detaches the span,
     * which stops the animation and blanks draw.
     */
    public void attachView(View textView) {
        if (textView != null && textView instanceof ChatItemView) {
            this.viewRef = new SoftReference<ChatItemView>((ChatItemView) textView);
            this.viewRef.get().refresh();
        } else {
            if (this.viewRef != null) {
                this.viewRef.clear();
            }
            this.viewRef = null;
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        if (this.viewRef != null && this.viewRef.get() != null) {
            Drawable b = getDrawable();
            canvas.save();

            Rect imageBounds = b.getBounds();
            int y2 = (bottom - top - imageBounds.bottom) / 2;

            canvas.translate(x, y2 + top);
            b.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * The target size is 28 x 20 dp scaled by 0.8; at density 2 that is 44 x 32 px. A null bitmap
     * gives a transparent placeholder without bounds set, so it measures 0 wide. A real bitmap is
     * rescaled only when its size differs.
     */
    protected BitmapDrawable createFrameDrawable(Bitmap bmp) {
        BitmapDrawable ret = null;
        int w = (int) (28f * AppConfig.density * 0.8f);
        int h = (int) (20f * AppConfig.density * 0.8f);
        if (bmp == null) {
            Bitmap empty = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            empty.eraseColor(Color.TRANSPARENT);
            ret = new BitmapDrawable(context != null ? context.getResources() : null, empty);
        } else {
            Bitmap tmp = bmp;
            if (bmp.getWidth() != w || bmp.getHeight() != h) {
                tmp = Bitmap.createScaledBitmap(bmp, w, h, true);
            }
            ret = new BitmapDrawable(context.getResources(), tmp);
            ret.setBounds(0, 0, w, h);
        }
        return ret;
    }

    /**
     * Animates only with a live view and non-empty frames and frameInfos. Otherwise it copies
     * frames from apngDrawable so that a later call can animate, and returns a new drawable built
     * from staticBitmap on each call.
     */
    @Override
    public Drawable getDrawable() {
        synchronized (lock) {
            Drawable ret = null;
            if (this.viewRef != null && this.viewRef.get() != null && frames != null && frames.size() > 0 && frameInfos != null && frameInfos.size() > 0) {
                long now = System.currentTimeMillis();
                // Advances only once the current frame's time has passed. Otherwise it posts an
                // immediate redraw, so drawing keeps polling until the frame is due.
                if (lastFrameTime + frameDuration < now) {
                    int size = frames.size();
                    if (frameIndex >= size) {
                        frameIndex = 0;
                    }
                    m fInfo = frameInfos.get(frameIndex);
                    // Milliseconds are h() * 1000 / i(), with an i() of 0 replaced by 100. For
                    // example, h() = 1 and i() = 10 give 100 ms.
                    int duration = Math.round(fInfo.h() * 1000.0f / (fInfo.i() == 0 ? 100 : fInfo.i()));
                    lastFrameTime = now;
                    frameDuration = duration;
                    // Cached drawables are reused only when the list is full. On the first pass
                    // frames are visited from 0 upward, so add(frameIndex, ...) appends, and the
                    // finished list is published to MessageAdapter for other spans with this URL.
                    if (drawableCache.size() == frameInfos.size() && drawableCache.get(frameIndex) != null) {
                        currentDrawable = drawableCache.get(frameIndex);
                    } else {
                        currentDrawable = createFrameDrawable(frames.get(frameIndex));
                        drawableCache.add(frameIndex, currentDrawable);
                        if (drawableCache.size() == frameInfos.size()) {
                            MessageAdapter.getInstance().put(url, drawableCache);
                        }
                    }
                    frameIndex++;
                    if (this.viewRef != null && this.viewRef.get() != null) {
                        // Schedules the next redraw for when this frame ends.
                        this.viewRef.get().refreshDelayed(frameDuration);
                    }
                } else {
                    if (this.viewRef != null && this.viewRef.get() != null) {
                        this.viewRef.get().refreshDelayed(0);
                    }
                }

                ret = currentDrawable;
            } else {
                if (apngDrawable != null) {
                    frames = apngDrawable.getFrames();
                    frameInfos = apngDrawable.getFrameInfos();
                }
                ret = createFrameDrawable(staticBitmap);
            }
            return ret;
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        DebugLog.debug(TAG, "===onLoadingCancelled 0");
    }

    /**
     * A null bitmap is ignored. The loader builds an animation only if the disk cache holds a file
     * for this URL.
     */
    @Override
    public void onLoadingComplete(final String url, View view, final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        this.staticBitmap = bitmap;
        apngDrawable = APNGDrawableCacheManager.getInstance().getOrLoad(url, new APNGDrawableCacheManager.CacheLoader() {

            @Override
            public LoadingAnimation load() {
                LoadingAnimation apngDrawable = null;
                if (ImageLoaderWrapper.getInstance().getDiskCache().get(url) != null) {
                    apngDrawable = new LoadingAnimation(context, bitmap, Uri.fromFile(ImageLoaderWrapper.getInstance().getDiskCache().get(url)), true);
                }
                return apngDrawable;
            }

        });
        if (apngDrawable != null) {

            synchronized (lock) {
                if (!apngDrawable.isPrepared()) {
                    apngDrawable.prepare();
                }
                frames = apngDrawable.getFrames();
                frameInfos = apngDrawable.getFrameInfos();
                ArrayList<BitmapDrawable> localDrawables = MessageAdapter.getInstance().get(url);
                // Takes the shared frame drawables only when their count matches this animation's
                // frame count, so frames are not scaled again.
                if (localDrawables != null && localDrawables.size() == frameInfos.size()) {
                    drawableCache = localDrawables;
                }
            }
        } else {
            // Without a disk-cached file the method returns without a redraw, and the span stays
            // static.
            if (ImageLoaderWrapper.getInstance().getDiskCache().get(url) == null) {
                return;
            }
            apngDrawable = new LoadingAnimation(context, bitmap, Uri.fromFile(ImageLoaderWrapper.getInstance().getDiskCache().get(url)), true);
            APNGDrawableCacheManager.getInstance().put(url, apngDrawable);
            synchronized (lock) {
                apngDrawable.prepare();
                frames = apngDrawable.getFrames();
                frameInfos = apngDrawable.getFrameInfos();

            }
        }
        // Redraws so that the next getDrawable picks up the new frames.
        if (this.viewRef != null && this.viewRef.get() != null) {
            this.viewRef.get().refresh();
        }
    }
}

package com.galmeto.meshow.room.struct;

import android.widget.ImageView;

import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.kkcommon.util.image.LoadingAnimation;
import com.galmeto.kkcommon.util.image.callback.ImageLoadCallback;
import com.galmeto.meshow.room.util.DurationTimer;

/**
 * Plays an animated PNG once into an image view and tells its listener when the play has ended.
 * Decoding happens off the main thread, so the listener may be set after loadImage. An index (a
 * seat, say) and a follow-up timer can be kept with the loader.
 */
public class DelayedImageLoader {

    public interface OnFinishListener {
        void onFinish();
    }

    private long index;
    private DurationTimer next;
    private ImageView imageView;
    private LoadingAnimation animation;
    private OnFinishListener listener;
    private boolean loading;

    public DelayedImageLoader() {
    }

    public DelayedImageLoader(long index) {
        this.index = index;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public DurationTimer getNext() {
        return next;
    }

    public void setNext(DurationTimer next) {
        this.next = next;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    /** True from loadImage until the play ends, fails or is cancelled. */
    public boolean isLoading() {
        return loading;
    }

    /** Plays the animation at uri (file://, assets://, http(s)://) once. */
    public void loadImage(ImageView view, String uri) {
        loadImageScaled(view, uri, 1);
    }

    /** Plays the animation at uri numPlays times, then calls the listener. */
    public void loadImageScaled(ImageView view, String uri, int numPlays) {
        cancel();
        imageView = view;
        loading = true;
        ImageLoader.getInstance().load(uri, view, new ImageLoader.ImageLoadOptions(numPlays, true, false),
                new ImageLoadCallback() {
                    @Override
                    public void onLoadingStarted(LoadingAnimation anim) {
                        animation = anim;
                    }

                    @Override
                    public void onLoaded(LoadingAnimation anim) {
                        // Cancelled while decoding: the play that autoPlay began is stopped.
                        if (animation != anim) {
                            anim.stop();
                        }
                    }

                    @Override
                    public void onLoadingFailed(LoadingAnimation anim) {
                        if (animation == anim) {
                            loading = false;
                        }
                    }

                    @Override
                    public void onAnimationEnd(LoadingAnimation anim) {
                        if (animation != anim || !loading) {
                            return;
                        }
                        loading = false;
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                });
    }

    /** Stops the play without telling the listener. */
    public void cancel() {
        loading = false;
        if (animation != null) {
            animation.stop();
            animation = null;
        }
    }

    /** Cancels the play and lets go of the view and the listener. */
    public void release() {
        cancel();
        listener = null;
        imageView = null;
    }
}

package com.galmeto.kkcommon.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Plays a list of frames once on an ImageView, one after another on the main thread. A frame is a
 * drawable resource id, a picture file path, a Bitmap or a Drawable; subclasses may show frames
 * their own way through showFrame.
 */
public class FrameAnimator<T> {

    public interface AnimationListener {
        void onStart();

        /** After the last frame, or when stop() is called; not after cancel(). */
        void onStop();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView imageView;
    private final T[] frames;
    private final int frameDuration;
    private final int[] durations;
    private final int startDelay;
    private AnimationListener listener;
    private int index;
    private boolean running;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (index >= frames.length) {
                finish(true);
                return;
            }
            if (imageView != null && frames[index] != null) {
                showFrame(imageView, frames[index]);
            }
            int delay = durationOf(index);
            index++;
            handler.postDelayed(this, delay);
        }
    };

    /** Every frame stays frameDuration ms. */
    public FrameAnimator(ImageView imageView, T[] frames, int frameDuration) {
        this(imageView, frames, frameDuration, null, 0);
    }

    /** Frame i stays durations[i] ms; frames past the end of durations keep the last value. */
    public FrameAnimator(ImageView imageView, T[] frames, int[] durations) {
        this(imageView, frames, 0, durations, 0);
    }

    /** Like the first form, with the first frame shown after startDelay ms. */
    public FrameAnimator(ImageView imageView, T[] frames, int frameDuration, int startDelay) {
        this(imageView, frames, frameDuration, null, startDelay);
    }

    private FrameAnimator(ImageView imageView, T[] frames, int frameDuration, int[] durations, int startDelay) {
        this.imageView = imageView;
        this.frames = frames;
        this.frameDuration = frameDuration;
        this.durations = durations;
        this.startDelay = startDelay;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    public int getFrameCount() {
        return frames == null ? 0 : frames.length;
    }

    public boolean isRunning() {
        return running;
    }

    /** Starts from the first frame; a running animation starts over. */
    public void start() {
        handler.removeCallbacks(nextFrame);
        if (frames == null || frames.length == 0) {
            return;
        }
        index = 0;
        running = true;
        if (listener != null) {
            listener.onStart();
        }
        handler.postDelayed(nextFrame, startDelay);
    }

    /** Ends at the current frame and tells the listener. */
    public void stop() {
        if (running) {
            finish(true);
        }
    }

    /** Ends at the current frame without telling the listener. */
    public void cancel() {
        finish(false);
    }

    /** Cancels and lets go of the view and the listener. */
    public void release() {
        cancel();
        listener = null;
        imageView = null;
    }

    protected void showFrame(ImageView imageView, T frame) {
        if (frame instanceof Integer) {
            imageView.setImageResource((Integer) frame);
        } else if (frame instanceof String) {
            String path = (String) frame;
            if (path.startsWith("file://")) {
                path = path.substring("file://".length());
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        } else if (frame instanceof Bitmap) {
            imageView.setImageBitmap((Bitmap) frame);
        } else if (frame instanceof Drawable) {
            imageView.setImageDrawable((Drawable) frame);
        }
    }

    private int durationOf(int i) {
        if (durations == null || durations.length == 0) {
            return frameDuration;
        }
        return durations[Math.min(i, durations.length - 1)];
    }

    private void finish(boolean notify) {
        handler.removeCallbacks(nextFrame);
        boolean wasRunning = running;
        running = false;
        if (notify && wasRunning && listener != null) {
            listener.onStop();
        }
    }
}

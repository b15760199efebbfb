/*
 * Shows a fill level as a wave riding on top of a solid block, and the two child views share one
 * paint. setProgress caps the requested value at 100 and then either jumps there or, for the
 * milestones 20, 40, 60, 80 and 90, hands a target to a runnable on a private HandlerThread that
 * raises currentProgress by one unit every 100 ms. Each step goes through sendProgressUpdate,
 * which feeds the children directly and posts a message that the constructing thread's handler
 * turns into a top margin for the wave. The fields currentProgress, targetProgress and animating
 * are shared between the worker and the caller, and attach and detach start and stop the worker.
 */
package com.galmeto.meshow.room.sunshine;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;

public class WaveView extends RelativeLayout {

    private static final String tag = WaveView.class.getSimpleName();

    /**
     * invalidValue is the color used when the above_wave_color attribute is absent, and
     * initialValue is passed as the default style resource, which means none.
     */
    private final int invalidValue = -1;
    private final int initialValue = 0;

    private int waveLength;
    private int waveHeight;
    private int waveHz;

    private int aboveWaveColor;
    private int waveTop;
    /**
     * progress holds the last requested value after capping, targetProgress is the value the
     * worker climbs toward, and currentProgress is the value last sent to the children, written by
     * the worker thread.
     */
    private float progress;
    private float targetProgress;
    private float currentProgress;

    private RelativeLayout.LayoutParams waveLayoutParams;

    private Wave wave;
    private Solid solid;
    private ProgressListener progressListener;

    private boolean animating = false;
    private boolean enabled = true;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the view; messages with what 2 carry a Float progress in obj.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 2: move the wave to the progress carried in msg.obj
                case 2:
                    if (msg.obj != null) {
                        float offset = (float) msg.obj;
                        if(offset<0) {
                            offset = 0;
                        }else if (offset > 100) {
                            offset = 100;
                        }
                        // Higher progress gives a smaller waveTop, measured down from the view's
                        // top: with offset 40 and a height of 500, waveTop is (1 - 0.4) * 500 =
                        // 300.
                        waveTop = (int) ((1 - offset / 100) * getHeight());
                        if (waveLayoutParams == null)
                            waveLayoutParams = (LayoutParams) wave.getLayoutParams();
                        // The margin puts the wave's bottom edge at waveTop + 1; continuing the
                        // example with a wave 30 pixels tall, topMargin is 300 - 30 + 1 = 271.
                        waveLayoutParams.topMargin = waveTop - wave.getHeight() + 1;
                        wave.setLayoutParams(waveLayoutParams);
                    }
                    break;
            }
        }
    };

    /**
     * Keeps the original handler so onAttachedToWindow can restore uiHandler after
     * onDetachedFromWindow has set it to null.
     */
    private final Handler attachedUiHandler = uiHandler;

    private HandlerThread handlerThread;
    private Handler workerHandler;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Values come from the view's attributes, then from the theme's waveViewStyle; the
        // defaults passed below apply when neither sets one.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WaveView, R.attr.waveViewStyle, initialValue);
        aboveWaveColor = a.getColor(R.styleable.WaveView_above_wave_color, invalidValue);
        progress = a.getInt(R.styleable.WaveView_progress, 0);

        waveHeight = a.getInt(R.styleable.WaveView_wave_height, 2);
        waveLength = a.getInt(R.styleable.WaveView_wave_length, 1);
        waveHz = a.getInt(R.styleable.WaveView_wave_hz, 2);
        a.recycle();

        wave = new Wave(context, null);
        wave.configure(waveLength, waveHeight, waveHz);
        wave.setAboveWaveColor(aboveWaveColor);
        wave.initPaint();

        solid = new Solid(context, null);
        // The solid draws with the wave's paint, so both show one color.
        solid.setPaint(wave.getAboveWavePaint());

        // Children added later draw on top, so the wave is drawn over the solid.
        addView(solid);
        addView(wave);

        // handlerThread has no initializer, so the worker is always started here;
        // onAttachedToWindow starts a new one only after a detach has cleared it.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("MyHandlerThread");
            handlerThread.start();
            workerHandler = new Handler(handlerThread.getLooper());
        }

        // The view starts empty whatever the progress attribute held, and setProgress(0) takes the
        // direct path and sends 0 at once.
        progress = 0;
        currentProgress = 0;
        setProgress(progress);
    }

    /**
     * defStyle is not used, so this constructor behaves like the two-argument one.
     */
    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public void setProgressListenerListener(ProgressListener listener) {
        progressListener = listener;
    }

    public interface ProgressListener {
    }


    /**
     * Only exact values react: 20, 40, 60, 80 and 90 animate, 0 and anything above 90 jump
     * straight there, and other values such as 50 are stored without moving the wave. Input above
     * 100 becomes 100, while negative input is stored unchanged and, not being 0, moves nothing.
     */
    public void setProgress(float progress) {
        this.progress = progress > 100 ? 100 : progress;

        if (enabled) {
            if (this.progress == 20
                    || this.progress == 40
                    || this.progress == 60
                    || this.progress == 80
                    || this.progress == 90) {
                startProgressAnimation(this.progress);
            } else {
                if (this.progress == 0 || this.progress > 90) {
                    sendProgressUpdate(this.progress);
                }
            }
        }
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Going from 20 to 40 takes 20 steps, about two seconds. If the target is below the
            // current value, for example 40 after 60, the loop is skipped and the assignment below
            // snaps straight down. An interrupt only prints its stack trace and the loop goes on.
            while (currentProgress < targetProgress && enabled) {
                currentProgress++;
                sendProgressUpdate(currentProgress);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Clearing animating lets the next milestone start a new climb; until this point
            // startProgressAnimation drops any milestone that arrives.
            animating = false;
            wave.stopAnimation();
            currentProgress = targetProgress;
            sendProgressUpdate(currentProgress);
        }
    };

    private void startProgressAnimation(float progress) {
        if (!animating) {
            targetProgress = progress;
            animating = true;

            // The wave moves only for gaps above 5: from 80 to 90 the gap is 10, so it runs, and
            // the runnable stops it when the climb ends.
            if (targetProgress - currentProgress > 5) {
                wave.startAnimation();
            }

            DebugLog.verbose(tag, "mLastProgress = " + currentProgress + "  progress = " + progress);

            // After a detach workerHandler is null, so nothing is posted here while animating
            // stays true; onAttachedToWindow clears the flag again.
            if (workerHandler != null) {
                // Pending runnables are removed first, so at most one progressRunnable waits in
                // the queue.
                workerHandler.removeCallbacks(resetRunnable);
                workerHandler.removeCallbacks(progressRunnable);
                workerHandler.post(progressRunnable);
            }
        }
    }

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            wave.stopAnimation();
            animating = false;
        }
    };

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        DebugLog.debug(tag, "onWindowVisibilityChanged ---isVisible = " + (visibility == VISIBLE));
    }

    /**
     * Recreates the worker only when a detach has released it, and restores the UI handler and the
     * animating flag along with it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handlerThread == null) {
            handlerThread = new HandlerThread("MyHandlerThread");
            handlerThread.start();
            workerHandler = new Handler(handlerThread.getLooper());
            uiHandler = attachedUiHandler;
            animating = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops queued work and the looper; after this sendProgressUpdate does nothing because
        // uiHandler is null until the view is attached again.
        if (workerHandler != null) {
            DebugLog.debug(tag, "removeCallbacks");
            workerHandler.removeCallbacks(resetRunnable);
            workerHandler.removeCallbacks(progressRunnable);
            workerHandler = null;
        }

        if (handlerThread != null) {
            // Quitting the looper discards any messages still queued. A progressRunnable that is
            // already running keeps looping to its target, but its updates are skipped once
            // uiHandler is null.
            handlerThread.getLooper().quit();
            handlerThread = null;
        }

        if (uiHandler != null) {
            uiHandler.removeMessages(2);
            uiHandler = null;
        }
    }

    /**
     * Reads the field once into a local, so a detach on another thread that nulls uiHandler
     * between the check and the send cannot cause a NullPointerException. The children receive the
     * value directly on the calling thread, which is the worker during a climb.
     */
    private void sendProgressUpdate(float offset) {
        Handler handler = uiHandler;
        if (handler != null) {
            Message message = new Message();
            message.what = 2;
            message.obj = offset;
            // Dropping a pending position message first means the UI applies only the latest
            // offset when steps arrive faster than it handles them.
            handler.removeMessages(message.what);
            handler.sendMessage(message);

            wave.setProgress(offset);
            solid.setProgress(offset);
        }
    }

    /**
     * Only the requested progress is saved, not the animation state.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.progress = progress;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Restoring goes through setProgress, so a saved value such as 50 is stored but does not
        // move the wave.
        setProgress(ss.progress);
    }

    /**
     * The progress float is written after the superclass state and read back in the same order,
     * and the two methods must keep that order.
     */
    private static class SavedState extends View.BaseSavedState {
        float progress;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            progress = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(progress);
        }

        /**
         * Android rebuilds the saved state from a Parcel through this static CREATOR.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }


}

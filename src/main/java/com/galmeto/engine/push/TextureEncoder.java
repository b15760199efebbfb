package com.galmeto.engine.push;

import android.util.Log;

import com.galmeto.engine.live.EffectParam;
import com.galmeto.engine.push.lib.KkMediaMuxer;

/**
 * Video encoder of the smooth push mode, fed with the preview's GL texture instead of byte
 * frames. It keeps the recording state: the muxer it records into (null when pushing), the effect
 * the frames are drawn with, and while the app is in the background the stand-in frames the
 * engine asks for.
 */
public class TextureEncoder {
    private static final String TAG = "TextureEncoder";

    private KkMediaMuxer muxer;
    private final boolean isPush;
    private volatile boolean recording = true;
    private volatile boolean background = false;
    private int effect;
    private int width;
    private int height;
    private EffectParam effectParam;
    private long lastFrameTime = -1;
    private int frameCount = 0;

    public TextureEncoder(KkMediaMuxer muxer, boolean isPush) {
        this.muxer = muxer;
        this.isPush = isPush;
    }

    /**
     * Stops encoding; a recording's file is finished.
     */
    public void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        if (!isPush && muxer != null) {
            muxer.stopMuxer();
        }
        muxer = null;
        Log.i(TAG, "stopRecording, frames=" + frameCount);
    }

    /**
     * In the background no preview frames arrive; the engine then asks for frames itself.
     */
    public void setBackGround(boolean background) {
        this.background = background;
    }

    /**
     * A background frame: the index-th, interval ms after the previous one. Frames are only
     * counted while recording in the background.
     */
    public void bgFrameAvailable(int index, int intervalMs) {
        if (!recording || !background) {
            return;
        }
        lastFrameTime = (long) index * intervalMs;
        frameCount++;
    }

    /**
     * The effect the frames are drawn with, at the given output size.
     */
    public void setEffectProgram(int effect, int width, int height, EffectParam param) {
        this.effect = effect;
        this.width = width;
        this.height = height;
        this.effectParam = param;
    }

    public boolean isRecording() {
        return recording;
    }

    public long getLastFrameTime() {
        return lastFrameTime;
    }
}

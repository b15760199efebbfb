package com.galmeto.kkcommon.ijkplayer.widget.media;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Video view of the answer rooms. It tells its VideoListener whether the stream fills the screen
 * (a portrait stream does, a landscape one does not) and when the first picture is shown.
 */
public class AnswerVideoView extends IjkVideoView {

    public interface VideoListener {
        void onFullscreenChanged(boolean isFullscreen);

        void onVideoStarted();
    }

    private VideoListener videoListener;
    private Boolean fullscreen;

    public AnswerVideoView(Context context) {
        super(context);
    }

    public AnswerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    /** Stops the stream and forgets the fullscreen state, so the next stream reports it again. */
    public void stopStream() {
        stopPlayback();
        fullscreen = null;
    }

    @Override
    protected void onVideoSize(int width, int height) {
        super.onVideoSize(width, height);
        if (width <= 0 || height <= 0) {
            return;
        }
        boolean full = height > width;
        if (fullscreen == null || fullscreen != full) {
            fullscreen = full;
            if (videoListener != null) {
                videoListener.onFullscreenChanged(full);
            }
        }
    }

    @Override
    protected void onRenderStart() {
        super.onRenderStart();
        if (videoListener != null) {
            videoListener.onVideoStarted();
        }
    }
}

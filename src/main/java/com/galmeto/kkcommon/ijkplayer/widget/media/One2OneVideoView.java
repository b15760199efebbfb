package com.galmeto.kkcommon.ijkplayer.widget.media;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Video view of a one-to-one tile; its listener takes the playback events under the
 * PlayStateListener names.
 */
public class One2OneVideoView extends IjkVideoView {

    public One2OneVideoView(Context context) {
        super(context);
    }

    public One2OneVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public One2OneVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(final PlayStateListener l) {
        if (l == null) {
            setListener((PlaybackListener) null);
            return;
        }
        setListener(new PlaybackListener() {
            @Override
            public void onLoadFailed() {
                l.onPlayFailed();
            }

            @Override
            public void onBufferLoading(int progress) {
                l.onBufferingUpdate(progress);
            }

            @Override
            public void onPrepared() {
                l.onLoadStart();
            }

            @Override
            public void onStreamGot() {
                l.onRenderStart();
            }
        });
    }

    /** Stops the stream, frees the player and clears the last picture. */
    public void stopAndRelease() {
        stopPlayback();
        resetView();
    }
}

/*
 * Contract for a view that renders video. It reports whether a surface exists, exposes its View,
 * and takes the video size, sample aspect ratio, aspect-ratio mode and rotation. Registered
 * callbacks receive a RenderHolder on surface events, and the holder can bind a KkIMediaPlayer to
 * that surface.
 */
package com.galmeto.kkcommon.ijkplayer.widget.media;

import android.support.annotation.NonNull;
import android.view.View;

import tv.danmaku.ijk.media.player.KkIMediaPlayer;

public interface RenderView {
    boolean hasSurface();

    View getView();

    void setVideoSize(int videoWidth, int vidoeHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setAspectRatio(int aspectRatio);

    void setVideoRotation(int degrees);

    void addRenderCallback(@NonNull RenderCallback callback);

    void removeRenderCallback(@NonNull RenderCallback callback);


    interface RenderCallback {
        void onSurfaceCreated(@NonNull RenderHolder holder);

        void onSurfaceChanged(@NonNull RenderHolder holder, int width, int height);

        /**
         * Reports the surface's new pixel format together with its width and height.
         */
        void onSurfaceChangedFormat(@NonNull RenderHolder holder, int format,int w,int h);

    }

    interface RenderHolder {
        @NonNull
        RenderView getRenderView();

        void bindPlayer(KkIMediaPlayer mp);
    }
}

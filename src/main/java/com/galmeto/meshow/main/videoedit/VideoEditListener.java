package com.galmeto.meshow.main.videoedit;

import android.graphics.Bitmap;

/**
 * Events that ShortVideoPushController reports to the short-video screen: camera, recording
 * progress, beauty levels and the preview thumbnail.
 */
public interface VideoEditListener {

    void onSpeedChanged(int cameraId);

    void onCancel();

    void onUndo();

    void onTimeChanged(int level);

    void onFilterChanged(int level);

    void onSelectedChanged(int level);

    void onBeautyChanged(int level);

    void onVolumeChanged(int level);

    void onReset();

    void onStop();

    void onThumbnailReady(Bitmap bitmap);

    void onPause();

    void onStart();

    void onComplete();

    void onRelease();

    void onToggleVisible(boolean visible);
}

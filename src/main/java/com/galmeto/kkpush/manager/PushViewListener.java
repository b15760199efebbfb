package com.galmeto.kkpush.manager;

/**
 * Adds view-level controls on top of the push status callbacks.
 */
public interface PushViewListener extends PushStatusListener {

    void toggleMute();

    void toggleFlash();

    void setMutedState(boolean on);

    void setBeautyMode(int mode);

    void setVolume(int volume);

    void onFlip();

    void setZoom(int zoom);

    void setBitrate(int bitrate);

    void onReady();

    void onRunning();

    void startRecording();

    void stopRecording();

    void onResumeRecording();

    void setFps(int fps);

    void setSharpness(int sharper);
}

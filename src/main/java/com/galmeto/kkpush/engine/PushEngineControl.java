/*
 * Extends the engine callback set with controls for volume, bitrate, muting, beauty, zoom, frame
 * rate, local and remote video views, recording, flipping and stopping the push.
 */
package com.galmeto.kkpush.engine;

import android.view.SurfaceView;

import com.galmeto.kkcommon.struct.Region;

public interface PushEngineControl extends PushEngineCallback{

    void setVolume(int volume);
    void setBitrate(int value);
    void setMutedState(boolean enable);
    void setBeautyMode(int value);
    void setZoom(int value);

    void setFps(int value);
    void setupLocalVideo(long uId, SurfaceView view);
    void setupRemoteVideo(long uid, SurfaceView view);
    Region getUserInfo(long uid);
    void startRecording();
    void onResumeRecording();
    void stopRecording();
    void onFlip();
    void stopPush();

}

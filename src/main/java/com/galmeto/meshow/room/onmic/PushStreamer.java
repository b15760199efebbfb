/*
 * Wraps the native PushEngine used to stream camera video and microphone audio. The constructor
 * reads the camera preview settings and builds a PushParam; startPush then starts pushing to the
 * URL and attaches an audio recorder to the engine. Frames arrive through pushFrame until release
 * stops the push, destroys the engine and stops recording. The native library is loaded once, when
 * the class is first initialised.
 */
package com.galmeto.meshow.room.onmic;

import android.hardware.Camera;

import com.galmeto.engine.push.BaseEngine;
import com.galmeto.engine.push.MRect;
import com.galmeto.engine.push.PushEngine;
import com.galmeto.engine.push.PushParam;
import com.galmeto.kkcommon.util.DebugLog;

class PushStreamer implements BaseEngine.OnPushMessageListener {

    static {
        System.loadLibrary("pushengine");
    }

    public interface PushEventListener {
        void onEvent(int event, Object arg1, Object arg2);
    }

    private PushEngine pushEngine;
    private AudioLevelRecorder audioRecorder;
    private String pushUrl;
    private PushEventListener eventListener;

    public PushStreamer(Camera.Parameters parameters, Camera.CameraInfo cameraInfo, String url) {
        if (parameters == null || cameraInfo == null) {
            throw new IllegalArgumentException("camera params is null");
        }

        this.pushUrl = url;
        // This recorder has no engine and is not started; configure only reads its channel config
        // and sample rate, and startPush replaces it with one bound to the engine.
        audioRecorder = new AudioLevelRecorder(null);
        configure(parameters, cameraInfo, url);
    }

    private void configure(Camera.Parameters cameraParams, Camera.CameraInfo cameraInfo, String url) {
        //parse camera info
        Camera.Size previewSize = cameraParams.getPreviewSize();
        //new param
        PushParam param = new PushParam();

        param.setEncodeType(1);
        if (audioRecorder != null) {
            param.setAudioBitRate(48000);
            param.setAudioChannel(audioRecorder.getChannelConfig());
            param.setAudioSampleRate(audioRecorder.getSampleRate());
        }

        param.setRtmpURL(url);
        param.setVideoBitRate(300000);
        param.setVideoFormat(cameraParams.getPreviewFormat());
        param.setVideoFrameRate(15);
        param.setPreviewHeight(previewSize.height);
        param.setPreviewWidth(previewSize.width);
        param.setLogFlag(2);
        param.setVideoRotate(1);

        // A rotate value of 1 swaps the axes: a 640x480 preview gives a video 480 wide and 640
        // high.
        if (param.getVideoRotate() == 1) {
            param.setVideoHeight(previewSize.width);
            param.setVideoWidth(previewSize.height);
        } else {
            param.setVideoHeight(previewSize.height);
            param.setVideoWidth(previewSize.width);
        }

        param.setProfile(1);
        param.setVideoRect(computeVideoRect(cameraInfo));
        // The front camera is flipped and the back camera is not; setMirror applies the same two
        // values later.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            param.setVideoFlip(4);
        } else {
            param.setVideoFlip(0);
        }

        //init engine
        pushEngine = new PushEngine();
        pushEngine.createEngine(param);
        pushEngine.setOnMessageListener(this);
    }

    private MRect computeVideoRect(Camera.CameraInfo cameraInfo) {
        MRect rect;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rect = new MRect(0, 0, 480, 360);
        } else {
            rect = new MRect(0, 280, 480, 640);
        }
        return rect;
    }

    public void startPush() {
        // Does nothing without a URL or an engine; the push starts before the recorder, which
        // feeds it.
        if (pushUrl != null && pushEngine != null) {
            pushEngine.startPush(pushUrl);

            audioRecorder = new AudioLevelRecorder(pushEngine);
            audioRecorder.start();
        }
    }

    public void pushFrame(byte[] data) {
        if (pushEngine != null) {
            // Each frame is stamped with the current wall-clock time in milliseconds.
            pushEngine.pushVideoData(data, System.currentTimeMillis());
        }
    }

    public void setMirror(boolean mirror) {
        if (pushEngine != null) {
            pushEngine.setVideoFlip(mirror ? 4 : 0);
        }
    }

    @Override
    public void onPushMessage(int msgId, Object arg1, Object arg2) {
        if (eventListener != null) {
            eventListener.onEvent(msgId, arg1, arg2);
        }
    }

    public void release() {
        // Called from stopMic's background thread under pushLock.
        DebugLog.info("xlg", "onDestroy " + Thread.currentThread().getName());
        if (pushEngine != null) {
            pushEngine.stopPush();
            pushEngine.setOnMessageListener(null);
            pushEngine.destoryEngine();
            // Nulling the engine turns later pushFrame, setMirror and startPush calls into no-ops.
            pushEngine = null;
        }

        if (audioRecorder != null) {
            audioRecorder.stopRecording();
        }
    }
}

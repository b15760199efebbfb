/*
 * Runs the kk push pipeline. It owns a CameraCapture2 for the camera, a CameraPreviewer renderer
 * on the GLSurfaceView, an encoding engine from the audio package and the shared AudioRecorder.
 * The expected order is init, which creates the renderer, then configure, which fills PushParam2,
 * then startEngine, which builds the media engine from those parameters. startPreview then opens
 * the camera for the renderer, and startPush starts recording and the audio thread; stopPush,
 * stopEngine and release follow. Many calls check the renderer or media engine for null and do
 * nothing when the step that creates it has not run.
 */
package com.galmeto.engine.push2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceView;

import com.example.render.FrameCallback;
import com.example.render.FrameListener;
import com.galmeto.audio.Encoder;
import com.galmeto.audio.PushParam2;
import com.galmeto.engine.core.BaseEngine2;
import com.galmeto.engine.core.EngineConfig;

public class PushEngine2 extends BaseEngine2 {
    private static final boolean DEBUG = com.galmeto.config.Preferences.isEnabled();
    private static String TAG = "SVEngine KKEngine_Push";

    private Camera camera;
    private CameraPreviewer renderer = null;
    /**
     * The facing last passed to startPreview; it is also passed as a camera index to
     * getCameraInfo.
     */
    private int cameraFacing;
    /**
     * Created by startEngine and set to null by stopEngine.
     */
    private com.galmeto.audio.PushEngine2 mediaEngine = null;
    private AudioRecorder audioRecorder = null;
    private boolean mirror;

    private GLSurfaceView surfaceView = null;
    /**
     * Stays 2 in this class, so startPreview always configures the renderer and configure picks
     * push mode 2 on SDK 19 and above.
     */
    private int pushMode = 2;
    private PushParam2 pushConfig = new PushParam2();
    private boolean pushing = false;

    private CameraCapture2 cameraCapture = null;

    /**
     * The rotation from the last successful startPreview, reused by switchCamera.
     */
    private int previewRotation = 1;
    private Context context;

    private int encodeProfile = CameraMode.DEFAULT;
    private float zoomLevel = 1.0f;

    /**
     * The camera capture is built on the same GL view, so focus by touch is measured against that
     * view's size.
     */
    public PushEngine2(GLSurfaceView glSurfaceView, Context context, int engineType, boolean useCloud) {
        super();
        if (cameraCapture == null) {
            cameraCapture = new CameraCapture2(glSurfaceView, context);
        }
        surfaceView = glSurfaceView;
        this.context = context;
    }

    public boolean openCamera(int cameraId) {
        if (cameraCapture == null)
            return false;
        else
            return cameraCapture.open(cameraId);
    }

    public void closeCamera() {
        if (cameraCapture != null)
            cameraCapture.release();
    }

    public CameraCapture2 getCameraCapture() {
        return cameraCapture;
    }

    /**
     * Does nothing when a renderer already exists. Without a view it logs and returns, and
     * startPreview then returns false.
     */
    public void init(Context context, int mode) {
        if (renderer == null) {
            if (surfaceView == null) {
                Log.e(TAG, "Init fialed, mSurfaceView is null");
                return;
            }
            renderer = new CameraPreviewer(context, surfaceView, encodeProfile, mode);
        }
    }

    /**
     * The renderer is given the capture's camera to release, so cameraCapture must exist whenever
     * a renderer does. Afterwards the capture is gone and openCamera returns false.
     */
    public void release() {
        if (renderer != null) {
            renderer.release();
            renderer.releaseCamera(getCameraCapture().getCamera());
            renderer = null;
        }
        surfaceView = null;
        context = null;
        cameraCapture = null;
    }

    /**
     * Audio is fixed at 44100 Hz stereo with record mode 2. The config's mirrored flag also
     * switches on hardware encoding.
     */
    public void configure(EngineConfig config) {
        pushConfig.setAudioBitrate(config.getSampleRate());
        pushConfig.setAudioChannelConfig(AudioFormat.CHANNEL_IN_STEREO);
        pushConfig.setAudioSampleRate(44100);
        pushConfig.setHardwareEnabled(config.isMirrored());
        pushConfig.setRecordMode(2);
        if (pushMode == 2 && android.os.Build.VERSION.SDK_INT > 18)
            pushConfig.setPushMode(2);
        else
            pushConfig.setPushMode(1);

        pushConfig.setFrameRate(config.getChannelCount());
        pushConfig.setRotateDegrees(config.getZoom());

        // Mirrored output uses NV21 with zero crop. Otherwise the camera's live format and preview
        // size are used, so the camera must already be open.
        if (config.isMirrored()) {
            pushConfig.setVideoFormat(ImageFormat.NV21);
            pushConfig.setCropY(0);
            pushConfig.setCropX(0);
        } else {
            pushConfig.setVideoFormat(getCameraCapture().getPreviewFormat2());
            pushConfig.setCropY(getCameraCapture().getPreviewSize().height);
            pushConfig.setCropX(getCameraCapture().getPreviewSize().width);
        }
        pushConfig.setVideoBitrate(config.getAudioBitrate());
        // The output is 16:9, derived from the config height. Example: a height of 1280 gives
        // 1280*9/16 = 720, pushed as 1280 wide by 720 high when mirror is set; otherwise the
        // dimensions swap to 720 wide by 1280 high. mirror comes from the last startPreview.
        int width = config.getHeight();
        int height = width * 9 / 16;
        if (mirror) {
            pushConfig.setHeight(height);
            pushConfig.setWidth(width);
        } else {
            // In push mode 1 the rotation follows the camera: 3 for a front camera and 1 for a
            // back one.
            if (pushConfig.getPushMode() == 1) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraFacing, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    pushConfig.setRotation(3);
                else
                    pushConfig.setRotation(1);
            }
            pushConfig.setHeight(config.getHeight());
            pushConfig.setWidth(height);
        }
        pushConfig.setKeyFrameInterval(3);
        pushConfig.setSendBufferSize(0);
        pushConfig.setMuteAudio(false);
        pushConfig.setGop(2);
    }

    /**
     * Creates a new media engine from the current pushConfig on every call, so configure must come
     * first. The create result is only logged.
     */
    public void startEngine() {
        mediaEngine = new com.galmeto.audio.PushEngine2();
        int ret = mediaEngine.createEngine(pushConfig);
        mediaEngine.setSpeed(zoomLevel);
        Log.d(TAG, "dbg KKEngine_push createEngine ret = " + ret);
        mediaEngine.changeBitRate(false);
    }

    public void stopEngine() {
        if (mediaEngine != null) {
            int ret = mediaEngine.destroyEngine();
            Log.d(TAG, "dbg KKEngine_push destroyEngine ret = " + ret);
        }
        mediaEngine = null;
    }

    /**
     * Returns false when there is no renderer or the camera fails to open. The facing and mirror
     * flag are stored before the open is attempted.
     */
    public boolean startPreview(int cameraFacing, SurfaceView mSurfaceView, int rotation, boolean mirror) {
        Log.i(TAG, "startPreview");
        if (renderer == null) {
            Log.e("dbg", "dbg mPushEngine is null");
            return false;
        }
        Log.i(TAG, "startPreview bef openCam");
        this.mirror = mirror;
        this.cameraFacing = cameraFacing;
        if (!openCamera(this.cameraFacing)) {
            Log.e(TAG, "opencam failed");
            return false;
        }
        camera = getCameraCapture().getCamera();
        Log.i(TAG, "startPreview bef setCamera");
        // Unmirrored preview uses FLIP_NORMAL and mirrored preview uses FLIP_MIRROR. The
        // orientation is 1 only for an unmirrored back camera; front or mirrored cameras get 3.
        if (pushMode != 1) {
            int orientation;
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(this.cameraFacing, cameraInfo);
            if (!this.mirror) {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    renderer.configureCamera(camera, this.cameraFacing, CameraPreviewer.FLIP_NORMAL, true, rotation);
                    orientation = 3;
                } else {
                    renderer.configureCamera(camera, this.cameraFacing, CameraPreviewer.FLIP_NORMAL, true,
                            rotation);
                    orientation = 1;
                }
            } else {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    renderer.configureCamera(camera, this.cameraFacing, CameraPreviewer.FLIP_MIRROR,
                            false, rotation);
                    orientation = 3;
                } else {
                    renderer.configureCamera(camera, this.cameraFacing, CameraPreviewer.FLIP_MIRROR,
                            false, rotation);
                    orientation = 3;
                }
            }
            // The encoder's orientation is changed only while a push is running, as happens on a
            // camera switch.
            if ((null != mediaEngine) && (pushing)) {
                mediaEngine.setEncodeMode(orientation);
            }
        }
        this.previewRotation = rotation;
        return true;
    }

    public void stopPreview() {
        closeCamera();
    }

    /**
     * Returns -2 if already pushing, -1 without a media engine or with an empty pushUrl, and
     * otherwise the recording start result. init must have run, since the renderer is used
     * unchecked.
     */
    public int startPush(Context context, String pushUrl, boolean isPublicSteam, int recordingMode, String rtmpUrl, String token) {
        if (pushing)
            return -2;
        if (mediaEngine == null) {
            Log.e(TAG, "dbg mPushEngine is null");
            return -1;
        }
        renderer.setPushEngine(mediaEngine);
        int res = 0;

        if ((pushUrl != null) && (!"".equals(pushUrl))) {
            res = mediaEngine.startRecordSV(context, pushUrl, recordingMode, rtmpUrl, cameraCapture, cameraFacing, mirror, renderer, pushMode, token);

            if (audioRecorder == null) {
                audioRecorder = AudioRecorder.getInstance(this.context);

            }
            audioRecorder.setPushListener(mediaEngine);
            // A Thread can be started only once, so a recorder that has already been started is
            // resumed instead.
            if (audioRecorder.getState() == Thread.State.NEW) {
                audioRecorder.start();
            } else {
                audioRecorder.resumeRecording();
            }

            pushing = true;

        } else {
            Log.e(TAG, "dbg Pushurl is null");
            return -1;
        }
        mediaEngine.setZoom(0, null, encodeProfile);

        return res;
    }

    /**
     * Returns -2 when no push is running. Audio stops first and its listener is cleared, then
     * recording stops. The reference is dropped so that the next push gets a recorder from
     * getInstance.
     */
    public int stopPush() {
        int res = 0;
        if (!pushing)
            return -2;

        if (audioRecorder != null) {
            audioRecorder.stopRecording();
            audioRecorder.setPushListener(null);
            audioRecorder = null;
        }

        if (mediaEngine != null) {
            res = mediaEngine.stopRecordSV();
        }

        Log.d(TAG, "dbg stopPush res = " + res);

        pushing = false;
        return res;
    }

    public void setMuted(boolean status) {
        if (mediaEngine != null) {
            mediaEngine.setBackgroundMode(status);
        }
    }

    public void setPosition(int x, int y) {
        if (renderer != null) {
            renderer.setPosition(x, y);
        }
    }

    public void setFilter(String filterPath) {
        if (renderer != null) {
            renderer.setPreprocess(filterPath, null, 0.0, 2);
        }
    }

    public void setPreviewMirror(boolean status) {
        if (mediaEngine != null)
            mediaEngine.setPaused2(status);
    }

    public Bitmap getPreviewBitmap() {
        if (mediaEngine != null)
            return mediaEngine.captureScreenBitmap();
        else
            return null;
    }

    public void resetEngine() {
        if (mediaEngine != null)
            mediaEngine.releaseRecordResources();
    }

    /**
     * Returns the media engine's output path, or null before startEngine.
     */
    public String getVersion() {
        if (mediaEngine == null)
            return null;
        return mediaEngine.getOutputPath();
    }

    /**
     * Toggles between back and front and restarts preview with the saved rotation and mirror.
     * Returns the new facing (the old one, opened again, when the other camera fails to open),
     * or -1 for any other stored value.
     */
    public int switchCamera() {
        // startPreview stores the new facing before opening, so when the switch fails the fallback
        // call restores the old facing.
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            if (!startPreview(Camera.CameraInfo.CAMERA_FACING_FRONT, null, previewRotation, mirror))
                startPreview(Camera.CameraInfo.CAMERA_FACING_BACK, null, previewRotation, mirror);
            return cameraFacing;
        } else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (!startPreview(Camera.CameraInfo.CAMERA_FACING_BACK, null, previewRotation, mirror))
                startPreview(Camera.CameraInfo.CAMERA_FACING_FRONT, null, previewRotation, mirror);
            return cameraFacing;
        } else
            return -1;
    }

    /**
     * Each listener is set only on a part that exists at call time. The volume listener needs a
     * push to have started, because audioRecorder is created in startPush.
     */
    public void setListeners(FrameListener listener, Encoder.EventListener eventListener, AudioRecorder.VolumeListener volumeListener) {
        if (renderer != null)
            renderer.setSurfaceCallback(listener);
        if (mediaEngine != null)
            mediaEngine.setListener(eventListener);
        if (audioRecorder != null)
            audioRecorder.setVolumeListener(volumeListener);
    }

    /**
     * Passes rendered frames on to another consumer, which EngineFacade.init sets to the Agora
     * engine. Needs init to have created the renderer first.
     */
    public void setFrameCallback(FrameCallback frameCallback) {
        if (renderer != null) {
            renderer.setRendererCallback(frameCallback);
        }
    }
}

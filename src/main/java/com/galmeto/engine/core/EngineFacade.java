/*
 * Routes engine calls by an integer engine type. The kk type drives a single PushEngine2, while
 * the Agora type creates both a PushEngine2 and an AgoraEngine. In Agora mode PushEngine2 still
 * owns camera preview and rendering, and init wires its frame callback to AgoraEngine, but
 * configure, startEngine and stopEngine go to AgoraEngine alone, and startPush and stopPush return
 * -1. The expected order is constructor, init, configure, startEngine, startPreview and startPush,
 * then the reverse, ending with release, which drops the engines so the null-checked calls become
 * no-ops.
 */
package com.galmeto.engine.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.SurfaceView;

import com.example.render.FrameListener;
import com.galmeto.rtc.push.AgoraEngine;
import com.galmeto.audio.Encoder;
import com.galmeto.engine.push2.AudioRecorder;
import com.galmeto.engine.push2.CameraCapture2;
import com.galmeto.engine.push2.PushEngine2;

/**
 * 按引擎类型把调用分发给 KK 推流引擎或 Agora 引擎
 */
public class EngineFacade extends BaseEngine2 {
    private PushEngine2 pushEngine = null;
    private AgoraEngine agoraEngine = null;
    /**
     * Holds an EngineType ordinal rather than the enum. A value matching neither ordinal makes the
     * type-dispatched methods do nothing, and makes startPush and stopPush return -1.
     */
    private int engineType = EngineType.kkengine.ordinal();

    // 麦克风静音标志位
    private boolean muted = false;

    private Context context = null;

    private static final boolean DEBUG = com.galmeto.config.Preferences.isEnabled();
    private static String TAG = "SVEngine";

    /**
     * Creates no engine, so the null-checked calls below do nothing or return null, false or -1.
     */
    public EngineFacade() {
        super();
    }

    public CameraCapture2 getCameraCapture() {
        if (pushEngine != null) {
            return pushEngine.getCameraCapture();
        } else {
            return null;
        }
    }

    public enum EngineType {
        kkengine,
        agoraengine,
    }

    /**
     * The engine type must be an EngineType ordinal. The view, context and cloud flag are passed
     * unchanged to each engine that is created.
     */
    public EngineFacade(GLSurfaceView glSurfaceView, Context context, int engineType, boolean cloud) {
        super();
        this.engineType = engineType;
        if (this.engineType == EngineType.kkengine.ordinal()) {
            if (pushEngine == null) {
                pushEngine = new PushEngine2(glSurfaceView, context, this.engineType, cloud);
            }
        } else if (this.engineType == EngineType.agoraengine.ordinal()) {
            if (pushEngine == null) {
                pushEngine = new PushEngine2(glSurfaceView, context, this.engineType, cloud);
            }
            if (agoraEngine == null) {
                agoraEngine = new AgoraEngine(glSurfaceView, context, this.engineType, cloud);
            }
        }
        this.context = context;
    }

    /**
     * In Agora mode the frame callback is set only after PushEngine2.init has built its renderer,
     * because PushEngine2.setFrameCallback does nothing without one; AgoraEngine is attached
     * afterwards.
     */
    public void init(Context context, int mode) {
        if (engineType == EngineType.kkengine.ordinal()) {
            if (pushEngine != null) {
                pushEngine.init(context, mode);
            }
        } else if (engineType == EngineType.agoraengine.ordinal()) {
            if (pushEngine != null) {
                pushEngine.init(context, mode);
                if (agoraEngine != null) {
                    pushEngine.setFrameCallback(agoraEngine);
                }
            }
            if (agoraEngine != null) {
                agoraEngine.attach(context, mode);
            }
        }
    }

    /**
     * Both references are set to null, so init and the other null-checked calls do nothing
     * afterwards and a new facade is needed.
     */
    public void release() {
        if (engineType == EngineType.kkengine.ordinal()) {
            if (pushEngine != null) {
                pushEngine.release();
                pushEngine = null;
            }
        } else if (engineType == EngineType.agoraengine.ordinal()) {
            if (pushEngine != null) {
                pushEngine.release();
                pushEngine = null;
            }
            if (agoraEngine != null) {
                agoraEngine.detach();
                agoraEngine = null;
            }
        }
    }

    /**
     * In Agora mode the PushEngine2 is not configured, so its push parameters keep their defaults.
     */
    public void configure(EngineConfig config) {
        if (engineType == EngineType.kkengine.ordinal()) {
            if (pushEngine != null) {
                pushEngine.configure(config);
            }
        } else if (engineType == EngineType.agoraengine.ordinal()) {
            if (agoraEngine != null) {
                agoraEngine.configure(config);
            }
        }
    }

    public void startEngine() {
        if (engineType == EngineType.kkengine.ordinal()) {
            if (pushEngine != null) {
                pushEngine.startEngine();
            }
        } else if (engineType == EngineType.agoraengine.ordinal()) {
            if (agoraEngine != null) {
                agoraEngine.createEngine();
            }
        }
    }

    public void stopEngine() {
        if (engineType == EngineType.kkengine.ordinal()) {
            if (pushEngine != null) {
                pushEngine.stopEngine();
            }
        } else if (engineType == EngineType.agoraengine.ordinal()) {
            if (agoraEngine != null) {
                agoraEngine.destroyEngine();
            }
        }
    }

    /**
     * Preview always goes through PushEngine2, whatever the engine type. The model check is a
     * case-insensitive substring test on Build.MODEL, and it overrides whatever facing the caller
     * passed.
     */
    public boolean startPreview(int cameraFacing, SurfaceView mSurfaceView, int rotation, boolean mirror) {
        // 设备型号为 n5117 时固定使用后置摄像头
        if (Build.MODEL.toLowerCase().indexOf(("N5117").toLowerCase()) != -1) {
            cameraFacing = 0;
        }
        if (pushEngine != null) {
            return pushEngine.startPreview(cameraFacing, mSurfaceView, rotation, mirror);
        } else {
            return false;
        }
    }

    public void stopPreview() {
        if (pushEngine != null) {
            pushEngine.stopPreview();
        }
    }

    /**
     * 改变麦克风静音状态
     *
     * @param status
     */
    public void setMuted(boolean status) {
        // The status goes to PushEngine2.setPreviewMirror, which hands it to the media engine's
        // setPaused2. The muted field changes only when pushEngine exists.
        if (pushEngine != null) {
            pushEngine.setPreviewMirror(status);
            muted = status;
        }
    }

    public Bitmap getPreviewBitmap() {
        if (pushEngine != null) {
            return pushEngine.getPreviewBitmap();
        } else {
            return null;
        }
    }

    public void resetEngine() {
        if (pushEngine != null) {
            pushEngine.resetEngine();
        }
    }

    public void setFilter(String filterPath) {
        if (pushEngine != null) {
            pushEngine.setFilter(filterPath);
        }
    }

    public void setPosition(int x, int y) {
        if (pushEngine != null) {
            pushEngine.setPosition(x, y);
        }
    }

    /**
     * The status goes to each engine's setMuted; for PushEngine2 this becomes the media engine's
     * setBackgroundMode. The engine for the current type is used without a null check, so it must
     * exist and not have been released.
     */
    public void setPreviewMirror(boolean status) {
        if (engineType == EngineType.kkengine.ordinal()) {
            pushEngine.setMuted(status);
        } else if (engineType == EngineType.agoraengine.ordinal()) {
            agoraEngine.setMuted(status);
        }
    }

    /**
     * Returns PushEngine2's media-engine output path. pushEngine must not have been released.
     */
    public String getVersion() {
        return pushEngine.getVersion();
    }

    /**
     * 停止推流
     *
     * @return
     */
    public int stopPush() {
        // Returns -1 for the Agora type; otherwise returns PushEngine2's result, which is -2 when
        // no push is running.
        int ret = -1;
        if (engineType == EngineType.kkengine.ordinal()) {
            // The mute state is cleared before stopping, which sends false to the media engine's
            // setPaused2.
            muted = false;
            setMuted(muted);
            ret = pushEngine.stopPush();
        }

        return ret;
    }

    public void setListeners(FrameListener listener, Encoder.EventListener eventListener, AudioRecorder.VolumeListener volumeListener) {
        if (pushEngine != null) {
            pushEngine.setListeners(listener, eventListener, volumeListener);
        }
    }

    /**
     * 开始推流
     *
     * @param pushMode 推流模式
     */
    public int startPush(int pushMode, String pushUrl, String cloud) {
        // Returns -1 unless the engine type is kk.
        int ret = -1;
        if (engineType == EngineType.kkengine.ordinal()) {
            // A fixed literal fills PushEngine2's pushUrl slot, so its non-empty check passes. The
            // caller's pushUrl is passed as rtmpUrl, cloud is passed as token, and true is passed
            // as isPublicSteam.
            ret = pushEngine.startPush(context, "rtmp://push.example/live/10000001", true, pushMode, pushUrl, cloud);
        }
        return ret;
    }

    /**
     * 切换摄像头
     *
     * @return 0 默认值-后置 ;1-前置;-1 错误值
     */
    public int switchCamera() {
        if (pushEngine != null) {
            return pushEngine.switchCamera();
        } else {
            return -1;
        }
    }
}

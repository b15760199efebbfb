/*
 * Drives a native push engine (EngineFacade) that captures short video onto a GLSurfaceView. The
 * constructor loads the native library once, builds the engine and hooks the surface; callers must
 * start the camera preview before any recording can begin. Recording start, pause, resume and stop
 * are enqueued on taskQueue and check state again when they run, and these tasks and the preview
 * start/stop take engineLock around their engine calls. Camera, torch and beauty settings go
 * straight to the engine, and beauty levels are saved in PushSettings. Results reach
 * VideoEditListener, mostly through postToMainThread; release drops the listener and handler at
 * once and tears the engine down in a final queued task.
 */
package com.galmeto.meshow.main.videoedit;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;

import com.galmeto.audio.Encoder;
import com.galmeto.config.Preferences;
import com.galmeto.engine.core.EngineConfig;
import com.galmeto.engine.core.EngineFacade;
import com.galmeto.engine.push2.CameraCapture2;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.SerialTaskQueue;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.kkpush.manager.PushResolution;

/**
 * 短视频推流控制器
 * 封装 EngineFacade 的交互逻辑
 */
public class ShortVideoPushController implements Encoder.EventListener {
    private static final String logTag = ShortVideoPushController.class.getSimpleName();

    /**
     * Created in initEngine during construction. onStartRecord calls createEngineConfig again,
     * which keeps this instance, and initEffects hands it to engine.configure.
     */
    private EngineConfig engineConfig = null;

    // 引擎相关
    private EngineFacade engine;
    /**
     * Set to null by release.
     */
    private Context context;
    private GLSurfaceView glSurfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Set to null by release, which is why every callback checks it before use.
     */
    private VideoEditListener listener;
    /**
     * Bound to the context's main looper. release sets it to null, after which postToMainThread
     * drops anything posted.
     */
    private Handler mainHandler;
    /**
     * Shut down and set to null by the last task that release enqueues.
     */
    private SerialTaskQueue taskQueue;

    // 状态
    private boolean isPreviewing = false;
    /**
     * Holds the torch state: setMuted stores true after enableTorch and false after disableTorch.
     */
    private boolean isAudioMuted = false;
    /**
     * Camera id given to startPreview or returned by switchCamera, and -1 before the first
     * preview. The beauty setters and stickers act only when it equals 1.
     */
    private int engineType = -1;
    /**
     * Guards engine calls made by startPreview, stopPreview and the queued record tasks.
     */
    private final Object engineLock = new Object();

    // 推流相关
    private boolean isRecording = false;
    /**
     * Filled from engine.getVersion() after a successful startPush.
     */
    private String localRecordPath;
    /**
     * Flipped by onChangePauseState and reset to false on each successful start.
     */
    private boolean isRecordingPaused = false;

    // 美颜相关
    private String beautyFaceStickPath;
    /**
     * Makes configure, startEngine and setListeners run at most once for this controller.
     */
    private boolean isEffectsInitialized = false;
    /**
     * Written by surfaceCallback, only for the holder registered in setupSurface.
     */
    private boolean isSurfaceReady = false;  // 标记 Surface 是否可用

    /**
     * Order matters here: the native library must be loaded before setupSurface builds the
     * EngineFacade, and mainHandler must exist before any engine work posts a callback.
     */
    public ShortVideoPushController(Context context,
                                    GLSurfaceView glSurfaceView,
                                    VideoEditListener listener) {
        this.context = context;
        this.glSurfaceView = glSurfaceView;
        this.listener = listener;

        this.taskQueue = new SerialTaskQueue(10);

        // 推流引擎的本地库只加载一次
        if (!CommonSettings.getInstance().isPushLibraryLoaded()) {
            loadNativeLibrary();
            CommonSettings.getInstance().setPushLibraryLoaded(true);
        }

        mainHandler = new Handler(this.context.getMainLooper());

        setupSurface();
    }
    private static void loadNativeLibrary() {
        System.loadLibrary("pushengine");
    }

    /**
     * Registers surfaceCallback before the engine is created, so surface create and destroy events
     * are tracked from the start. setKeepScreenOn keeps the display awake while this view is
     * shown.
     */
    private void setupSurface() {
        glSurfaceView.setKeepScreenOn(true);
        surfaceHolder = glSurfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        glSurfaceView.setZOrderOnTop(false);

        initEngine();
    }

    /**
     * Creates the engine only when none exists, so a second call does nothing until releaseEngine
     * sets it back to null. Under GlobalConfig.isCompat it also turns Preferences on.
     */
    private void initEngine() {
        if (null == engine) {
            engine = new EngineFacade(glSurfaceView, context, EngineFacade.EngineType.kkengine.ordinal(), true);
            engine.init(context, EngineFacade.EngineType.kkengine.ordinal());
            if (GlobalConfig.isCompat) {
                Preferences.setEnabled(true);
            }
            createEngineConfig();
        }
    }

    /**
     * Builds the config once from the stored PushResolution. Later calls return without touching
     * the existing instance.
     */
    private void createEngineConfig() {
        if (engineConfig == null) {
            engineConfig = new EngineConfig();
            PushResolution resolution = PushSettings.getInstance().getResolution();
            engineConfig.setSampleRate(40000);
            engineConfig.setBitrate(2);
            engineConfig.setChannelCount(resolution.getBitrate());
            engineConfig.setZoom(26);
            engineConfig.setFrameRate(17);
            engineConfig.setAudioBitrate(resolution.getFps());
            int width = resolution.getWidth();
            // The resolution width becomes the frame height, and the width is a 9/16 share of it
            // in integer math: width 720 gives height 720 and width 720*9/16 = 405.
            int realHeight = width * 9 / 16;
            engineConfig.setHeight(width);
            engineConfig.setWidth(realHeight);
            engineConfig.setRotation(3);
            engineConfig.setHardwareEncoding(false);
            if (GlobalConfig.isCompat) {
                engineConfig.setOrientation(2);
            }
            DebugLog.debug(logTag, "711=========  pushEngine.createEngineConfig");

        }
    }

    /**
     * 启动预览
     *
     * @param posFlag 摄像机ID，小于0时直接回调失败
     */
    public void startPreview(final int posFlag) {
        // Does nothing while a preview is running. A posFlag below 0 only reports failure and
        // leaves all state untouched.
        if (!isPreviewing) {
            if (posFlag < 0) {
                // 启动相机失败
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSpeedChanged(posFlag);
                        }
                    }
                });
            } else {
                // Stored before the engine call, so the failure callbacks, resumePreview and the
                // beauty checks all use this id.
                engineType = posFlag;
                synchronized (engineLock) {
                    try {
                        // A false return and an exception both end in listener.onSpeedChanged with
                        // the camera id, posted to the main thread.
                        if (!engine.startPreview(engineType,glSurfaceView , 0, false)) {
                            // 启动相机失败
                            postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSpeedChanged(engineType);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // 启动相机失败
                        postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSpeedChanged(engineType);
                                }
                            }
                        });
                    }

                    isPreviewing = true;
                    // isAudioMuted is cleared first, so the equality check in setMuted(false)
                    // returns at once and the torch is not touched here.
                    isAudioMuted = false;
                    setMuted(isAudioMuted);
                    // Runs after isPreviewing is set, because applyBeautyParams returns early
                    // without it.
                    applyBeautyParams();
                }
            }
        }
    }

    /**
     * 停止预览
     */
    public void stopPreview() {
        DebugLog.info(logTag, "stopPreview *** mEngine = "+engine
                +" ** mIsOnPreviewing = " + isPreviewing);
        // Returns early when there is no engine or no preview, so the call that release makes
        // after an earlier stop does nothing.
        if (engine == null || !isPreviewing) return;

        synchronized (engineLock) {
            // Turns the torch off before the camera stops. If isAudioMuted is already false, this
            // call does nothing.
            setMuted(false);
            engine.stopPreview();
            isPreviewing = false;
        }
    }

    /**
     * Makes the view visible again and restarts the preview with the last camera id; startPreview
     * ignores the call if the preview is still running. While recording, it also sets preview
     * mirroring to false.
     */
    public void resumePreview() {
        if (glSurfaceView != null && glSurfaceView.getVisibility() != View.VISIBLE) {
            glSurfaceView.setVisibility(View.VISIBLE);
        }
        if (engine != null) {
            startPreview(engineType);
            if (isRecording) {
                engine.setPreviewMirror(false);
            }
        }
    }

    /**
     * Counterpart of resumePreview: it stops the preview, sets mirroring to true while recording,
     * and hides the view with GONE. It does nothing once the engine has been released.
     */
    public void pausePreview() {
        if (engine != null) {
            stopPreview();
            if (isRecording) {
                engine.setPreviewMirror(true);
            }
            glSurfaceView.setVisibility(View.GONE);
        }
    }

    /**
     * 开始录制
     *
     */
    public void startRecord(final String musicPath) {
        DebugLog.info(logTag, "startRecord ----  ** mIsOnPreviewing = "+ isPreviewing
                + " ** mIsRecording = "+ isRecording);
        // Checked on the caller's thread so that no task is queued only to be refused.
        // onStartRecord checks again when the task runs, because preview or recording state may
        // have changed by then.
        if (!isPreviewing || engine == null) {
            return;
        }

        if (isRecording) {
            return;
        }

        taskQueue.enqueue(new SerialTaskQueue.QueueTask() {
            @Override
            public void execute() {
                onStartRecord(musicPath);
            }
        });
    }

    /**
     * Runs from the queue. The engine config and effects are prepared under engineLock right
     * before startPush, which is given the music path and AppConfig.malaVideoDir.
     */
    public void onStartRecord(final String musicPath) {
        DebugLog.info(logTag, "onStartRecord ----  ** mIsOnPreviewing = "+ isPreviewing
                +" ** mEngine = "+engine
                + " ** mIsRecording = "+ isRecording
                + " ** musicPath = "+ musicPath);

        if (!isPreviewing || engine == null || isRecording) {
            return;
        }

        // Mode 1 means a music path was given; mode 2 is used when the path is null or empty.
        int mode = 1;
        if (TextUtils.isEmpty(musicPath)) {
            mode = 2;
        }
        synchronized (engineLock) {
            createEngineConfig();
            initEffects();
            int ret = engine.startPush(mode,musicPath, AppConfig.malaVideoDir);
            // A non-zero return counts as failure: onStopRecord is called and listener.onStart is
            // posted. The nested synchronized on engineLock is allowed because Java monitors are
            // reentrant.
            if (ret != 0) {
                onStopRecord();
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                });
            } else {
                // On success, the path from engine.getVersion() is kept for getLocalRecordPath and
                // listener.onReset is posted. The flags are then set so that a second start is
                // refused and recording begins unpaused.
                localRecordPath = engine.getVersion();
                DebugLog.info(logTag, "onStartRecord ** mLocalRecordPath = "+ localRecordPath);
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onReset();
                        }
                    }
                });
                isRecording = true;
                isRecordingPaused = false;
                DebugLog.debug(logTag, "918918=======onStartRecord ret = " + ret);
            }
        }
    }

    /**
     * 暂停录制
     *
     */
    public void pauseRecord() {
        DebugLog.info(logTag, "pauseRecord ---- ");
        taskQueue.enqueue(new SerialTaskQueue.QueueTask() {
            @Override
            public void execute() {
                onChangePauseState();
            }
        });
    }
    /**
     * Each queued call flips isRecordingPaused, so two pauseRecord calls return to recording. The
     * new value goes to engine.setMuted and listener.onToggleVisible; the call is ignored when not
     * recording.
     */
    private void onChangePauseState() {
        DebugLog.info(logTag, "onChangePauseState *** mIsRecording = "+ isRecording);
        if (engine == null || !isRecording) {
            return;
        }
        // 切换暂停和开始状态
        synchronized (engineLock) {

            isRecordingPaused = !isRecordingPaused;
            DebugLog.info(logTag, "onChangePauseState *** 2 **  mIsRecordingPaused = "+ isRecordingPaused);
            engine.setMuted(isRecordingPaused);
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onToggleVisible(isRecordingPaused);
                    }
                }
            });
        }
    }
    /**
     * 停止推流
     *
     */
    public void stopRecord() {
        DebugLog.info(logTag, "stopRecord ---- ");
        taskQueue.enqueue(new SerialTaskQueue.QueueTask() {
            @Override
            public void execute() {
                onStopRecord();
            }
        });
    }

    /**
     * Stops the push only while recording, clears isRecording inside engineLock and posts
     * listener.onStop. It is also reached from onStartRecord on failure and from release.
     */
    private void onStopRecord() {
        DebugLog.info(logTag, "onStopRecord ----  ** mIsRecording = "+ isRecording);
        if (!isRecording || engine == null) {
           return;
        }

        synchronized (engineLock) {
            int ret = engine.stopPush();
            DebugLog.info(logTag, "onStopPush ---- ret = "+ ret);
            isRecording = false;
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStop();
                    }
                }
            });
        }
    }

    /**
     * 获取录制文件路径
     */
    public String getLocalRecordPath() {
        // Null until a recording starts successfully; the value stays after stop.
        return localRecordPath;
    }

    /**
     * 录制暂停时重置引擎
     *
     */
    public void resumeRecord() {
        // Acts only while paused. It resets the engine and posts listener.onPause, but leaves
        // isRecordingPaused true, so the next pauseRecord toggle sets it back to false.
        taskQueue.enqueue(new SerialTaskQueue.QueueTask() {
            @Override
            public void execute() {
                if (engine == null || !isRecordingPaused) {
                    return;
                }

                synchronized (engineLock) {
                    engine.resetEngine();
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onPause();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Configures the engine with engineConfig, starts it and registers this controller as its
     * Encoder event listener. Called by onStartRecord under engineLock, before startPush.
     */
    private void initEffects() {
        if (engine == null || isEffectsInitialized) {
            return;
        }

        engine.configure(engineConfig);
        engine.startEngine();
        engine.setListeners(null, this, null);
        isEffectsInitialized = true;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public boolean isPreviewing() {
        return isPreviewing;
    }

    // ==================== 摄像机控制 ====================

    /**
     * 切换摄像头（前后置）
     */
    public void switchCamera() {
        // The engine picks the next camera and returns its id, which replaces engineType before
        // the sticker and beauty values are reapplied, since both check for id 1. The id is saved
        // in PushSettings; listener.onComplete is posted for id 1 and onRelease for any other.
        if (isPreviewing && engine != null) {
            engineType = engine.switchCamera();

            if (beautyFaceStickPath != null) {
                applyBeautyFaceStick(beautyFaceStickPath);
            }

            // 持久化摄像头 ID
            PushSettings.getInstance().setShortVideoCameraId(engineType);

            // 重新应用美颜参数
            applyBeautyParams();

            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        if (engineType == 1) {
                            listener.onComplete();
                        } else {
                            listener.onRelease();
                        }
                    }
                }
            });
        }
    }

    /**
     * 切换闪光灯
     */
    public void toggleMute() {
        if (isPreviewing) {
            setMuted(!isAudioMuted);
        }
    }

    /**
     * Drives the camera torch. It returns when there is no engine or when the request equals
     * isAudioMuted. The flag changes only after enableTorch or disableTorch returns, with onCancel
     * posted for on and onUndo for off. With no CameraCapture2 nothing changes; an exception posts
     * onUndo and leaves the flag as it was.
     */
    private void setMuted(final boolean flashOn) {
        if (engine == null || flashOn == isAudioMuted) return;
        try {
            CameraCapture2 cameraCapture = engine.getCameraCapture();
            if (cameraCapture != null) {
                if (flashOn) {
                    cameraCapture.enableTorch();
                } else {
                    cameraCapture.disableTorch();
                }
                isAudioMuted = flashOn;
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            if (flashOn) {
                                listener.onCancel();
                            } else {
                                listener.onUndo();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onUndo();
                    }
                }
            });
        }
    }

    // ==================== 美颜控制 ====================

    /**
     * 应用美颜参数
     */
    private void applyBeautyParams() {
        // Reads the saved levels from PushSettings and sends them back through the setters, which
        // write a setting only when it differs, so the engine is restored without rewriting
        // settings. The overall intensity is always set to 50.
        if (!isPreviewing) return;

        setBeautyWhiteLevel(PushSettings.getInstance().getBeautyWhiteLevel());
        setBeautySoftenLevel(PushSettings.getInstance().getBeautySoftenLevel());
        setCheekThinningLevel(PushSettings.getInstance().getBeautyThinningLevel());
        setEyeEnlargingLevel(PushSettings.getInstance().getBeautyEyeLevel());
        setBeautyIntensity(50);
    }

    /**
     * 设置美颜级别
     *
     * @param level 美颜级别 0~100
     */
    public void setBeautyIntensity(int level) {
        // Sends a level from 0 to 100 unscaled to engine.setPosition with key 14 and requires API
        // level above 0x13. Unlike the other setters, it does not require camera 1, saves nothing
        // and posts no callback.
        if (Build.VERSION.SDK_INT > 0x00000013 &&engine != null && level >= 0 && level <= 100) {
            engine.setPosition(level, 14);
        }
    }

    /**
     * 设置美白级别
     *
     * @param level 美白级别 0~100
     */
    public void setBeautyWhiteLevel(final int level) {
        DebugLog.info(logTag, "setBeautyWhiteLv **** mEngine = "+ engine
                + " ** lv = "+level);
        // Applies only on camera 1, above API level 0x13, with an engine present and a level from
        // 0 to 100; anything else returns without a callback.
        if (engineType != 1 ||Build.VERSION.SDK_INT <= 0x00000013 || engine == null ||
                level < 0 || level > 100) {
            return;
        }

        // Scales to 70 percent with truncation: level 50 gives 35 and 100 gives 70.
        int currentLv = (int)(level * 70 / 100f);
        DebugLog.info(logTag, "BeautyWhite lv = "+currentLv);
        engine.setPosition(currentLv, 8);
        // The saved setting keeps the unscaled level, so applyBeautyParams feeds the same value
        // back through this scaling.
        if (PushSettings.getInstance().getBeautyWhiteLevel() != level) {
            PushSettings.getInstance().setBeautyWhiteLevel(level);
        }
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTimeChanged(level);
                }
            }
        });
    }

    /**
     * 设置磨皮级别
     *
     * @param level 磨皮级别 0~100
     */
    public void setBeautySoftenLevel(final int level) {
        DebugLog.info(logTag, "setBeautySoftenLv **** mEngine = "+engine
                +" ** lv = "+level);
        if (engineType != 1 ||Build.VERSION.SDK_INT <= 0x00000013 || engine == null ||
                level < 0 || level > 100) {
            return;
        }

        // Scales to 80 percent: 50 gives 40, while levels 0 and 1 both give 0, which the next line
        // sends as 1.
        int currentLv = (int)(level * 80 / 100f);
        DebugLog.info(logTag, "BeautySoften lv = "+currentLv);
        engine.setPosition(currentLv == 0?1:currentLv, 7);
        if (PushSettings.getInstance().getBeautySoftenLevel() != level) {
            PushSettings.getInstance().setBeautySoftenLevel(level);
        }
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFilterChanged(level);
                }
            }
        });
    }

    /**
     * 设置瘦脸级别
     *
     * @param level 瘦脸级别 0~100
     */
    public void setCheekThinningLevel(final int level) {
        DebugLog.info(logTag, "setBeautyCheekThinningLv **** mEngine = "+engine+ " ** lv = "+level);
        if (engineType != 1 ||Build.VERSION.SDK_INT <= 0x00000013|| engine == null ||
                level < 0 || level > 100) {
            return;
        }

        // Unlike the white, soften and ruddy setters, the level is sent unscaled.
        engine.setPosition(level, 9);
        if (PushSettings.getInstance().getBeautyThinningLevel() != level) {
            PushSettings.getInstance().setBeautyThinningLevel(level);
        }
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBeautyChanged(level);
                }
            }
        });
    }

    /**
     * 设置大眼级别
     *
     * @param level 大眼级别 0~100
     */
    public void setEyeEnlargingLevel(final int level) {
        DebugLog.info(logTag, "setBeautyEyeEnlargingLv **** mEngine = "+engine
                +" ** lv = "+level);
        if (engineType != 1 ||Build.VERSION.SDK_INT <= 0x00000013 || engine == null ||
                level < 0 || level > 100) {
            return;
        }

        engine.setPosition(level, 10);
        if (PushSettings.getInstance().getBeautyEyeLevel() != level) {
            PushSettings.getInstance().setBeautyEyeLevel(level);
        }
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVolumeChanged(level);
                }
            }
        });
    }

    /**
     * 设置红润级别
     *
     * @param level 红润级别 0~100
     */
    public void setRuddyLevel(final int level) {
        DebugLog.info(logTag, "setBeautyRuddyLv **** mEngine = "+engine
                + " ** lv = "+level);
        if (engineType != 1 ||Build.VERSION.SDK_INT <= 0x00000013|| engine == null ||
                level < 0 || level > 100) {
            return;
        }

        // Scales to 75 percent with truncation: 50 gives 37 (from 37.5) and 100 gives 75.
        int currentLv = (int)(level * 75 / 100f);
        DebugLog.info(logTag, "BeautyRuddy lv = "+ currentLv);
        engine.setPosition(currentLv, 13);
        if (PushSettings.getInstance().getBeautyRuddyLevel() != level) {
            PushSettings.getInstance().setBeautyRuddyLevel(level);
        }
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSelectedChanged(level);
                }
            }
        });
    }

    /**
     * 获取贴纸素材路径
     */
    public String getBeautyFaceStickPath() {
        return beautyFaceStickPath;
    }

    /**
     * 设置贴纸素材
     *
     * @param path 素材路径
     */
    public void setBeautyFaceStick(String path) {
        // At or below API level 0x13 the path is not stored at all. Otherwise it is kept for
        // switchCamera and applied at once.
        DebugLog.info(logTag, "setBeautyFaceStick **** path = " + path);
        if(Build.VERSION.SDK_INT <= 0x00000013){
            return;
        }
        this.beautyFaceStickPath = path;
        this.applyBeautyFaceStick(path);
    }

    /**
     * 应用贴纸素材；非摄像头1、路径为空或文件不存在时清空贴纸
     */
    private synchronized void applyBeautyFaceStick(String url) {
        // This method synchronizes on the controller instance, separately from engineLock.
        if (Build.VERSION.SDK_INT > 0x00000013 && engine != null) {
            if (engineType != 1 || TextUtils.isEmpty(url) || !CommonUtil.fileExists(url)) {
                engine.setFilter("");
            } else {
                DebugLog.info(logTag, "setStick **** path = " + url);
                engine.setFilter(url);
            }
        }
    }

    // ==================== 资源释放 ====================

    /**
     * 释放所有资源
     */
    public void release() {
        // 清理回调
        if (context != null) {
            // Callbacks are cut off first. With listener and mainHandler null, postToMainThread
            // drops anything the remaining steps post, and main-thread messages already pending
            // are removed.
            context = null;
        }
        if (listener != null) {
            listener = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;

        // Recording and the preview are stopped before releaseEngine, because both return early
        // once engine is null. The surface callback is then detached and the queue shut down from
        // inside its own last task.
        taskQueue.enqueue(new SerialTaskQueue.QueueTask() {
            @Override
            public void execute() {
                onStopRecord();
                stopPreview();
                releaseEngine();
                glSurfaceView = null;
                if (surfaceHolder != null) {
                    surfaceHolder.removeCallback(surfaceCallback);
                }
                if (taskQueue != null) {
                    taskQueue.shutdown();
                    taskQueue = null;
                }
            }
        });

    }

    /**
     * Listeners are cleared before stopEngine and release. Setting engine to null makes most later
     * engine-dependent methods return early.
     */
    private void releaseEngine() {
        if (engine != null) {
            engine.setListeners(null, null, null);
            engine.stopEngine();
            engine.release();
            engine = null;
        }
    }

    /**
     * mainHandler is copied to a local, so a release that nulls the field cannot cause a null
     * dereference between the check and the post. After release, posts are dropped.
     */
    private void postToMainThread(Runnable r) {
        Handler handler = mainHandler;
        if (handler != null) {
            handler.post(r);
        }
    }

    /**
     * Tracks whether the holder registered in setupSurface has a live surface; events for any
     * other holder are ignored.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            DebugLog.info(logTag, "ShortVideoLive  surfaceCreated");
            if (holder == surfaceHolder) {
                isSurfaceReady = true;
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            DebugLog.info(logTag, "ShortVideoLive  surfaceChanged  width : " + width +" height : " + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (holder == surfaceHolder) {
                isSurfaceReady = false;
            }
        }
    };

    /**
     * Encoder callback registered in initEffects. For the one handled type, the engine's preview
     * bitmap goes directly to listener.onThumbnailReady on the thread that delivered the event;
     * other types are ignored.
     */
    @Override
    public void onEvent( int type,  Object info,  Object extras) {
        switch (type) {
            case 268435471:
                DebugLog.info(logTag, "onPushMessage *** KKPUSH_MSG_CAPTURE_SCREEN");
                // 接收截屏信息
                if (listener != null) {
                    listener.onThumbnailReady(engine.getPreviewBitmap());
                }
                break;
            default:

                break;
        }
    }
}

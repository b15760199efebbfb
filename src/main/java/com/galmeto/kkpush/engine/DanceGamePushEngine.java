/*
 * Drives a live push session that draws the camera preview, beauty filters and stickers into a GL
 * surface view, runs a cocos2d-x dance game on that surface, and lays out video regions for the
 * Agora compositing layout. The constructor registers a surface callback. The first surfaceChanged
 * records the size, posts game init 100 ms later on the main thread, and replays any
 * beginDanceGame call that arrived too early. Every cocos2d-x call is queued to the GL thread with
 * queueEvent, so init, begin, end and destroy run there in call order. Beauty setters scale a
 * 0..100 level, save it to PushSettings and report it to pushListener, and setZoomLevel replays
 * the saved levels once preview starts. A gift sticker overrides the beauty sticker for 10 seconds
 * through handler message 1, and the regions list is turned into a compositing layout only in room
 * owner mode.
 */
package com.galmeto.kkpush.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.arcsoft.livebroadcast.ArcSpotlightFaceInfo;
import com.galmeto.engine.kklivepush.KKLiveEngine;
import com.galmeto.engine.kklivepush.KKLiveEngine_Ex;
import com.galmeto.engine.kklivepush.KKPushConfig;
import com.galmeto.engine.live.BeautyFlag;
import com.galmeto.engine.push2.CameraCapture2;
import com.galmeto.engine.render.KKImageRenderer;
import com.galmeto.engine.render.KkGLSurfaceView;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.kkpush.manager.FaceUploader;
import com.galmeto.kkpush.manager.PushResolution;
import com.galmeto.kkpush.room.BaseKKPushRoom;

import io.agora.rtc.video.VideoCompositingLayout;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.GiftPlayCenter;

/**
 * 支持美颜效果 、美颜贴纸、 舞蹈游戏、礼物动画
 */
public class DanceGamePushEngine extends BasePushEngine {

    private static final String LOG_TAG = DanceGamePushEngine.class.getSimpleName() + "kpe";

    ////////////////////////////////////// 内部参数 /////////////////////////////////////////
    private int profileType = RoomConstants.RoomFlags.DEFAULT_FLAG;// 配置 主播编码
    /**
     * Camera in use. setStickPath shows a sticker only while this is the front camera, and
     * isPreviewReady reports whether it is. setZoomLevel and onSwitchCamera update it.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * True once setZoomLevel has started preview and false after onPauseCamera. It gates
     * startPush2, applyBeautyLevels, the flash, focus and, through isSwitchable, the face bitmap
     * provider.
     */
    private boolean previewing = false;
    /**
     * Written only by setFlash. It is read in createConfig only when the application is not
     * loaded, where it switches the video profile from -1 to 10.
     */
    private boolean lowLatencyMode;
    /**
     * Returned by isRecording. setOrientation and setResolution with force 1 keep it in step with
     * the engine mute calls.
     */
    private boolean localAudioMuted = false; // 本地音频 是否静音
    private boolean remoteAudioMuted = false; // 对方音频 是否静音
    /**
     * Sticker chosen from the beauty panel. It is kept so it can be restored after a gift sticker
     * expires or after the camera is switched back to the front.
     */
    private String beautyStickPath = null;
    /**
     * Gift sticker. While it is non-null it takes priority over beautyStickPath, and resetStick
     * clears it 10 seconds after onStickerChanged set it.
     */
    private String followGiftStickPath = null;

    //-----------------------------渲染相关-----------------------------
    private KkGLSurfaceView glSurfaceView = null;
    /**
     * Stays zero until the first surfaceChanged. A zero size makes initDanceGame do nothing and
     * makes beginDanceGame wait in pendingStartDance.
     */
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    /**
     * Set on the GL thread only after nativeInit and initManager have run. loadNativeLibrary
     * clears it before it queues destroyGame.
     */
    private boolean danceGameInited = false;
    /**
     * Set on the GL thread once beginGame has been issued. endDanceGame clears it on the calling
     * thread before it queues endGame.
     */
    private boolean danceGameRunning = false;
    /**
     * Main-looper handler. What 1 is the timed gift sticker reset; the handler also carries the
     * delayed game init and the remote render posts. destroy and releaseEngine3 remove all of
     * these with removeCallbacksAndMessages(null).
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    resetStick();
                    break;
            }
        }
    };
    /**
     * Video regions fed to updateCompositingLayout, added or updated by createRegion. It is only
     * filled in room owner mode and is cleared by stopPush2 and releaseEngine3.
     */
    private ArrayList<Region> regions = new ArrayList<Region>();

    ////////////////////////////////////// 子类扩展参数 /////////////////////////////////////////
    private KKImageRenderer.OnGetMixTextureListener mixTextureListener;
    /**
     * A beginDanceGame call that came before the surface size was known. The first surfaceChanged
     * runs it once and then clears it; a newer early call replaces an older one.
     */
    private DelayedTask pendingStartDance;
    /**
     * Game init posted 100 ms after the surface size arrives. initDanceGame(false) removes it and
     * runs the init directly instead.
     */
    private Runnable delayedGameInit;
    /**
     * Room state queried for face dance, PK, dance and mic push. While it is null, every mode
     * check here falls to its default branch, and the dance game is never initialised.
     */
    private BaseKKPushRoom.PushState kkPushRoomListener;
    private FaceUploader.BitmapProvider faceDataProvider;

    ////////////////////////////////////// 回调 /////////////////////////////////////////
    protected PushEngineControl pushListener;

    /**
     * Registering the callback is what starts the dance game, because surfaceChanged calls
     * initDanceGame. Nothing in the constructor inits the game directly.
     */
    public DanceGamePushEngine(Context context, final long uid, boolean isRoomOwnerMode, KkGLSurfaceView kkGLSurfaceView, final int profileType, PushEngineControl pushListener) {
        super(context, uid, isRoomOwnerMode, pushListener);
        this.glSurfaceView = kkGLSurfaceView;
        this.profileType = profileType;
        setupSurfaceView();
        this.pushListener = pushListener;
        init();
        if (glSurfaceView != null) {
            glSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                }

                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
                                           int width, int height) {
                    DebugLog.info(LOG_TAG, "surfaceChanged ** holder = " + surfaceHolder + " ** format = " + format + " ** width = " + width
                            + " ** height = " + height);
                    // Only the first size is kept. For example, 1080x1920 followed by 1080x1000
                    // leaves the game viewport at 1080x1920, because the second call sees nonzero
                    // fields.
                    if (surfaceWidth == 0 || surfaceHeight == 0) {
                        surfaceWidth = width;
                        surfaceHeight = height;
                        // This does nothing unless the room listener is already set and reports
                        // face dance push. In that case the init runs 100 ms later.
                        initDanceGame(true);
                        // The replayed call now passes the size check and calls
                        // initDanceGame(false). That cancels the 100 ms post and queues the init
                        // at once, ahead of beginGame.
                        if (pendingStartDance != null) {
                            pendingStartDance.run();
                            pendingStartDance = null;
                        }
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                }
            });
        }
    }

    //////////////////////////////////////////////////// 渲染游戏 ////////////////////////////////////////////////////
    private void initDanceGame(boolean isfromSurfaceChange) {
        DebugLog.info(LOG_TAG, "initDanceGame ** mIsDanceGameInited = " + danceGameInited + " ** kkPushRoomListener = " + kkPushRoomListener
                + " ** mSurfaceV = " + glSurfaceView + " ** mSurfaceW = " + surfaceWidth + " ** mSurfaceH = " + surfaceHeight + " ** isfromSurfaceChange = " + isfromSurfaceChange);
        // All six conditions must hold. If the room listener is set after the size arrives, init
        // waits until a later beginDanceGame calls this again.
        if (!danceGameInited
                && kkPushRoomListener != null
                && kkPushRoomListener.isFaceDancePush()
                && glSurfaceView != null
                && surfaceWidth != 0
                && surfaceHeight != 0) {
            DebugLog.info(LOG_TAG, "initDanceGame 2");
            // From surfaceChanged, the init is delayed on the main thread. From beginDanceGame, it
            // runs now so that its GL event is queued before the beginGame event.
            if (isfromSurfaceChange) {
                delayedGameInit = new Runnable() {
                    @Override
                    public void run() {
                        initGameEngine();
                    }
                };
                mainHandler.postDelayed(delayedGameInit, 100);
            } else {
                mainHandler.removeCallbacks(delayedGameInit);
                initGameEngine();
            }
        }
    }

    private void initGameEngine() {
        DebugLog.info(LOG_TAG, "initGameEngine *** mSurfaceV = " + glSurfaceView + " *** mSurfaceW = " + surfaceWidth + " *** mSurfaceH = " + surfaceHeight);
        // The size is checked again because this can run from the delayed post.
        if (glSurfaceView != null && surfaceWidth != 0 && surfaceHeight != 0) {
            // Native game calls must run on the GL thread, so danceGameInited becomes true only
            // after the queued event has run.
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    DebugLog.info(LOG_TAG, "rvn queueEvent" + Thread.currentThread().getId());
                    Cocos2dxRenderer.nativeInit(surfaceWidth, surfaceHeight);
                    // The gift manager gets the face dance view model and an int array of 0, 0 and
                    // the surface width and height.
                    GiftPlayCenter.initManager(GiftPlayCenter.ViewModel.FACE_DANCE.ordinal(), new int[]{0, 0, surfaceWidth, surfaceHeight});
                    danceGameInited = true;
                }
            });
        }
    }


    /**
     * 开始跳热舞活动动画，游戏
     *
     * @param folderPath
     * @param musicFolderPath
     * @param faceDanceListener
     * @param ratio
     */
    public void beginDanceGame(final String folderPath, final String musicFolderPath, final GiftPlayCenter.FaceDanceListener faceDanceListener, final float ratio) {
        DebugLog.info(LOG_TAG, "beginDanceGame folderPath = " + folderPath + " ** musicFolderPath = " + musicFolderPath + " ** faceDanceListener = " + faceDanceListener
                + " *8 mIsDanceGameInited = " + danceGameInited + " ** mIsDanceGameRuning = " + danceGameRunning + " ** mSurfaceV = " + glSurfaceView + " ** ratio = " + ratio);
        // The call is ignored without a GL surface or while a game is already marked running.
        if (glSurfaceView != null && !danceGameRunning) {
            if (!danceGameInited) {
                // With the size still unknown, the whole call, with its arguments, is stored and
                // replayed by surfaceChanged.
                if (surfaceWidth <= 0 || surfaceHeight <= 0) {
                    // 等待surface尺寸确定后再开始
                    pendingStartDance = new DelayedTask() {
                        @Override
                        public void run() {
                            beginDanceGame(folderPath, musicFolderPath, faceDanceListener, ratio);
                        }
                    };
                    return;
                } else {
                    initDanceGame(false);
                }
            }
            // Queued after any init event that initDanceGame(false) just added, so the GL thread
            // runs init before beginGame.
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    GiftPlayCenter.beginGame("facedance", folderPath, musicFolderPath, ratio, faceDanceListener);
                    danceGameRunning = true;
                }
            });
        }
    }


    /**
     * 结束游戏
     */
    public void endDanceGame(final boolean isGiftRunning) {
        DebugLog.info(LOG_TAG, "endDanceGame mIsDanceGameInited = " + danceGameInited + " ** mSurfaceV = " + glSurfaceView + " ** mIsDanceGameRuning = " + danceGameRunning);
        // The flag is cleared before the GL event is queued, so a following beginDanceGame can
        // queue a new game straight away.
        if (glSurfaceView != null && danceGameRunning) {
            danceGameRunning = false;
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // With isGiftRunning true, only the flag is cleared and GiftPlayCenter.endGame
                    // is skipped.
                    if (!isGiftRunning) {
                        GiftPlayCenter.endGame();
                    }
                }
            });
        }
    }


    /**
     * Tears down the dance game. If it was initialised, this clears the flag and queues
     * destroyGame on the GL thread, so the next beginDanceGame initialises it again. destroy calls
     * this method.
     */
    public void loadNativeLibrary() {
        DebugLog.info(LOG_TAG, "destoryDanceGame ** mIsDanceGameInited = " + danceGameInited + " ** mSurfaceV = " + glSurfaceView);
        if (glSurfaceView != null && danceGameInited) {// 清除主播上一次进入房间保留的游戏资源
            // 在游戏渲染线程中发起GL指令，防止游戏资源（画笔池）未被清除，同时调用GL指令
            danceGameInited = false;
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    GiftPlayCenter.destroyGame();// 清除跳热舞资源
                }
            });
        }
    }

//////////////////////////////////////////////////// 父类方法重写 ////////////////////////////////////////////////////


    public void setRoomListener(BaseKKPushRoom.PushState activity) {
        // Needed before surface sizing for face dance init. It is also read by the mix texture
        // callback, the face info updates, createConfig and updateCompositingLayout.
        kkPushRoomListener = activity;
    }


    /**
     * 可以在此处对SurfaceView进行自定义配置。
     */
    private void setupSurfaceView() {
        if (glSurfaceView != null) {
            // Keeps the screen on and leaves the surface below other windows and media overlays.
            glSurfaceView.setKeepScreenOn(true);
            glSurfaceView.setZOrderOnTop(false);
            glSurfaceView.setZOrderMediaOverlay(false);
        }
    }

    @Override
    public void setFilterLevel(int level) {
        // Stores the level as profile flags. hasProfileFlag tests them and passes the result to
        // every startPreview call.
        profileType = level;
    }

    public boolean hasProfileFlag() {
        return RoomConstants.RoomFlags.hasFlagOne(profileType);
    }

    // 引擎配置初始化动作
    public void prepareEngine(String faceU, String faceD) {
        // createEngine is called here only on the non-GL path (no surface, or API level KitKat or
        // lower), and only when both face strings are non-empty.
        init();
        if (!shouldCreateEngine()) {
            if (!TextUtils.isEmpty(faceU) && !TextUtils.isEmpty(faceD)) {
                mEngine.createEngine();
            }
        }
    }

    // 重写配置文件函数，加一层自己的Profile过滤
    @Override
    protected KKPushConfig createConfig() {
        // The config object is reused across calls, so any field that a branch below does not set
        // keeps its earlier value.
        if (mConfig == null) {
            mConfig = new KKPushConfig();
        }
        mConfig.setAppID(mAppId);
        // 设置频道模式
        mConfig.setClientRole(mClientRole);
        mConfig.setVideoProfile(-1);
        // 设置视频大小
        PushResolution pushResolution = PushSettings.getInstance().getResolution();// 获取当前配置对象
        // The _Agora size and rates always come from PushSettings. The plain size and rates below
        // depend on the mode.
        mConfig.setVideoWidth_Agora(pushResolution.getWidth());
        mConfig.setVideoHeight_Agora(pushResolution.getHeight());
        mConfig.setVideoBitRate_Agora(pushResolution.getBitrate());
        mConfig.setVideoFrameRate_Agora(pushResolution.getFps());
        if (kkPushRoomListener != null) {
            DebugLog.info(LOG_TAG, "createConfig ** kkPushRoomListener.isPKMode() = " + kkPushRoomListener.isPkPush() + " ** kkPushRoomListener.isDancePKMode() = " + kkPushRoomListener.isDanceMode());
        }
        // When the application is loaded, PK push wins over dance mode: 800x600 against 720x640,
        // both with a bit rate of 800 * 1000 at 15 fps. Any other mode uses the PushSettings
        // values.
        if (KKCommonApplication.getInstance().isLoaded()) {
            // 如果是PK模式
            if (kkPushRoomListener != null && kkPushRoomListener.isPkPush()) {
                mConfig.setVideoHeight(600);
                mConfig.setVideoWidth(800);
                mConfig.setVideoBitRate(800 * 1000);
                mConfig.setVideoFrameRate(15);
            } else if (kkPushRoomListener != null && kkPushRoomListener.isDanceMode()) { // 如果是舞蹈PK模式
                mConfig.setVideoHeight(640);
                mConfig.setVideoWidth(720);
                mConfig.setVideoBitRate(800 * 1000);
                mConfig.setVideoFrameRate(15);
            } else {
                DebugLog.debug("lmt", "cdn push h=" + pushResolution.getHeight() + ",w=" + pushResolution.getWidth()
                        + ",bit rate=" + pushResolution.getBitrate());
                mConfig.setVideoHeight(pushResolution.getHeight());
                mConfig.setVideoWidth(pushResolution.getWidth());
                mConfig.setVideoBitRate(pushResolution.getBitrate());
                mConfig.setVideoFrameRate(pushResolution.getFps());
            }
        } else {
            // When the application is not loaded, only the profile can change, to 10 when low
            // latency mode is on.
            if (lowLatencyMode) {
                mConfig.setVideoProfile(10);

            }
        }
        // The uid is narrowed to int, so a long uid above Integer.MAX_VALUE wraps around.
        mConfig.setUid((int) mUid);
        mConfig.setChannelName(mChannelId);
        mConfig.setChannelKey(mChannelKey);
        mConfig.setPermissionKey("");
        mConfig.setWapWidthAndHeight(true);
        return mConfig;
    }

    @Override
    protected KKLiveEngine newEngine() {
        // On the GL path the engine renders into glSurfaceView with the last flag true. Otherwise
        // it gets null, and preview goes through a SurfaceView from createRenderView.
        return new KKLiveEngine_Ex(shouldCreateEngine() ? glSurfaceView : null, mContext,
                KKLiveEngine_Ex.Engine_Type.agoraengine.ordinal(), BeautyFlag.ARCSOFT_ENGINE040117, shouldCreateEngine());
    }

    @Override
    protected boolean shouldCreateEngine() {
        // True on API levels above KitKat with a GL surface. It turns false once releaseEngine3
        // nulls glSurfaceView, and that disables every beauty and sticker setter.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && glSurfaceView != null;
    }

    @Override
    public int getCameraState() {
        // Always records and returns the front camera, so onResumeCamera always restarts preview
        // on the front camera.
        PushSettings.getInstance().setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }


    @Override
    public void onPushPause() {
        // Shows the surface and restarts preview. While pushing, it reports unmuted to the
        // listener and passes false to enterBackGroud. onPushResume does the reverse, in the
        // opposite order.
        if (mEngine == null || !mIsEngineInited || glSurfaceView == null) return;
        glSurfaceView.setVisibility(View.VISIBLE);
        onResumeCamera();
        if (mIsPushing) {
            if (pushListener != null)
                pushListener.setMutedState(false);
            mEngine.enterBackGroud(false);
        }
    }

    @Override
    public void onPushResume() {
        // While pushing, this reports muted and passes true to enterBackGroud before it stops the
        // camera and hides the surface.
        if (mEngine == null || !mIsEngineInited || glSurfaceView == null) return;
        if (mIsPushing) {
            if (pushListener != null)
                pushListener.setMutedState(true);
            mEngine.enterBackGroud(true);
        }
        onPauseCamera();
        glSurfaceView.setVisibility(View.GONE);
    }

    @Override
    public boolean isSwitchable() {
        // Reports whether preview is on. The face bitmap provider and onViewReady use it as their
        // gate.
        return previewing;
    }

    @Override
    public void onResumeCamera() {
        setZoomLevel(getCameraState());
    }

    @Override
    public void onPauseCamera() {
        DebugLog.info(LOG_TAG, "stopPreview()  ****  ");
        if (mEngine != null) {
            // Face capture is stopped only when face upload is enabled, which matches the
            // startFaceCapture call in setZoomLevel.
            if (ConfigHolder.getInstance().getConfig().isFaceUploadEnabled()) {
                stopFaceCapture();
            }
            // The torch is turned off while previewing is still true; turnOffFlash does nothing
            // once the flag is false.
            turnOffFlash();
            mEngine.stopPreview();
            previewing = false;
        }
    }

    @Override
    public boolean isPreviewReady() {
        return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public void setZoomLevel(int cameraId) {
        DebugLog.info(LOG_TAG, "startPreview() **** ");
        // && binds tighter than ||, so this returns if preview is already on, or if there is no GL
        // path and the config is not ready.
        if (previewing || !shouldCreateEngine() && !mIsConfigReady) return;
        this.cameraId = cameraId; // 打开相机
        if (shouldCreateEngine()) {
            if (pushListener != null) {
                if (mIsRoomOwnerMode) {
                    // The room owner registers the GL view as local video; any other mode
                    // registers it as remote video for the same uid.
                    pushListener.setupLocalVideo(mUid, glSurfaceView);
                } else {
                    pushListener.setupRemoteVideo(mUid, glSurfaceView);
                }
            }
            // If startPreview fails, the listener is asked to stop the push. The code below still
            // sets previewing to true.
            if (!mEngine.startPreview(this.cameraId, glSurfaceView, 1, hasProfileFlag()) && pushListener != null)
                pushListener.stopPush();
        } else {
            SurfaceView surfaceV = createRenderView(mUid); //第一次预览调用
            DebugLog.info(LOG_TAG, "startPreview()2 **** surfaceV = " + surfaceV);
            // Before engine init there is no render view, so previewing stays false and a later
            // call tries again.
            if (surfaceV == null) return;
            if (!mEngine.startPreview(this.cameraId, surfaceV, 1, hasProfileFlag()) && pushListener != null)
                pushListener.stopPush();
        }
        previewing = true;
        // Runs after previewing is set, because applyBeautyLevels checks that flag.
        applyBeautyLevels();
        if (ConfigHolder.getInstance().getConfig().isFaceUploadEnabled()) {
            // Starts face capture with 1800 and the cached bitmap provider, only when face upload
            // is enabled.
            startFaceCapture(1800, getFaceDataProvider());
        }
    }


    public void setPreviewView(SurfaceView surfaceV) {
        // Points an already running preview at another view and keeps the current cameraId.
        if (!previewing || surfaceV == null) return;
        if (!mEngine.startPreview(cameraId, surfaceV, 1, hasProfileFlag()) && pushListener != null)
            pushListener.stopPush();
    }


    /**
     * 把缓存的美颜等级提交给agora
     */
    private void applyBeautyLevels() {
        if (previewing) {
            // Each saved level goes back to the setter that stores it: white to setExposure,
            // soften to setWhiteness, thinning to setBrightness, eye to setRedness and ruddy to
            // setSmoothness.
            setExposure(PushSettings.getInstance().getBeautyWhiteLevel()); // 恢复
            setWhiteness(PushSettings.getInstance().getBeautySoftenLevel()); // 恢复
            setBrightness(PushSettings.getInstance().getBeautyThinningLevel());
            setRedness(PushSettings.getInstance().getBeautyEyeLevel());
            setSmoothness(PushSettings.getInstance().getBeautyRuddyLevel());
        }
    }

    /**
     * 创建并显示本地单画面预览视图SurfaceView
     */
    private SurfaceView createRenderView(long userId) {
        DebugLog.info(LOG_TAG, "createRenderView() 1 **** mIsEngineInited = " + mIsEngineInited);
        SurfaceView surfaceV = null;
        // Returns null until the engine is inited.
        if (mIsEngineInited) {
            surfaceV = mEngine.createRenderView(mContext);
            DebugLog.info(LOG_TAG, "createRenderView() 2 **** surfaceV = " + surfaceV);
            // Without a listener, the view is created but never attached.
            if (pushListener == null) return surfaceV;
            // Only the owner's own uid on the non-GL path gets the screen settings and local
            // setup. Every other uid goes to setupRemoteVideo.
            if (userId == mUid && mIsRoomOwnerMode && !shouldCreateEngine()) {
                surfaceV.setKeepScreenOn(true);
                surfaceV.setZOrderOnTop(false);
                surfaceV.setZOrderMediaOverlay(false);
                pushListener.setupLocalVideo(userId, surfaceV);// 只有主播自己才显示本地视频
            } else {
                pushListener.setupRemoteVideo(userId, surfaceV);
            }
        }
        return surfaceV;
    }

    @Override
    public void startPush2(String rtmp) { // 调用Agora开始推流
        DebugLog.info(LOG_TAG, "startPush()   *** mIsPreviewing = " + previewing);
        // Pushing requires an active preview; otherwise the base push is never started.
        if (!previewing) return;
        super.startPush2(rtmp);
    }

    @Override
    protected KKImageRenderer.OnGetMixTextureListener getMixTextureListener() {
        // The listener is created once. It reads the room state on each callback, so it follows
        // mode changes.
        if (mixTextureListener != null) {
            return mixTextureListener;
        } else {
            return mixTextureListener = new KKImageRenderer.OnGetMixTextureListener() {
                @Override
                public int onGetMixTextureCallBack() {
                    // Returns 0 outside face dance push; otherwise it returns the texture id that
                    // GiftPlayCenter reports.
                    return kkPushRoomListener != null && kkPushRoomListener.isFaceDancePush() ? GiftPlayCenter.getMixTextureId() : 0;
                }
            };
        }
    }

    @Override
    public void onPreviewMessage(int type, Object camera, Object byteData) {
        switch (type) {
            // For this type the second argument carries an ArcSpotlightFaceInfo, which goes to the
            // game only in face dance push. Other types are ignored.
            case 268435457:
                // 更新表情识别
                if (kkPushRoomListener != null && kkPushRoomListener.isFaceDancePush()) {
                    GiftPlayCenter.updateFaceInfo((ArcSpotlightFaceInfo) camera);
                }
        }
    }

    @Override
    public void stopPush2() { // 停止推流
        super.stopPush2();
        // Layout regions are dropped once the push stops, so the next session starts with none.
        if (regions != null && regions.size() != 0) {
            regions.clear();
        }
    }

    @Override
    public void setOrientation(int mOrientation) { // 禁音
        // 0 mutes and 1 unmutes the local stream with arguments 1 and 2; other values change
        // nothing. mEngine must be non-null here, because there is no check.
        if (mOrientation == 0) {
            localAudioMuted = true;
            mEngine.mutedLocalStream(1, 2, true);
        } else if (mOrientation == 1) {
            localAudioMuted = false;
            mEngine.mutedLocalStream(1, 2, false);
        }
    }

    @Override
    public void setResolution(int force, int type, boolean mute) {
        if (mEngine == null) return;
        // Force 0 records the remote flag and force 1 the local flag. Every force value is still
        // passed to mutedLocalStream.
        if (force == 0) { // 远程音频
            remoteAudioMuted = mute;
        } else if (force == 1) { // 本地音频
            localAudioMuted = mute;
        }
        mEngine.mutedLocalStream(force, type, mute);
    }

    @Override
    public void setMirror(int uid, boolean force, int type, boolean mute) { // MUTE远程
        if (mEngine == null) return;
        mEngine.mutedRemoteStream(uid, force, type, mute); // 设置静音
    }

    @Override
    public boolean isRecording() {
        // Returns the local audio mute flag.
        return localAudioMuted;
    }

    @Override
    public void onSwitchCamera() {
        if (!mIsEngineInited || !previewing) return; // 防止引擎未创建
        // switchCamera returns the new camera id, which the sticker check below depends on.
        cameraId = mEngine.switchCamera();
        // The sticker is applied again because setStickPath clears it away from the front camera.
        // The gift sticker takes priority, and switching back to the front camera brings it back.
        if (followGiftStickPath != null) {
            setStickPath(followGiftStickPath);
        } else if (beautyStickPath != null) {
            setStickPath(beautyStickPath);
        }
        PushSettings.getInstance().setCameraId(cameraId);
        if (pushListener == null) return;
        // The front camera calls onFlip; any other camera calls startRecording.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            pushListener.onFlip();
        } else {
            pushListener.startRecording();
        }
    }

    private void turnOffFlash() {
        if (previewing && mIsRoomOwnerMode) setFlashLight(false);
    }


    @Override
    public void onStartPreview() {
        if (!mIsEngineInited || !previewing || !mIsRoomOwnerMode) return;
        // mIsRoomReady holds the torch state here (see setFlashLight), so each call toggles the
        // torch.
        setFlashLight(!mIsRoomReady);
    }

    @Override
    public void onStopPreview() {
    }

    private void setFlashLight(boolean flashLight) {
        if (!mIsEngineInited || !previewing) return;
        // Skipped when the torch is already in the requested state. The state changes only after
        // the capture object is found and the torch call returns.
        if (flashLight != mIsRoomReady) {
            try {
                CameraCapture2 engine1 = mEngine.getCamCapture();
                if (engine1 != null) {
                    if (flashLight) {
                        engine1.enableTorch();
                    } else {
                        engine1.disableTorch();
                    }
                    this.mIsRoomReady = flashLight;// 状态变更
                    if (pushListener == null) return;
                    if (flashLight) {
                        pushListener.stopRecording();
                    } else {
                        pushListener.onResumeRecording();
                    }
                }
            } catch (Exception e) {
                // On any exception the listener gets onResumeRecording, the same as turning the
                // torch off, and mIsRoomReady is left unchanged.
                e.printStackTrace();
                if (pushListener != null) pushListener.onResumeRecording();
            }
        }
    }

    @Override
    public void setExposure(int lv) {
        DebugLog.info(LOG_TAG, "setBeautyWhiteLv **** mIsEngineInited = " + mIsEngineInited + " ** isSupportsBeauty() = " + shouldCreateEngine() + " ** lv = " + lv);
        // Ignored before engine init, without the GL path, or for levels outside 0..100.
        if (!mIsEngineInited || !shouldCreateEngine() || lv < 0 || lv > 100) return;
        // Scaled to 0..70 with truncation: lv 50 gives (int)(3500 / 100f) = 35, lv 100 gives 70
        // and lv 1 gives 0.
        int tempLv = (int) (70 * lv / 100f); // 程序内最大为亮度0.7
        DebugLog.info(LOG_TAG, "BeautyWhite lv = " + tempLv);
        mEngine.setBeautyPara(tempLv, 8);
        // 保存美颜等级到配置文件中
        if (PushSettings.getInstance().getBeautyWhiteLevel() != lv) {
            PushSettings.getInstance().setBeautyWhiteLevel(lv);
        }
        // 设置美颜上传数据
        if (pushListener == null) return;
        // The listener gets the raw 0..100 level, not the scaled value.
        pushListener.setBeautyMode(lv);
    }

    @Override
    public void setWhiteness(int lv) {
        DebugLog.info(LOG_TAG, "setBeautySoftenLv **** mIsEngineInited = " + mIsEngineInited + " ** isSupportsBeauty() = " + shouldCreateEngine() + " ** lv = " + lv);
        if (!mIsEngineInited || !shouldCreateEngine() || lv < 0 || lv > 100) return;
        // Scaled to 0..80. For example, lv 50 gives 40, while lv 1 gives 0.8, which truncates to 0
        // and is then sent as 1.
        int tempLv = (int) (80 * lv / 100f);// 程序内最大为80
        DebugLog.info(LOG_TAG, "BeautySoften lv = " + tempLv);
        // 最低传1
        mEngine.setBeautyPara(tempLv == 0 ? 1 : tempLv, 7);
        if (PushSettings.getInstance().getBeautySoftenLevel() != lv) {
            PushSettings.getInstance().setBeautySoftenLevel(lv);
        }
        if (pushListener == null) return;
        // Reports the raw level through setVolume on the listener.
        pushListener.setVolume(lv);
    }

    @Override
    public void setSmoothness(int lv) {
        DebugLog.info(LOG_TAG, "setBeautyRuddyLv **** mIsEngineInited = " + mIsEngineInited + " ** isSupportsBeauty() = " + shouldCreateEngine() + " ** lv = " + lv);
        if (!mIsEngineInited || !shouldCreateEngine() || lv < 0 || lv > 100) return;
        // Scaled to 0..75: lv 100 gives 75 and lv 10 gives 7.5, truncated to 7.
        int tempLv = (int) (75 * lv / 100f);// 程序内最大为75
        DebugLog.info(LOG_TAG, "BeautyRuddy lv = " + tempLv);
        mEngine.setBeautyPara(tempLv, 13);
        if (PushSettings.getInstance().getBeautyRuddyLevel() != lv) {
            PushSettings.getInstance().setBeautyRuddyLevel(lv);
        }
        if (pushListener == null) return;
        // Reports the raw level through setBitrate on the listener.
        pushListener.setBitrate(lv);
    }

    @Override
    public void setBrightness(int lv) {
        DebugLog.info(LOG_TAG, "setBeautyCheekThinningLv **** mIsEngineInited = " + mIsEngineInited + " ** isSupportsBeauty() = " + shouldCreateEngine() + " ** lv = " + lv);
        if (!mIsEngineInited || !shouldCreateEngine() || lv < 0 || lv > 100) return;
        // Passed on unscaled, 0..100.
        int tempLv = lv;
        mEngine.setBeautyPara(tempLv, 9);
        if (PushSettings.getInstance().getBeautyThinningLevel() != lv) {
            PushSettings.getInstance().setBeautyThinningLevel(lv);
        }
        if (pushListener == null) return;
        // Reports the raw level through setZoom on the listener.
        pushListener.setZoom(lv);
    }

    @Override
    public void setRedness(int lv) {
        DebugLog.info(LOG_TAG, "setBeautyEyeEnlargingLv **** mIsEngineInited = " + mIsEngineInited + " ** isSupportsBeauty() = " + shouldCreateEngine() + " ** lv = " + lv);
        if (!mIsEngineInited || !shouldCreateEngine() || lv < 0 || lv > 100) return;
        int tempLv = lv;
        // Passed on unscaled; the listener gets it through setFps.
        mEngine.setBeautyPara(tempLv, 10);
        if (PushSettings.getInstance().getBeautyEyeLevel() != lv) {
            PushSettings.getInstance().setBeautyEyeLevel(lv);
        }
        if (pushListener == null) return;
        pushListener.setFps(lv);
    }

    // The beauty panel's names for the levels above (each 0–100).
    public void setSkinWhiten(int lv) {
        // Stores the white level through setExposure.
        setExposure(lv);
    }

    public void setSkinSmooth(int lv) {
        // Stores the soften level through setWhiteness.
        setWhiteness(lv);
    }

    /** The panel's filter slider sets the ruddy level. */
    public void setFilter(int lv) {
        setSmoothness(lv);
    }

    public void setFaceSlim(int lv) {
        // Stores the thinning level through setBrightness.
        setBrightness(lv);
    }

    public void setEyeEnlarge(int lv) {
        // Stores the eye level through setRedness.
        setRedness(lv);
    }

    /** The beauty sticker (animation) at path; null removes it. */
    public void setAnimationPath(String path) {
        onFilterChanged(path);
    }

    /** Gain of the own microphone (mixer input 0). */
    public void setVolume(int volume) {
        if (mEngine != null) mEngine.setVolume(0, volume);
    }

    @Override
    public void onFilterChanged(final String filterPath) {
        DebugLog.info(LOG_TAG, "setBeautyFaceStick **** mIsEngineInited = " + mIsEngineInited + " ** isSupportsBeauty() = " + shouldCreateEngine() + " ** path = " + filterPath);
        // While a gift sticker is active, the path is only remembered. It appears once resetStick
        // clears the gift sticker.
        if (!mIsEngineInited || !shouldCreateEngine()) return;
        beautyStickPath = filterPath;
        if (followGiftStickPath == null) {
            setStickPath(filterPath);
        }
    }

    @Override
    public void onStickerChanged(String stickerPath) {
        DebugLog.info(LOG_TAG, "setFollowGiftStick **** mIsEngineInited = " + mIsEngineInited + " ** isSupportsBeauty() = " + shouldCreateEngine() + " ** path = " + stickerPath);
        if (!mIsEngineInited || !shouldCreateEngine()) return;
        // Cancels a pending reset, so a new gift sticker gets the full 10 seconds.
        mainHandler.removeMessages(1);

        followGiftStickPath = stickerPath;
        // A null or empty path hides the sticker at once, and no reset is scheduled for it.
        setStickPath(followGiftStickPath);
        if (!TextUtils.isEmpty(followGiftStickPath)) {
            // After 10 * 1000 ms, message 1 runs resetStick on the main thread.
            mainHandler.sendEmptyMessageDelayed(1, 10 * 1000);
        }
    }


    private void resetStick() {
        if (!mIsEngineInited || !shouldCreateEngine()) return;
        followGiftStickPath = null;
        // Falls back to the beauty sticker, or to null if there is none.
        if (beautyStickPath != null) {
            setStickPath(beautyStickPath);
        } else {
            setStickPath(null);
        }
    }

    private synchronized void setStickPath(String filterPath) {
        DebugLog.info(LOG_TAG, "setStick ** 1 ** mIsEngineInited = " + mIsEngineInited + " *** isSupportsBeauty() = " + shouldCreateEngine());
        if (!mIsEngineInited || !shouldCreateEngine()) return;
        // The sticker file is shown only on the front camera and only if it exists; any other case
        // passes an empty string instead.
        if (cameraId != Camera.CameraInfo.CAMERA_FACING_FRONT
                || TextUtils.isEmpty(filterPath)
                || !CommonUtil.fileExists(filterPath)) {
            mEngine.setStickPicNew("");
        } else {
            DebugLog.info(LOG_TAG, "setStick ** 2 ** path = " + filterPath);
            mEngine.setStickPicNew(filterPath);
        }
    }

    private void clearSticks() {
        if (!mIsEngineInited || !shouldCreateEngine()) return;
        followGiftStickPath = null;
        beautyStickPath = null;
        // Forgets both sticker paths so that neither onSwitchCamera nor resetStick can bring one
        // back.
        mEngine.setStickPicNew("");
    }

    ////////////////////////////////////// 其他操作 /////////////////////////////////////////
    @Override
    public boolean takeSnapshot(SurfaceView surfaceView, KKLiveEngine.BitmapReadyCallbacks bitmapCallback, int type, final int uid) {
        // Returns false when there is no engine.
        return mEngine == null ? false : mEngine.glCapture(surfaceView, bitmapCallback, type, uid);
    }

    @Override
    public void onFocusTouch(MotionEvent motion) {
        // Ignores a null event and any event before the engine is inited or while preview is off.
        if (motion == null || !mIsEngineInited || !previewing) return;
        mEngine.focusOnTouch(motion);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void destroy() {// 销毁相关信息
        DebugLog.info(LOG_TAG, "clear()  ****  ** ");
        // Ends a running game, then destroys game resources, so the GL thread runs endGame before
        // destroyGame. Pending handler work, stickers and preview are then cleared while mEngine
        // is still there for the base teardown.
        if (danceGameRunning) endDanceGame(false);
        loadNativeLibrary();
        mainHandler.removeCallbacksAndMessages(null);
        clearSticks();
        onPauseCamera();
        faceDataProvider = null;
        super.destroy();
    }

    @Override
    protected void releaseEngine3() { // 销毁Engine相关信息
        DebugLog.info(LOG_TAG, "releaseEngine()  ****  ** ");
        // Handler work is dropped before the GL view is nulled. After that, shouldCreateEngine
        // stays false.
        mainHandler.removeCallbacksAndMessages(null);
        if (glSurfaceView != null) {
            glSurfaceView = null;
        }
        if (regions != null && regions.size() != 0) regions.clear();
        super.releaseEngine3();
        // The listener is dropped only after the base release.
        if (pushListener != null) pushListener = null;
    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) { // 服务器回调画面后显示
        super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        DebugLog.info(LOG_TAG, "onFirstRemoteVideoDecoded()  ****  ** uid = " + uid + " ** width = " + width + " ** height = " + height + " ** elapsed = " + elapsed);
        // The region comes from the listener's getUserInfo. With no info and a null default,
        // nothing is added and the layout is not rebuilt.
        getAndSetRegion(uid, null);
        // The view is created and rendered on the main thread; the own uid is skipped.
        doRenderRemoteUi(uid);
    }

    @Override
    public void setColorAdjust(int uid, float x, float y, float width, float height) {
        DebugLog.info(LOG_TAG, "setRenderRegion ****** uid = " + uid);
        // Builds a region for the uid from the given position and size, stores or updates it, and
        // sends the layout right away.
        Region region = CommonUtil.createRegion(uid, x, y, width, height, 0);
        createRegion(region);
        updateCompositingLayout(); // 更新区域
    }


    private void getAndSetRegion(long uid, Region region) {
        DebugLog.info(LOG_TAG, "getAndSetRegion uid = " + uid + " defaultRegion = " + region);
        // Only the room owner composites regions, and negative uids are ignored.
        if (uid < 0 || !mIsRoomOwnerMode) return;
        Region temp = null;
        if (pushListener != null) temp = pushListener.getUserInfo(uid);
        DebugLog.info(LOG_TAG, "getAndSetRegion after  mPushVideoListener.onGetRegion  region = " + temp);
        // A region from the listener takes priority over the default that is passed in.
        if (temp != null) {
            createRegion(temp);
        } else {
            if (region == null) return;  // 继续之前的坐标
            createRegion(region);
        }
        updateCompositingLayout();
    }

    private void createRegion(Region region) {
        DebugLog.info(LOG_TAG, "createRegion region = " + region + " regions = " + regions + " mIsRoomOwnerMode = " + mIsRoomOwnerMode);
        if (region == null || regions == null) return;
        if (mIsRoomOwnerMode) {
            // Relies on Region.equals. When an equal region is present, the first entry with the
            // same uid gets the new position, size and sort index instead of a second entry.
            if (!regions.contains(region)) {
                regions.add(region);
            } else {
                boolean find = false;
                for (int i = 0; i < regions.size(); i++) {
                    if (regions.get(i).uid == region.uid) {
                        regions.get(i).x = region.x;
                        regions.get(i).y = region.y;
                        regions.get(i).width = region.width;
                        regions.get(i).height = region.height;
                        regions.get(i).sortIndex = region.sortIndex;
                        find = true;
                        break;
                    }
                }
                if (find) {
                    return;
                }
            }
        }
    }

    private void removeRegion(int uid) {
        if (regions != null && regions.size() != 0) {
            if (mIsRoomOwnerMode) {
                int position = -1;
                int previousPos = regions.size();
                for (int i = 0; i < previousPos - 1; i++) { // 查找当前removeRegionUid所在位置
                    if (regions.get(i).uid == uid) position = i;
                    // 连麦时把后面的uid依次前移
                    if (kkPushRoomListener != null && kkPushRoomListener.isMicPush() && position > 0) {
                        regions.get(i).uid = regions.get(i + 1).uid;
                    }
                }
                // In mic push, the last slot is removed, whichever uid left. In any other mode,
                // the entry at the position the loop found is removed, if one was found.
                if (kkPushRoomListener != null && kkPushRoomListener.isMicPush()) { // 连麦时删除最后一个slot
                    if (previousPos > 1) regions.remove(previousPos - 1);
                } else if (position >= 0) {
                    regions.remove(position);
                }
            }
        }
    }

    private void doRenderRemoteUi(final int uid) {
        DebugLog.info(LOG_TAG, "doRenderRemoteUi()  ****  ** uid = " + uid);
        // The own uid is never rendered as a remote view.
        if (uid == this.mUid) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SurfaceView surfaceV = createRenderView(uid);
                DebugLog.info(LOG_TAG, "doRenderRemoteUi() 22222 ****  ** uid = " + uid);
                mEngine.doRenderRemote(uid, surfaceV, 1);
            }
        });
    }

    private void updateCompositingLayout() {
        DebugLog.error(LOG_TAG, "createVideoCompositingLayout()  ****  setVideoCompositingLayout  ** mEngine = " + mEngine + " *** mIsRoomOwnerMode = " + mIsRoomOwnerMode + " *** regions.size() = " + regions.size());
        // Nothing is sent outside owner mode or with no regions, so the engine keeps its last
        // layout.
        if (mEngine == null || !mIsRoomOwnerMode || regions == null || regions.size() == 0) return;
        VideoCompositingLayout layout = new VideoCompositingLayout();
        if (kkPushRoomListener != null) {
            DebugLog.info(LOG_TAG, "createVideoCompositingLayout ** kkPushRoomListener.isPKMode() = " + kkPushRoomListener.isPkPush() + " ** kkPushRoomListener.isDancePKMode() = " + kkPushRoomListener.isDanceMode());
        }
        // Same mode order as createConfig: PK gives 800x600, dance gives 720x640, and any other
        // mode gives a fixed 540x960 canvas.
        if (kkPushRoomListener != null && kkPushRoomListener.isPkPush()) {
            layout.canvasWidth = 800;
            layout.canvasHeight = 600;
        } else if (kkPushRoomListener != null && kkPushRoomListener.isDanceMode()) {
            layout.canvasWidth = 720;
            layout.canvasHeight = 640;
        } else {
            layout.canvasWidth = 540;
            layout.canvasHeight = 960;
        }
        layout.backgroundColor = "FFFFFF";
        int size = regions.size();
        layout.regions = new VideoCompositingLayout.Region[size];
        // Each stored region becomes one layout region with alpha 1 and render mode 2. A negative
        // sort index becomes z-order 0.
        for (int i = 0; i < size; i++) {
            VideoCompositingLayout.Region user = new VideoCompositingLayout.Region();
            user.uid = regions.get(i).uid;
            user.x = regions.get(i).x;
            user.y = regions.get(i).y;
            user.width = regions.get(i).width;
            user.height = regions.get(i).height;
            user.alpha = 1;
            if (regions.get(i).sortIndex >= 0) {
                user.zOrder = regions.get(i).sortIndex;
            } else {
                user.zOrder = 0;
            }
            user.renderMode = 2;
            layout.regions[i] = user; // RENDER_MODE_HIDDEN   = 1 无黑边，超出的裁掉 ; RENDER_MODE_FIT     = 2; 保持原有大小，可能存在黑边
            DebugLog.error(LOG_TAG, "createVideoCompositingLayout()  **** user.uid = " + user.uid + " *** user.x = " + user.x + " *** user.y = " + user.y + " *** user.zOrder = " + user.zOrder + " *** user.width = " + user.width + " *** user.height = " + user.height);
        }
        // The return code is only logged.
        int res = mEngine.setVideoCompositingLayout(layout);
        DebugLog.error(LOG_TAG, "createVideoCompositingLayout()  ****  setVideoCompositingLayout res = " + res);
    }

    /**
     * SDK，加入频道回调函数（主播和用户）
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        DebugLog.info(LOG_TAG, "onJoinChannelSuccess()  ****  ** uid = " + uid + " ** channel = " + channel + " ** elapsed = " + elapsed);
        // Default region at 0,0 with size 1,1 and sort index 0. A region from the listener for
        // this uid replaces it.
        Region region = CommonUtil.createRegion(uid, 0, 0, 1, 1, 0);
        // 默认全屏大小
        getAndSetRegion(uid, region);
        super.onJoinChannelSuccess(channel, uid, elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        // Removes the slot, then sends the updated layout. If no region is left, no layout is
        // sent.
        removeRegion(uid);
        updateCompositingLayout();

        super.onUserOffline(uid, reason);
    }

    @Override
    public void onLastmileQuality(final int quality) {
    }

    private FaceUploader.BitmapProvider getFaceDataProvider() {
        // Created once and reused by setZoomLevel and onViewReady.
        if (faceDataProvider != null) {
            return faceDataProvider;
        }
        return faceDataProvider = new FaceUploader.BitmapProvider() {
            @Override
            public Bitmap getBitmap() {
                DebugLog.info(LOG_TAG, "getOriginalFaceData threadId = " + Thread.currentThread().getId());
                // Returns null without an engine or while preview is off. It can run on a
                // background thread, as onViewReady shows.
                return mEngine != null && isSwitchable() ? mEngine.getBmp() : null;
            }
        };
    }


    @Override
    public void onViewReady() {
        // Gets the bitmap off the main thread and only passes it on when preview is on and a
        // listener exists.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (mEngine != null && isSwitchable() && pushListener != null) {
                    pushListener.onFaceBitmap(getFaceDataProvider().getBitmap());
                }
            }
        });
    }

    @Override
    public void setFlash(boolean flash) {
        // Only stores the flag; it takes effect the next time createConfig runs.
        lowLatencyMode = flash;
    }
}

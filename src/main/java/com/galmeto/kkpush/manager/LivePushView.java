/*
 * Runs a camera live push on a KKLiveEngine bound to a GL surface view, and a Cocos2d-x face-dance
 * game that draws into that same surface. The surface callback records the surface size once, then
 * starts game setup and runs any deferred dance start; all game calls are queued onto the GL
 * thread with queueEvent. The fields previewing, cameraId and torchOn gate most steps: push start,
 * torch toggling, beauty reapply and touch focus act only while previewing. Engine calls are
 * guarded by the base class pushLock, and recording can go through its serial workQueue. Two
 * sticker paths are kept; a follow-gift sticker takes priority over the face sticker, and a
 * handler message reverts it after 10 seconds.
 */
package com.galmeto.kkpush.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.arcsoft.livebroadcast.ArcSpotlightFaceInfo;
import com.galmeto.engine.kklivepush.KKLiveEngine;
import com.galmeto.engine.kklivepush.KKPushConfig;
import com.galmeto.engine.push2.CameraCapture2;
import com.galmeto.engine.render.KKImageRenderer;
import com.galmeto.engine.render.KkGLSurfaceView;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.util.SerialTaskQueue;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.kkpush.room.BaseKKPushRoom;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.GiftPlayCenter;

public class LivePushView extends AbstractPushEngine implements KKImageRenderer.OnPreviewMessageListener {

	private static final String TAG = LivePushView.class.getSimpleName();
	/**
	 * Flags tested by RoomConstants.RoomFlags.hasFlagOne in isScreenLandscape; set by the
	 * constructor and overwritten by setFilterLevel.
	 */
	private int displayMode = RoomConstants.RoomFlags.DEFAULT_MODE;
	/**
	 * Zero until the first surfaceChanged; later size changes are not recorded, because the
	 * callback only stores a size while either value is zero.
	 */
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;
	/**
	 * danceGameInited is set inside a GL-thread runnable, so it stays false until the queued init
	 * has actually run; danceGameRunning is set on the GL thread but cleared on the calling thread
	 * in setMuted.
	 */
	private boolean danceGameInited = false;
	private boolean danceGameRunning = false;
	private BaseKKPushRoom.PushState roomListener;
	/**
	 * Tracks only the holder taken in initialize, and gates onFocusTouch.
	 */
	private boolean surfaceReady = false;
	/**
	 * One pending beginDanceGame retry; a second call made before the surface size is known
	 * replaces the first.
	 */
	private DelayedTask surfaceReadyCallback;
	/**
	 * Kept so a direct init from beginDanceGame can cancel the 100 ms init posted by
	 * surfaceChanged.
	 */
	private Runnable delayedGameInit;
	private FaceUploader.BitmapProvider faceDataProvider;
    /**
     * Stays -1 until setZoomLevel runs. Value 1 is the only one that allows stickers and makes
     * isPreviewReady true; value 0 skips mirroring.
     */
    private int cameraId = -1;
    private boolean previewing = false;
    private boolean torchOn = false;
	/**
	 * Face sticker chosen by the user; it is shown whenever no follow-gift sticker is active.
	 */
	private String faceStickPath = null;
	/**
	 * Timed gift sticker; it is non-null from onStickerChanged until the 10 second message clears
	 * it.
	 */
	private String followGiftStickPath = null;
	private boolean recording = false;
	private boolean localVideoMuted = false;
	private boolean localAudioMuted = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object. Message 1
	 * is the gift-sticker timeout.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finishGiftStick();
				break;
			}
		}
	};
    private PushViewListener callback;
    private KkGLSurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Created once and reused, so the renderer gets the same listener instance each time it asks.
	 */
	private KKImageRenderer.OnGetMixTextureListener mixTextureListener;

	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
			DebugLog.info(TAG, "PushVideoLive  surfaceCreated");
			// Events from any other holder are ignored, so surfaceReady follows only this view's
			// surface.
			if (holder == surfaceHolder) {
				surfaceReady = true;
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			DebugLog.info(TAG, "PushVideoLive  surfaceChanged  width : " + width + " height : " + height);
			if (surfaceWidth == 0 || surfaceHeight == 0) {
				surfaceWidth = width;
				surfaceHeight = height;

				// Game init is posted 100 ms later, but the pending callback runs now. A deferred
				// beginDanceGame therefore finds danceGameInited false, calls
				// initDanceGame(false), cancels the posted init and queues init immediately.
				initDanceGame(true);
				if (surfaceReadyCallback != null) {
					surfaceReadyCallback.run();
					surfaceReadyCallback = null;
				}
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			if (holder == surfaceHolder) {
				surfaceReady = false;
			}
		}
	};

	/**
	 * The fields must be assigned before initialize, because initialize creates the engine through
	 * the base class.
	 */
	public LivePushView(Context context, KkGLSurfaceView mSurfaceView, int displayMode, PushViewListener callback) {
		super(context, callback);
		this.callback = callback;
		this.surfaceView = mSurfaceView;
		this.displayMode = displayMode;
		initialize();
	}

	@Override
	public void setFilterLevel(int level) {
		displayMode = level;
	}

	@Override
	protected void initialize() {
		// Registers the surface callback. onPushPause calls initialize again, which re-registers
		// the callback and calls createEngine again.
		surfaceView.setKeepScreenOn(true);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
		surfaceView.setZOrderOnTop(false);
		createEngine();
	}

	@Override
	protected KkGLSurfaceView createSurfaceView() {
		return surfaceView;
	}

	/**
	 * Sets up the game only once, only for a face-dance room, and only after a surface size is
	 * known. With isfromSurfaceChange true the setup is posted 100 ms later; otherwise any posted
	 * setup is cancelled and it runs now.
	 */
	private void initDanceGame(boolean isfromSurfaceChange) {
		DebugLog.info(TAG,
				"initDanceGame ** mIsDanceGameInited = " + danceGameInited + " ** kkPushRoomListener = "
						+ roomListener + " ** mSurfaceView = " + surfaceView + " ** mSurfaceW = "
						+ surfaceWidth + " ** mSurfaceH = " + surfaceHeight + " ** isfromSurfaceChange = "
						+ isfromSurfaceChange);
		if (!danceGameInited && (roomListener != null && roomListener.isFaceDancePush()) && surfaceView != null
				&& surfaceWidth != 0 && surfaceHeight != 0) {
			DebugLog.info(TAG, "initDanceGame 2");
			if (isfromSurfaceChange) {
				delayedGameInit = new Runnable() {

					@Override
					public void run() {
						initGameEngine();
					}
				};
				handler.postDelayed(delayedGameInit, 100);
			} else {
				handler.removeCallbacks(delayedGameInit);
				initGameEngine();
			}
		}
	}

	private void initGameEngine() {
		DebugLog.info(TAG, "initGameEngine *** mSurfaceView = " + surfaceView + " *** mSurfaceW = "
				+ surfaceWidth + " *** mSurfaceH = " + surfaceHeight);
		if (surfaceView != null && surfaceWidth != 0 && surfaceHeight != 0) {
			// Cocos2d-x must be initialized on the GL thread, so the work is queued there. The
			// full surface {0, 0, w, h} is passed as the game viewport.
			surfaceView.queueEvent(new Runnable() {
    
                @Override
                public void run() {
					DebugLog.info(TAG, "zzk queueEvent" + Thread.currentThread().getId());
                    Cocos2dxRenderer.nativeInit(surfaceWidth, surfaceHeight);
                    GiftPlayCenter.initManager(GiftPlayCenter.ViewModel.FACE_DANCE.ordinal(), new int[] {
                            0,
                            0,
                            surfaceWidth,
                            surfaceHeight });
					danceGameInited = true;
                }
            });
		}
	}

	public void beginDanceGame(final String folderPath, final String musicFolderPath,
			final GiftPlayCenter.FaceDanceListener faceDanceListener, final float volume) {

		DebugLog.info(TAG, "beginDanceGame folderPath = " + folderPath + " ** musicFolderPath = "
				+ musicFolderPath + " ** faceDanceListener = " + faceDanceListener
				+ " ** mIsDanceGameInited = " + danceGameInited + " ** mIsDanceGameRuning = "
				+ danceGameRunning + " ** mSurfaceView = " + surfaceView);
		// A game that is already running is not restarted; a second start is ignored.
		if (surfaceView == null || danceGameRunning)
			return;
		// If the size is not yet known, the call is stored and replayed from surfaceChanged.
		// Otherwise init is queued before beginGame on the same GL queue, so the game is
		// initialized before it begins.
		if (!danceGameInited) {
			if (surfaceWidth <= 0 || surfaceHeight <= 0) {
				// retried once the surface size is known
				surfaceReadyCallback = new DelayedTask() {

					@Override
					public void run() {
						beginDanceGame(folderPath, musicFolderPath, faceDanceListener, volume);
					}
				};
				return;
			}
			initDanceGame(false);
		}
            surfaceView.queueEvent(new Runnable() {

                @Override
                public void run() {
                    GiftPlayCenter.beginGame("facedance", folderPath, musicFolderPath, volume, faceDanceListener);
					danceGameRunning = true;
                }
            });
	}

	/**
	 * Ends the dance game. The running flag is cleared at once, so a repeat call returns early.
	 * With isAutoEnd true only the flag is cleared; endGame is queued only when isAutoEnd is
	 * false.
	 */
	public void setMuted(final boolean isAutoEnd) {
		DebugLog.info(TAG, "endDanceGame mIsDanceGameInited = " + danceGameInited + " ** mSurfaceView = "
				+ surfaceView + " ** mIsDanceGameRuning = " + danceGameRunning + " ** isAutoEnd = " + isAutoEnd);
		if (surfaceView == null || !danceGameRunning)
			return;
		danceGameRunning = false;
        surfaceView.queueEvent(new Runnable() {

             @Override
             public void run() {
                 if (!isAutoEnd) {
                     GiftPlayCenter.endGame();
                 }
             }
         });
	}

	/**
	 * Returns danceGameRunning.
	 */
	public boolean loadNativeLibrary() {
		if (!danceGameRunning)
			return false;
		return true;
	}

	public void releaseEngine() {
		DebugLog.info(TAG, "destoryDanceGame ** mIsDanceGameInited = " + danceGameInited
				+ " *** mSurfaceView = " + surfaceView);
		// The flag is cleared before the destroy is queued, so repeated calls queue destroyGame
		// once.
		if (surfaceView != null && danceGameInited) {
			danceGameInited = false;
            surfaceView.queueEvent(new Runnable() {

                @Override
                public void run() {
                    GiftPlayCenter.destroyGame();
                }
            });
		}
	}

	public void setRoomListener(BaseKKPushRoom.PushState kkPushRoomListener) {
		this.roomListener = kkPushRoomListener;
	}

	@Override
	protected KKPushConfig createPushConfig() {
		KKPushConfig mConfig;
		// A config already held by the base class is reused as is; the rest of the method only
		// builds a fresh one.
		if (pushConfig != null) {
			mConfig =  pushConfig;
		} else {
			mConfig = new KKPushConfig();
			// Video height, bitrate and fps come from the stored resolution. Width is height * 9 /
			// 16 with integer division, e.g. 1280 gives 720 and 854 gives 480.
			PushResolution resolution = PushSettings.getInstance().getResolution();
			mConfig.setAudioBitRate(40000);
			mConfig.setEncodeType(2);
			mConfig.setVideoBitRate(resolution.getBitrate());
			mConfig.setCrf(26);
			mConfig.setVideoFormat(17);
			mConfig.setVideoFrameRate(resolution.getFps());
			int videoHeight = resolution.getHeight();
			int videoWidth = videoHeight * 9 / 16;
			mConfig.setVideoHeight(videoHeight);
			mConfig.setVideoWidth(videoWidth);
			mConfig.setProfile(3);
			mConfig.setDynamicRate(false);

			// The log flag is set only in compat mode.
			if (GlobalConfig.isCompat) {
				mConfig.setLogFlag(2);
			}

			DebugLog.debug(TAG, "711=========  pushEngine.createEngineConfig");
		}
		return mConfig;
	}

	@Override
	protected KKImageRenderer.OnPreviewMessageListener createPreviewListener() {
		return this;
	}

	@Override
	protected KKImageRenderer.OnGetMixTextureListener createMixTextureListener() {
		if (mixTextureListener != null) {
			return mixTextureListener;
		}
		// The renderer receives the game's texture id only in a face-dance room; 0 is returned
		// otherwise.
		mixTextureListener = new KKImageRenderer.OnGetMixTextureListener() {
			@Override
			public int onGetMixTextureCallBack() {
				if (roomListener != null && roomListener.isFaceDancePush()) {
					return GiftPlayCenter.getMixTextureId();
				} else {
					return 0;
				}
			}
		};
		return mixTextureListener;
	}

	@Override
	public void onResumeCamera() {
		// getCameraState stores and returns 1, so resuming always starts preview on camera 1.
		setZoomLevel(getCameraState());
	}

	@Override
	public void setZoomLevel(int mCameraState) {
		DebugLog.info(TAG, "startPreview *** cameraId = " + mCameraState + " ** mIsOnPreviewing = "
				+ previewing);
		// Returns while a preview is already running. A negative id is reported through
		// setSharpness, and no preview is started.
		if (previewing)
			return;
		cameraId = mCameraState;
		if (cameraId < 0) {
			if (callback != null) {
				callback.setSharpness(cameraId);
			}
			return;
		}

		synchronized (pushLock) {
			try {
				DebugLog.info(TAG, "startPreview *** 2  isScreenLand() " + isScreenLandscape());
				// A false result or an exception is reported through setSharpness, but previewing
				// is still set true afterwards and the steps below still run.
				if (!engine.startPreview(cameraId, surfaceView, 1,
                        isScreenLandscape())) {
					if (callback != null) {
						callback.setSharpness(cameraId);
					}
				}
			} catch (Exception e) {
				if (callback != null) {
					callback.setSharpness(cameraId);
				}
			}
			previewing = true;
			// setLightOn returns early when the requested state equals torchOn, so this call does
			// not reach the camera; it only leaves the torch flag at off.
			torchOn = false;
			setLightOn(torchOn);
			applyBeautySettings();

			// Mirroring is applied only on camera 1 when the stored flip state is 1.
			boolean isFliped = (cameraId == 1 && PushSettings.getInstance().getFlipState() == 1);
			setFlipHorizontal(isFliped, false);

			if (ConfigHolder.getInstance().getConfig().isFaceEnabled()) {
				// Face capture pulls frames through getFaceDataProvider, which returns null once
				// preview stops.
				startFaceCapture(1800, getFaceDataProvider());
			}
		}
	}

	@Override
	public boolean isPreviewReady() {
		// True only when cameraId is 1.
		return cameraId == 1;
	}

	/**
	 * Replays the stored levels. The setters are paired crosswise: setExposure takes the white
	 * level, setWhiteness the soften level, setBrightness thinning, setRedness eye and
	 * setSmoothness ruddy. Each setter writes back to the same settings field it is read from.
	 */
	private void applyBeautySettings() {
		if (!previewing)
			return;
		setExposure(PushSettings.getInstance().getBeautyWhiteLevel());
		setWhiteness(PushSettings.getInstance().getBeautySoftenLevel());
		setBrightness(PushSettings.getInstance().getBeautyThinningLevel());
		setRedness(PushSettings.getInstance().getBeautyEyeLevel());
		setSmoothness(PushSettings.getInstance().getBeautyRuddyLevel());
	}

	@Override
	public void onPauseCamera() {
		DebugLog.info(TAG, "stopPreview *** mEngine = " + engine + " ** mIsOnPreviewing = " + previewing);
		if (engine == null || !previewing)
			return;
		// Face capture stops before the lock is taken. The torch is then turned off while
		// previewing is still true, because turnOffLight checks that flag.
		if (ConfigHolder.getInstance().getConfig().isFaceEnabled()) {
			stopFaceCapture();
		}
		synchronized (pushLock) {
			turnOffLight();
			engine.stopPreview();
			previewing = false;
		}
	}

	@Override
	public void onPushPause() {
		// Shows the view and restarts preview with the stored camera id. Only when pushing does it
		// call setMutedState(false) and enterBackGroud(false); onPushResume does the reverse.
		initialize();
		if (surfaceView != null && surfaceView.getVisibility() != View.VISIBLE) {
			surfaceView.setVisibility(View.VISIBLE);
		}

		if (engine == null)
			return;
		setZoomLevel(PushSettings.getInstance().getCameraId());
		if (!isPushing)
			return;
		if (callback != null) {
			callback.setMutedState(false);
		}
		engine.enterBackGroud(false);
	}

	@Override
	public void onPushResume() {
		if (engine == null)
			return;
		// Stops preview. While pushing it calls setMutedState(true) and enterBackGroud(true), and
		// then it hides the view.
		onPauseCamera();
		if (isPushing) {
			if (callback != null) {
				callback.setMutedState(true);
			}
			engine.enterBackGroud(true);
		}
		surfaceView.setVisibility(View.GONE);
	}

	@Override
	public void startPush2(String url) {
		DebugLog.info(TAG, "startPush ---- pushUrl = " + url + " ** mIsOnPreviewing = " + previewing);
		// A push start is dropped until a preview is running; startPushInternal repeats the check.
		if (!previewing)
			return;
        super.startPush2(url);
    }

	@Override
	protected void startPushInternal() {
		DebugLog.info(TAG, "onStartPush  ** mIsOnPreviewing = " + previewing);
		if (previewing) {
			super.startPushInternal();
		}
	}

	@Override
	protected void stopPushInternal() {
		// Stickers are cleared before the base class stops the push, so none remains on a later
		// push.
		clearStickPaths();
		super.stopPushInternal();
	}

	public void startRecordAsync(final String path) {
		// Checked on the caller's thread to skip queuing. startRecord checks again on the queue
		// because the state may change in between.
		if (TextUtils.isEmpty(path) || engine == null || recording) {
			return;
		}
		workQueue.submit(new SerialTaskQueue.QueueTask() {
			@Override
			public void run() {
				startRecord(path);
			}
		});
	}

	public void startRecord(String path) {
		if (TextUtils.isEmpty(path) || engine == null || recording) {
			return;
		}
		synchronized (pushLock) {
			// A non-zero return is a failure; the stopRecord call then returns at once, because
			// recording is still false. On success the listener gets toggleMute.
			configureAndCreateEngine();
			int ret = engine.startRecord(path);
			if (ret != 0) {
				stopRecord();
			} else {
				recording = true;
				if (listener != null) {
					if (listener instanceof PushViewListener) {
						((PushViewListener) listener).toggleMute();
					}
				}
			}
		}
	}

	public void stopRecordAsync() {
		workQueue.submit(new SerialTaskQueue.QueueTask() {
			@Override
			public void run() {
				stopRecord();
			}
		});
	}

	private void stopRecord() {
		if (engine == null || !recording) {
			return;
		}
		synchronized (pushLock) {
			// The return code is only logged; recording is cleared whatever the engine reports,
			// and the listener gets toggleFlash.
			int ret = engine.stopRecord();
			DebugLog.info(TAG, "onStopRecord ---- ret = " + ret);
			recording = false;
			if (listener != null) {
				if (listener instanceof PushViewListener) {
					((PushViewListener) listener).toggleFlash();
				}
			}
		}
	}

	@Override
	public boolean isRecording() {
		return recording;
	}

	@Override
	public boolean isSwitchable() {
		return previewing;
	}

	@Override
	public void onSwitchCamera() {
		if (!previewing || engine == null)
			return;
		// The engine picks the new camera id. Stickers are reapplied because applyStick shows them
		// only on camera 1, so switching away clears the sticker and switching back restores the
		// gift sticker or the face sticker.
		cameraId = engine.switchCamera();
		if (followGiftStickPath != null) {
			applyStick(followGiftStickPath);
		} else if (faceStickPath != null) {
			applyStick(faceStickPath);
		}
		PushSettings.getInstance().setCameraId(cameraId);
		applyBeautySettings();
		if (callback == null)
			return;
		// Camera 1 reports onFlip; any other id reports startRecording.
		if (cameraId == 1) {
			callback.onFlip();
		} else
			callback.startRecording();
	}

	@Override
	public void onStartPreview() {
		if (previewing) {
			// Inverts the torch, but only during preview.
			setLightOn(!torchOn);
		}
	}

	private void turnOffLight() {
		if (previewing) {
			setLightOn(false);
		}
	}

	private void setLightOn(boolean lightOn) {
		// No-op when no engine exists or the state is unchanged. torchOn changes only after the
		// camera call succeeds; on an exception it keeps its old value and the callback gets
		// onResumeRecording.
		if (engine == null || lightOn == torchOn)
			return;
		try {
			CameraCapture2 camCapture = engine.getCamCapture();
			if (camCapture == null) {
				return;
			}
			if (lightOn) {
				camCapture.enableTorch();
			} else {
				camCapture.disableTorch();
			}
			torchOn = lightOn;
			if (callback == null)
				return;
			if (lightOn) {
				callback.stopRecording();
			} else {
				callback.onResumeRecording();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback == null)
				return;
			callback.onResumeRecording();
		}
	}

	@Override
	public void onStopPreview() {
		// Inverts the stored state: stored 1 passes false and stores 2; any other value passes
		// true and stores 1. The listener is notified.
		if (cameraId != 0) {
			boolean isFliped = PushSettings.getInstance().getFlipState() != 1;
			setFlipHorizontal(isFliped, true);
		}
	}

	private void setFlipHorizontal(boolean isFliped, boolean needCallListener) {
		DebugLog.info(TAG, " *** isFliped = " + isFliped + " **  needNotify = " + needCallListener);
		// Camera 0 is not mirrored. Flip state is stored as 1 for mirrored and 2 for not mirrored.
		if (engine == null || cameraId == 0)
			return;

		engine.setFlipHorizontal(isFliped);
		if (isFliped) {
			PushSettings.getInstance().setFlipState(1);
			if (needCallListener) {
				callback.onRunning();
			}
		} else {
			PushSettings.getInstance().setFlipState(2);
			if (needCallListener) {
				callback.onReady();
			}
		}
	}

	/** 美白 */
	@Override
	public void setExposure(int mBeautyWhiteLv) {
		DebugLog.info(TAG, "setBeautyWhiteLv **** mEngine = " + engine + " ** lv = " + mBeautyWhiteLv);
		// API levels up to KitKat and values outside 0..100 are ignored. The level is scaled to
		// 0..70 with truncation: 50 gives 35 and 100 gives 70. Settings are written only when the
		// value changed.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
			return;
		if (engine == null || mBeautyWhiteLv < 0 || mBeautyWhiteLv > 100)
			return;
		int lv = (int) (mBeautyWhiteLv * 70.0F / 100.0F);
		DebugLog.info(TAG, "BeautyWhite lv = " + lv);
		engine.setBeautyPara(lv, 8);
		if (PushSettings.getInstance().getBeautyWhiteLevel() != mBeautyWhiteLv) {
			PushSettings.getInstance().setBeautyWhiteLevel(mBeautyWhiteLv);
		}
		if (callback == null)
			return;
		callback.setBeautyMode(mBeautyWhiteLv);

	}

	/** 磨皮 */
	@Override
	public void setWhiteness(int mBeautySoftenLv) {
		DebugLog.info(TAG, "setBeautySoftenLv **** mEngine = " + engine + " ** lv = " + mBeautySoftenLv);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
			return;
		// Scaled to 0..80, and a result of 0 is raised to 1, so the engine gets at least 1: 1 * 80
		// / 100 = 0.8, which truncates to 0 and is sent as 1.
		if (engine == null || mBeautySoftenLv < 0 || mBeautySoftenLv > 100)
			return;
		int lv = (int) (mBeautySoftenLv * 80.0F / 100.0F);
		DebugLog.info(TAG, "BeautySoften lv = " + lv);
		engine.setBeautyPara(lv == 0 ? 1 : lv, 7);
		if (PushSettings.getInstance().getBeautySoftenLevel() != mBeautySoftenLv) {
			PushSettings.getInstance().setBeautySoftenLevel(mBeautySoftenLv);
		}
		if (callback == null)
			return;
		callback.setBitrate(mBeautySoftenLv);
	}

	/** 红润 */
	@Override
	public void setSmoothness(int mBeautyRuddyLv) {
		DebugLog.info(TAG, "setBeautyRuddyLv **** mEngine = " + engine + " ** lv = " + mBeautyRuddyLv);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
			return;
		if (engine == null || mBeautyRuddyLv < 0 || mBeautyRuddyLv > 100)
			return;
		// Scaled to 0..75 with truncation: 50 gives 37.
		int lv = (int) (mBeautyRuddyLv * 75.0F / 100.0F);
		DebugLog.info(TAG, "BeautyRuddy lv = " + lv);
		engine.setBeautyPara(lv, 13);
		if (PushSettings.getInstance().getBeautyRuddyLevel() != mBeautyRuddyLv) {
			PushSettings.getInstance().setBeautyRuddyLevel(mBeautyRuddyLv);
		}
		if (callback == null)
			return;
		callback.setVolume(mBeautyRuddyLv);
	}

	/** 瘦脸 */
	@Override
	public void setBrightness(int mBeautyCheekThinningLv) {
		DebugLog.info(TAG, "setBeautyCheekThinningLv **** mEngine = " + engine + " ** lv = "
				+ mBeautyCheekThinningLv);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
			return;
		if (engine == null || mBeautyCheekThinningLv < 0 || mBeautyCheekThinningLv > 100)
			return;
		// Passed to the engine unscaled, from 0 to 100.
		engine.setBeautyPara(mBeautyCheekThinningLv, 9);
		if (PushSettings.getInstance().getBeautyThinningLevel() != mBeautyCheekThinningLv) {
			PushSettings.getInstance().setBeautyThinningLevel(mBeautyCheekThinningLv);
		}
		if (callback == null)
			return;
		callback.setZoom(mBeautyCheekThinningLv);
	}

	/** 大眼 */
	@Override
	public void setRedness(int mBeautyEyeEnlargingLv) {
		DebugLog.info(TAG, "setBeautyEyeEnlargingLv **** mEngine = " + engine + " ** lv = "
				+ mBeautyEyeEnlargingLv);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
			return;
		if (engine == null || mBeautyEyeEnlargingLv < 0 || mBeautyEyeEnlargingLv > 100)
			return;
		// Passed unscaled, like the thinning level.
		engine.setBeautyPara(mBeautyEyeEnlargingLv, 10);
		if (PushSettings.getInstance().getBeautyEyeLevel() != mBeautyEyeEnlargingLv) {
			PushSettings.getInstance().setBeautyEyeLevel(mBeautyEyeEnlargingLv);
		}
		if (callback == null)
			return;
		callback.setFps(mBeautyEyeEnlargingLv);
	}

	/** 人脸贴纸 */
	@Override
	public void onFilterChanged(String filterPath) {
		DebugLog.info(TAG, "setBeautyFaceStick **** path = " + filterPath);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
			return;
		// Always stored, but shown only when no gift sticker is active; otherwise finishGiftStick
		// shows it when the gift ends.
		faceStickPath = filterPath;
		if (followGiftStickPath == null) {
			applyStick(filterPath);
		}
	}

	/** 贴纸 */
	@Override
	public void onStickerChanged(String stickPath) {
		DebugLog.info(TAG, "setFollowGiftStick **** path = " + stickPath);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
			return;
		// Removes the pending timeout, so each new gift sticker gets a full 10 second window.
		handler.removeMessages(1);
		followGiftStickPath = stickPath;
		applyStick(stickPath);
		handler.sendEmptyMessageDelayed(1, 10000);
	}

	private void finishGiftStick() {
		DebugLog.info(TAG, "finishGiftStick **** mFaceStickPath = " + faceStickPath);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
			return;
		// Falls back to the face sticker if one is set, otherwise clears the sticker.
		followGiftStickPath = null;
		if (faceStickPath != null) {
			applyStick(faceStickPath);
		} else {
			applyStick((String) null);
		}
	}

	/**
	 * Synchronized because it runs from both the handler thread and caller threads. The engine
	 * gets the path only on camera 1 for a non-empty path to an existing file; in every other case
	 * an empty string clears the sticker.
	 */
	private synchronized void applyStick(String path) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
			return;
		if (engine == null)
			return;
		if (cameraId == 1 && !TextUtils.isEmpty(path) && CommonUtil.fileExists(path)) {
			DebugLog.info(TAG, "setStick **** path = " + path);
			engine.setStickPicNew(path);
		} else {
			engine.setStickPicNew("");
		}
	}

	private void clearStickPaths() {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
			return;
		// With no engine the stored paths stay as they are.
		if (engine == null)
			return;
        followGiftStickPath = null;
        faceStickPath = null;
        engine.setStickPicNew("");
	}

	@Override
	public void setResolution(int resolutionWidth, int resolutionHeight, boolean isMuted) {
		if (engine != null) {
			if (resolutionWidth == 0) {
				localAudioMuted = isMuted;
			} else if (resolutionWidth == 0) {
				localVideoMuted = isMuted;
			}
			// The arguments are forwarded unchanged; localAudioMuted is recorded only when
			// resolutionWidth is 0.
			engine.mutedLocalStream(resolutionWidth, resolutionHeight, isMuted);
		}
	}

	@Override
	public void setMirror(int rid, boolean isMirror, int windowId, boolean isMuted) {
		if (engine != null) {
			engine.mutedRemoteStream(rid, isMirror, windowId, isMuted);
		}
	}

	@Override
	public boolean takeSnapshot(SurfaceView mSurfaceView, KKLiveEngine.BitmapReadyCallbacks mCapture,
								int viewWidth, int viewHeight) {
		if (engine == null)
			return false;
		// Returns false without an engine; otherwise it returns the engine's capture result.
		return engine.glCapture(mSurfaceView, mCapture, viewWidth, viewHeight);
	}

	@Override
	public void onFocusTouch(MotionEvent event) {
		// Focus is applied only while the surface exists and preview runs.
		if (event == null || engine == null || surfaceView == null || !surfaceReady || !previewing)
			return;
		engine.focusOnTouch(event);
	}

	@Override
	public void onResume() {
		if (engine == null || surfaceHolder == null || !previewing || isPushing || !isScreenLandscape())
			return;
	}

	@Override
	public void destroy() {
		// Queues endGame for a running game, then queues destroyGame, and resets the stored flip
		// state to 1. The handler is cleared after the base destroy so no sticker timeout fires
		// afterwards.
		if (danceGameRunning) {
			setMuted(false);
		}
		releaseEngine();
		PushSettings.getInstance().setFlipState(1);
		super.destroy();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onCleanup() {
		// Stops preview first, while surfaceView and callback are still set. Then it drops
		// references and detaches the surface callback, after which the dance methods return early
		// on the null view.
		onPauseCamera();
		faceDataProvider = null;
		handler.removeCallbacksAndMessages(null);
		surfaceView = null;
		if(surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
		callback = null;
    }

	@Override
	public int getCameraState() {
		// Stores 1 as the camera id as a side effect, and returns 1.
		PushSettings.getInstance().setCameraId(1);
		return 1;
	}

	private boolean isScreenLandscape() {
		// Passed to engine.startPreview and logged; it depends only on the displayMode flag.
		return RoomConstants.RoomFlags.hasFlagOne(displayMode);
	}

	private FaceUploader.BitmapProvider getFaceDataProvider() {
		if (faceDataProvider != null)
			return faceDataProvider;
		// Created once. It returns null unless an engine exists and preview runs, and it is called
		// from the face-capture thread and from onViewReady's background task.
		faceDataProvider = new FaceUploader.BitmapProvider() {

			@Override
			public Bitmap getBitmap() {
				DebugLog.info(TAG, "getOriginalFaceData threadId = " + Thread.currentThread().getId());
				Bitmap bmp = null;
				if (engine != null && isSwitchable()) {
					bmp = engine.getBmp();
				}
				return bmp;
			}
		};
		return faceDataProvider;
	}

	@Override
	public void onViewReady() {
		// The bitmap is fetched on a background executor. Engine, preview and callback are checked
		// there, since they may have changed since the call.
		BackgroundExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (engine == null || !isSwitchable() || callback == null)
					return;
				callback.onFaceBitmap(getFaceDataProvider().getBitmap());
			}
		});
	}

	@Override
	public void onPreviewMessage(int msgID, Object param1, Object param2) {
		// The one handled message passes param1 as ArcSpotlightFaceInfo to the game, and only in a
		// face-dance room.
		switch (msgID) {
		case 268435457:
			if (roomListener != null && roomListener.isFaceDancePush()) {
				GiftPlayCenter.updateFaceInfo((ArcSpotlightFaceInfo) param1);
			}
			break;
		}
	}
}

/*
 * Ties camera capture (CameraCapture2), a GL preview and effects engine (PreviewEngine), a
 * push/record engine (PushEngine) and one audio recorder (MAudioRecord) into a KKLiveEngine for
 * live streaming and local recording. The expected order is: construct, setSoftEncode, init,
 * startPreview, configEngine, createEngine, then startPush or startRecord. configEngine fills the
 * shared PushParam from the config and from state left by startPreview (camera id, landscape flag,
 * preview size), and createEngine builds the push engine from it. Push and record share the same
 * push engine and audio recorder, with two flags tracking which is running. Many RTC-style
 * overrides here do nothing or return -1.
 */
package com.galmeto.engine.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.galmeto.Logger;
import com.galmeto.engine.agroa.MyEngineEventHandler;
import com.galmeto.engine.kklivepush.KKLiveEngine;
import com.galmeto.engine.kklivepush.KKPushConfig;
import com.galmeto.engine.push.BaseEngine;
import com.galmeto.engine.push.PushEngine;
import com.galmeto.engine.push.PushParam;
import com.galmeto.engine.push2.CameraCapture2;
import com.galmeto.engine.render.KKImageRenderer;
import com.galmeto.engine.render.KkGLSurfaceView;

import io.agora.rtc.video.VideoCompositingLayout;

import javax.microedition.khronos.egl.EGLContext;

public class KKEngine_Push extends KKLiveEngine {
	private static String TAG = "KKEngine_Push";
	private Context mContext;
	private PreviewEngine mPreviewEngine = null;
	private PushEngine mPushEngine = null;
	private MAudioRecord mAudioRecord = null;
	private KkGLSurfaceView mSurfaceView = null;
	private PushParam mParam = new PushParam();
	/**
	 * Guard start and stop calls: a repeated start or an unmatched stop returns -2. stopPush reads
	 * mbStartRecord so that a running recording keeps the shared audio recorder.
	 */
	private boolean mbStartPush = false;
	private boolean mbStartRecord = false;
	private CameraCapture2 mCamCapture = null;
	/**
	 * Landscape flag, set by startPreview and switchLand; configEngine swaps output width and
	 * height when it is true.
	 */
	private boolean mBland;
	/**
	 * Id of the camera last passed to startPreview; configEngine and switchLand look up its
	 * facing, and switchCamera toggles it between 0 and 1.
	 */
	private int mCamID;
	private int mRenderMode = 1;
	/**
	 * The constructor overwrites this default with its iWaterMark argument; the value goes to
	 * PreviewEngine and to every setEffect call.
	 */
	private int mBeauty_Type = BeautyFlag.ARCSOFT_ENGINE040117;
	private Camera mCam;
	/**
	 * Must be set before init, because PreviewEngine receives it when created, and before
	 * configEngine, which picks the encoder, format and frame size from it.
	 */
	private boolean mbSoftEncode = false;
	/**
	 * Kept so that startPush can apply it to a push engine created after setIsAdaptiveBitrate was
	 * called.
	 */
	private boolean mAdaptiveBitrate = false;
	
	/**
	 * Creates the camera capture on the given surface and keeps the surface and context;
	 * iWaterMark becomes the beauty type.
	 */
	public KKEngine_Push(KkGLSurfaceView surface, Context context, int iEncodeType, int iWaterMark, boolean NoVideo) {
		super();
		if (mCamCapture == null) {
			mCamCapture = new CameraCapture2(surface, context);
		}
		this.mSurfaceView = surface;
		this.mContext = context;
		mBeauty_Type = iWaterMark;
	}

	public boolean openCam(int camID) {
		// Returns false when no capture exists, which is the case after uinit.
		return mCamCapture != null ? mCamCapture.open(camID) : false;
	}

	public void closeCam() {
		if (mCamCapture != null) {
			mCamCapture.release();
		}
	}

	@Override
	public CameraCapture2 getCamCapture() {
		return mCamCapture;
	}

	@Override
	public void init(Context context, int type) {
		// Creates the preview engine once; later calls do nothing while it exists, and without a
		// surface it stays null, so startPreview then returns false.
		if (mPreviewEngine == null) {
			if (mSurfaceView != null) {
				mPreviewEngine = new PreviewEngine(context, mSurfaceView, mBeauty_Type, type, mbSoftEncode);
			} else {
				Log.e(TAG, "Init fialed, mSurfaceView is null");
			}
		}
		// 摄像头的打开请不要放到init，openCam那里做，有回调的话放到回调那 .
	}

	@Override
	public void uinit() {
		if (mPreviewEngine != null) {
			// Preview memory is released with the current camera before the references are
			// dropped; afterwards openCam returns false and the view-size reads in startPush fail.
			mPreviewEngine.releasePreviewEngineMem(getCamCapture().getCamera());
			mPreviewEngine = null;
		}
		mSurfaceView = null;
		mContext = null;
		mCamCapture = null;
	}

	/**
	 * PushParam 具体参数设置
	 */
	@Override
	public void configEngine(KKPushConfig config) {
		mParam.setAudioBitRate(config.getAudioBitRate());
		// Audio is fixed to stereo at 44100 Hz; only the audio bitrate comes from the config.
		mParam.setAudioChannel(AudioFormat.CHANNEL_IN_STEREO);
		mParam.setAudioSampleRate(44100);
		mParam.setNoVideo(config.isNoVideo());
		// Above API 18 the encoder follows mbSoftEncode (soft gives push mode 1, hard gives mode
		// 2); older devices always use soft encoding in mode 1.
		if (Build.VERSION.SDK_INT > 18) {
			mParam.setEncodeType(mbSoftEncode ? PushParam.PUSH_DATA_SOFT_ENCODE : PushParam.PUSH_DATA_HARD_ENCODE);
			mParam.setPushMode(mbSoftEncode ? 1 : 2);
		} else {
			mParam.setEncodeType(PushParam.PUSH_DATA_SOFT_ENCODE);
			mParam.setPushMode(1);
		}
		mParam.setVideoBitRate(config.getVideoBitRate());
		mParam.setCrf(config.getCrf());
		// With no video the preview size is 0x0, but a format is still chosen.
		if (config.isNoVideo()) {
			mParam.setVideoFormat(mbSoftEncode ? PushParam.PUSH_VIDEO_FORMAT_BGR32 : ImageFormat.NV21);
			mParam.setPreviewHeight(0);
			mParam.setPreviewWidth(0);
		} else {
			// Soft encoding takes BGR32 frames sized by the preview engine; hard encoding takes
			// the camera's own preview format and size.
			mParam.setVideoFormat(mbSoftEncode ? PushParam.PUSH_VIDEO_FORMAT_BGR32 : getCamCapture().getPreviewFormat2());
			mParam.setPreviewHeight(mbSoftEncode ? mPreviewEngine.getFrameHeight() : getCamCapture().getPreviewSize().height);
			mParam.setPreviewWidth(mbSoftEncode ? mPreviewEngine.getFrameWidth() : getCamCapture().getPreviewSize().width);
		}
		mParam.setVideoFrameRate(config.getVideoFrameRate());
		int w = config.getVideoWidth();
		int h = config.getVideoHeight();
		// If either dimension is 0 both fall back, e.g. a config of 0x720 becomes width 360,
		// height 640.
		if (0 == w || 0 == h) {
			w = 360;
			h = 640;
		}
		// Landscape swaps the pair, so 360x640 is pushed as width 640, height 360.
		if (mBland) {
			mParam.setVideoHeight(w);
			mParam.setVideoWidth(h);
		} else {
			// Rotation is set only in push mode 1: front camera gives 0 (soft) or 3 (hard), back
			// camera 2 or 1. In mode 2 the rotation is left as it was.
			if (mParam.getPushMode() == 1) {
				CameraInfo info = new CameraInfo();
				Camera.getCameraInfo(mCamID, info);
				if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
					mParam.setVideoRotate(mbSoftEncode ? 0 : 3);
				} else {
					mParam.setVideoRotate(mbSoftEncode ? 2 : 1);
				}
			}
			mParam.setVideoHeight(h);
			mParam.setVideoWidth(w);
		}

		mParam.setProfile(PushParam.PUSH_MAIN_PROFILE);
		mParam.setVideoFlip(PushParam.PUSH_VIDEO_FLIP_VERTICAL);
		mParam.setDynamicRate(false);
		mParam.setLogFlag(PushParam.PUSH_LOGFLAG_DEBUG);
	}

	@Override
	public void createEngine() {
		mPushEngine = new PushEngine();
		int ret = mPushEngine.createEngine(mParam);
		Log.d(TAG, "lzx KKEngine_push createEngine ret = " + ret);
		mPushEngine.setChangeBitRate(false);
	}

	@Override
	public void destroyEngine() {
		// Clearing the reference afterwards makes later push, record and effect calls skip the
		// engine.
		if (mPushEngine != null) {
			int ret = mPushEngine.destoryEngine();
			Log.d(TAG, "lzx KKEngine_push destroyEngine ret = " + ret);
		}

		mPushEngine = null;

	}

	@Override
	public SurfaceView createRenderView(Context context) {
		return null;
	}

	@Override
	public boolean startPreview(int camid, SurfaceView surface, int mode, boolean rotate) {
		if (mPreviewEngine == null) {
			Log.e("lzx", "lzx mPreviewEngine is null");
			return false;
		}
		mBland = rotate;
		mCamID = camid;
		mRenderMode = mode;

		if (!openCam(camid)) {
			Log.e(TAG, "opencam failed");
			return false;
		}

		mCam = getCamCapture().getCamera();
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(camid, info);
		int rotation;
		// Portrait hands the camera over with ROTATION_0 and true, landscape with ROTATION_270 and
		// false, for either facing; only the push rotation differs, 3 for front and 1 for back.
		if (!mBland) {
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				mPreviewEngine.setCamera(mCam, camid, PreviewEngine.PREVIEW_ROTATION_0, true, mode, mBland);
				rotation = 3;
			} else {
				mPreviewEngine.setCamera(mCam, camid, PreviewEngine.PREVIEW_ROTATION_0, true, mode, mBland);
				rotation = 1;
			}
		} else {
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				mPreviewEngine.setCamera(mCam, camid, PreviewEngine.PREVIEW_ROTATION_270, false, mode, mBland);
				rotation = 3;
			} else {
				mPreviewEngine.setCamera(mCam, camid, PreviewEngine.PREVIEW_ROTATION_270, false, mode, mBland);
				rotation = 1;
			}
		}
		// While pushing, the stored rotation follows the new camera: soft encoding uses 0 (front)
		// or 2 (back), hard encoding uses the value chosen above.
		if (mPushEngine != null && mbStartPush) {
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				mParam.setVideoRotate(mbSoftEncode ? 0 : rotation);
			} else {
				mParam.setVideoRotate(mbSoftEncode ? 2 : rotation);
			}
		}
		mRenderMode = mode;
		return true;
	}


	@Override
	public void stopPreview() {
		closeCam();
	}

	@Override
	public int startPush(String pushUrl, boolean allowVideo) {
		if(!mbStartPush) {
			if (mPushEngine == null) {
				Log.e(TAG, "lzx mPushEngine is null");
			} else {
				if (mPreviewEngine != null) {
					// The preview engine is given the push engine before the URL check, so it is
					// linked even when -1 is returned for the URL.
					mPreviewEngine.setPushEngine(mPushEngine);
				}
				if (pushUrl == null || "".equals(pushUrl)) {
					Log.e(TAG, "lzx Pushurl is null");
					return -1;
				}
				int ret = mPushEngine.startPush(pushUrl);
				// The URL is passed again as a message with a fixed code right after the push
				// starts.
				mPushEngine.messageProcess(268435465, pushUrl, 0);
				mPushEngine.setIsAdaptiveBitrate(mAdaptiveBitrate);
				if (mAudioRecord == null) {
					// The recorder is created on first use; startRecord creates it with 1024
					// instead of 8192, so whichever starts first picks the value.
					mAudioRecord = MAudioRecord.getInstance(mContext, 8192);
				}
				mAudioRecord.setPushEngine(mPushEngine);
				// A thread still in state NEW has never run and is started; any other state is
				// treated as paused and resumed.
				if (mAudioRecord.getState() == Thread.State.NEW) { // 未开启才在这边开启.
					mAudioRecord.start();
				} else {
					mAudioRecord.resumeThread();
				}
				
				// set beauty effect after pushing.
				EffectParam effParam = new EffectParam();
				// The effect size comes from the surface's measured size, so the view must have
				// been laid out.
				effParam.view_width = mSurfaceView.getMeasuredWidth();
				effParam.view_height = mSurfaceView.getMeasuredHeight();
				mPushEngine.setEffect(0, effParam, mBeauty_Type); //美颜属性设置
				
				// Set whatever ret the engine returned, so a second call gets -2 until stopPush.
				mbStartPush = true;
				return ret;
			}
		} else {
			return -2;  //已经开启推流啦
		}
		return -1;
	}

	@Override
	public int stopPush() {
		int ret = 0;
		if(mbStartPush){
			//释放资讯开始
			if (mAudioRecord != null && !mbStartRecord) {
				mAudioRecord.stopThread();
				mAudioRecord.setPushEngine(null);
				mAudioRecord = null;
			}
			if (mPushEngine != null) {
				ret = mPushEngine.stopPush();
			}
			Log.d(TAG, "lzx stopPush res = " + ret);
			mbStartPush = false;
		} else {
			return -2;   //已经停止推流啦
		}
		return ret;
	}

	// 前后台计算相关参数
	@Override
	public void enterBackGroud(boolean enter) {
		if (mPushEngine != null) {
			mPushEngine.setRunBackGround(enter);
		}
	}

	@Override
	public void setFlipHorizontal(boolean flip) {
		if (mPreviewEngine != null){
			mPreviewEngine.setFlipHorizontal(flip);
		}
	}
	
	@Override
	public int startRecord(String pushUrl) {
		if (!mbStartRecord) {
			if (mPushEngine == null) {
				Log.e(TAG, "lzx mPushEngine is null");
			} else {
				if (mPreviewEngine != null) {
					mPreviewEngine.setPushEngine(mPushEngine);
				}

				// As in startPush, the URL is checked before the audio thread is started or resumed.
				if (pushUrl == null || "".equals(pushUrl)) {
					Log.e(TAG, "lzx Pushurl is null");
					return -1;
				}
				if (mAudioRecord == null) {
					mAudioRecord = MAudioRecord.getInstance(mContext, 1024);
				}
				mAudioRecord.setPushEngine(mPushEngine);
				if (mAudioRecord.getState() == Thread.State.NEW) {
					mAudioRecord.start();
				} else {
					mAudioRecord.resumeThread();
				}
				int ret = mPushEngine.startRecord(pushUrl);
				mbStartRecord = true;
				EffectParam effParam = new EffectParam();
				effParam.view_width = mSurfaceView.getMeasuredWidth();
				effParam.view_height = mSurfaceView.getMeasuredHeight();
				mPushEngine.setEffect(0, effParam, mBeauty_Type);
				return ret;
			}
		} else {
			return -2;
		}
		return -1;
	}


	@Override
	public int stopRecord() {
		int ret = 0;
		if (mbStartRecord){
			if (mAudioRecord != null) {
				mAudioRecord.stopThread();
				mAudioRecord.setPushEngine(null);
				mAudioRecord = null;
			}

			if (mPushEngine != null) {
				ret = mPushEngine.stopRecord();
			}
			Log.d(TAG, "lzx stopPush res = " + ret);
			mbStartRecord = false;
		}else{
			return -2;
		}
		return ret;
	}

	@Override
	public void doRenderRemote(int userID, SurfaceView rtcRenderView, int renderMode) {
	}

	@Override
	public void setRemoteVideoStreamType(int uid, int type) {

	}

	@Override
	public void startSnap(boolean enableCrop) {
	}

	@Override
	public MyEngineEventHandler getEngineEventHandler() {
		return null;
	}

	@Override
	public void setOnMessageListener(KKImageRenderer.OnPreviewMessageListener previewMessageListener,
			BaseEngine.OnPushMessageListener pushMessageListener, MAudioRecord.AudioInterface audioInterface,
			KKImageRenderer.OnGetMixTextureListener onGetMixTextureListener) {
		// Each listener reaches only objects that already exist, so this must be called after
		// init, createEngine and a start that created the recorder, or that listener is not
		// registered.
		if (mPreviewEngine != null){
			mPreviewEngine.setOnPreviewMessageListener(previewMessageListener);
			mPreviewEngine.setOnGetMixTextureListener(onGetMixTextureListener);
		}
		if (mPushEngine != null)
			mPushEngine.setOnMessageListener(pushMessageListener);
		if (mAudioRecord != null)
			mAudioRecord.setAudioInterface(audioInterface);
	}

	public void setTextureIdInterface(KKImageRenderer.TextureIdInterface textureIdInterface){
		if (mPreviewEngine != null){
			mPreviewEngine.setTextureIdInterface(textureIdInterface);
		}
	}

	@Override
	public int switchCamera() {
		int camID = -1;

		if (mCamID == 0) {
			mCamID = 1;
			// If opening that camera fails, the old one is opened again and its id returned.
			if (!startPreview(mCamID, null, mRenderMode, mBland)) {
				mCamID = 0;
				startPreview(mCamID, null, mRenderMode, mBland);
			}
			camID = mCamID;
		} else if (mCamID == 1) {
			mCamID = 0;
			if (!startPreview(mCamID, null, mRenderMode, mBland)) {
				mCamID = 1;
				startPreview(mCamID, null, mRenderMode, mBland);
			}
			camID = mCamID;
		}
		return camID;
	}

	@Override
	public void switchLand(boolean isLand) {
		mBland = isLand;
		Camera cam = getCamCapture().getCamera();
		if (cam != null) {
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(mCamID, info);

			if (!mBland) {
				if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
					mPreviewEngine.setRotation(PreviewEngine.PREVIEW_ROTATION_0, false, mBland);
				} else {
					mPreviewEngine.setRotation(PreviewEngine.PREVIEW_ROTATION_0, false, mBland);
				}

			} else {
				if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
					mPreviewEngine.setRotation(PreviewEngine.PREVIEW_ROTATION_270, true, mBland);
				} else {
					mPreviewEngine.setRotation(PreviewEngine.PREVIEW_ROTATION_270, true, mBland);
				}
			}
		}
	}

	@Override
	public void focusOnTouch(MotionEvent event) {
		if (getCamCapture() == null) {
			Log.e(TAG, "GetCamCapture() != null");
			return;
		}
		getCamCapture().focusOnTouch(event);
	}

	@Override
	public void mutedLocalStream(int type, int streamid, boolean mute) {
		// Only type 0, audio, is handled: stream 2 mutes the push engine and recorder streams 0
		// and 1; any other id mutes that single recorder stream.
		if (type == 0) {
			// 暂停音频 
			if (streamid == 2) {
				if (mPushEngine != null) {
					mPushEngine.setPushMuted(mute);
				}
				if (mAudioRecord != null) {
					mAudioRecord.setMute(0, mute);
					mAudioRecord.setMute(1, mute);
				}
			} else {
				if (mAudioRecord != null) {
					mAudioRecord.setMute(streamid, mute);
				}
			}
		}
	}

	@Override
	public void mutedRemoteStream(int uid, boolean mute, int streamid, boolean process) {
	}

	@Override
	public int setVideoCompositingLayout(VideoCompositingLayout layout) {
		return -1;
	}

	@Override
	public int clearVideoCompositingLayout() {
		return -1;
	}

	@Override
	public String getPushIp() {
		return mPushEngine != null ? mPushEngine.getPushIp() : null;
	}

	@Override
	public void setVolume(int uid, int volume) {
		if (mAudioRecord != null)
			mAudioRecord.setVolume(uid, volume);
	}

	@Override
	public int setSpeakerphoneVolume(int volume) {
		return 0;
	}

	@Override
	public int startAudioMixing(String musicPath, Boolean bLoopback, Boolean bReplace, int loop) {
		if (mAudioRecord != null) {
			mAudioRecord.musicStart(musicPath);
		} else {
			return -1;
		}
		return 0;
	}

	@Override
	public int stopAudioMixing() {
		// Returns -1 both without a recorder and when no music is playing.
		if (mAudioRecord != null&&mAudioRecord.getIsmusicStart()) {
			mAudioRecord.musicStop();
		} else {
			return -1;
		}
		return 0;
	}

	@Override
	public void pauseAudioMixing(boolean isPause) {
		if (mAudioRecord != null){
			if(isPause)
				mAudioRecord.musicPause();
			else
				mAudioRecord.resumeMusic();
		}
	}

	@Override
	public void changedWorkMode(int WorkMode) {
		if (mAudioRecord != null) {
			mAudioRecord.changedWorkMode(WorkMode);
		}
	}

	public void setEffectType_Ex(int effectType) {
		if (mPreviewEngine != null) {
			mPreviewEngine.setEffectType_Ex(effectType);
		}
	}
	
	@Override
	public void setEffectType(int qualityMode, EffectParam effParam) {
		if (mPreviewEngine != null) {
			mPreviewEngine.setEffectType(qualityMode);
		}
		if (mPushEngine != null) {
			if (effParam == null) {
				effParam = new EffectParam();
			}
			effParam.view_width = mSurfaceView.getMeasuredWidth();
			effParam.view_height = mSurfaceView.getMeasuredHeight();
			mPushEngine.setEffect(qualityMode, effParam, mBeauty_Type);
		}
	}

	@Override
	public void setBeauty(float beauty) {
		// beauty level is not applied here
		if (mPreviewEngine != null) {
		}
		if (mPushEngine != null) {
		}
	}

	@Override
	public Bitmap getBmp() {
		return mPreviewEngine.getBmp();
	}

	@Override
	public void setBeautyPara(int level, int Beauty_type) {
		if (mPreviewEngine != null) {
			mPreviewEngine.setBeautyPara(level, Beauty_type);
		}
	}

	@Override
	public void setFaceBrightLevel(int level) {
		if (mPreviewEngine != null) {
			mPreviewEngine.setBeautyPara(level, 8);
		}
	}

	@Override
	public void setFaceSkinSoftenLevel(int level) {
		if (mPreviewEngine != null) {
			mPreviewEngine.setBeautyPara(level, 7);
		}
	}

	@Override
	public void setAudioProcess(boolean enable) {
		if (mAudioRecord != null)
			mAudioRecord.setAudioProcess(enable);
	}

	@Override
	public boolean isTextureEncodeSupported() {
		return true;
	}

	@Override
	public void setProcessModel(int handleModel) {
	}

	@Override
	public int enableReverb(boolean enable) {
		// Returns -1 when no recorder exists yet.
		return mAudioRecord != null ? mAudioRecord.enableReverb(enable) : -1;
	}

	@Override
	public int voiceChange(int voiceType) {
		if (mAudioRecord != null) {
			mAudioRecord.voiceChange(voiceType);// FIXME 需要完善返回值
		}
		return 0;
	}

	@Override
	public int playEffect(int soundID, String path, boolean loop, double pitch, double pan, double gain) {
		if (mAudioRecord != null){
			mAudioRecord.playSoundsnap(path);
		}else{
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Logger.log("media play error... [what: " + what + "]-> extra: " + extra);
						return false;
					}
				});
			} catch (Exception e) {
				Logger.log(e.toString());
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		}
		return 0;
	}

	@Override
	public int stopEffect(int soundID) {
		if (mAudioRecord != null) {
			mAudioRecord.stopSoundsnap();
		}
		return 0;
	}

	@Override
	public int stopAllEffects() {
		return -1;
	}

	@Override
	public int preloadEffect(int soundID, String filePath) {
		return -1;
	}

	@Override
	public int unloadEffect(int soundID) {
		return -1;
	}

	@Override
	public int pauseEffect(int soundID) {
		return -1;
	}

	@Override
	public int pauseAllEffects() {
		return -1;
	}

	@Override
	public int resumeEffect(int soundID) {
		return -1;
	}

	@Override
	public int resumeAllEffects() {
		return -1;
	}

	@Override
	public boolean glCapture(SurfaceView view, BitmapReadyCallbacks callbacks, int timeoutMs, int flag_keep_render) {
		return false;
	}
	
	/**
	 * Holds the player created by the latest playEffect without a recorder; each such call
	 * replaces it.
	 */
	MediaPlayer mediaPlayer = null;

	public void setStickPic(String stickImagePath){
		// Requires init to have created the preview engine.
		mPreviewEngine.setStickPic(stickImagePath);
	}

	@Override
	public void setStickPicNew(String stickImagePath) {
		if (mPreviewEngine != null){
			mPreviewEngine.setPreprocess(stickImagePath,null,0,2);
		}
	}

	// 双摄像头设置
	 public void openSecondCam(int texturesrc, int firstRotate, SurfaceView surfaceView, Context context){
		 if (mPreviewEngine != null){
			 mPreviewEngine.openSecondCam(texturesrc, firstRotate, surfaceView, context);
		 }
	 }

	 public void closeSecondCam(){
		 if (mPreviewEngine != null){
			 mPreviewEngine.closeSeondCam();
		 }
	 }

	public EGLContext getEglContext() {
		return mPreviewEngine != null ? mPreviewEngine.getEglContext() : null;
	}

	@Override
	public void setSoftEncode(boolean bSoftEncode) {
		mbSoftEncode = bSoftEncode;
	}

	public int enableLastMileTest() {
		return -1;
	}

	public int disableLastMileTest() {
		return -1;
	}
	
	@Override
	public void setFocus(int x, int y) {
		getCamCapture().setFocus(x, y);
	}

	@Override
	public void setIsAdaptiveBitrate(boolean enable) {
		// Stored for the next startPush and applied at once if a push engine already exists.
		mAdaptiveBitrate = enable;
		if (mPushEngine != null){
			mPushEngine.setIsAdaptiveBitrate(mAdaptiveBitrate);
		}
	}

	@Override
	public void setBitrateOnFly(int realBitrate) {
		if (mPushEngine != null){
			mPushEngine.setBitrateOnFly(realBitrate);
		}
	}

	public boolean kkGLSurfaceViewCapture(BitmapReadyCallbacks callbacks, int timeoutMs) {
		// Returns false when no preview engine exists; otherwise the preview engine's capture
		// decides.
		return mPreviewEngine != null && mPreviewEngine.capture(callbacks, timeoutMs);
	}
}

/*
 * Wraps a native push and record engine. createEngine validates PushParam, chooses hardware or
 * software encoding and creates the native engine; startPush or startRecord then opens a session,
 * and pushVideoData and pushAudioData feed frames into it. Inherited state links the calls:
 * engineHandle must be nonzero and pushStatus must be 1 before any data is accepted. With hardware
 * encoding, frames go to audioQueue and videoQueue, with EncodeAudio and EncodeVideo started
 * alongside, or video goes to a TextureEncoder in push mode 2. Otherwise frames go straight to
 * native calls. stopPush or stopRecord tears the encoders down, and destoryEngine releases the
 * native engine.
 */
package com.galmeto.engine.push;

import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import com.galmeto.engine.live.BeautyFlag;
import com.galmeto.engine.live.EffectParam;
import com.galmeto.engine.push.lib.KkMediaMuxer;
import com.galmeto.engine.util.AndroidUtils;

import java.util.Arrays;

public class PushEngine extends BaseEngine
{
	private static String TAG = "PushEngine";
	
	/**
	 * Volatile because RunTextureVideo threads read it on every loop pass to decide when to stop.
	 */
	private volatile boolean runBackGround = false;
	/**
	 * The current background ticker. A RunTextureVideo loop exits once this field no longer refers
	 * to it, so assigning a new ticker retires the old thread.
	 */
	private volatile RunTextureVideo bgTextureVideo = null;
	/**
	 * Created only in createEngine, so getTransmitSize needs createEngine to have run first.
	 */
	private AndroidUtils androidUtils = null;
	/**
	 * Only startRecord creates a muxer. startPush sets this to null, so encoders for a live push
	 * receive no muxer.
	 */
	private KkMediaMuxer mMuxer = null;
	private boolean mIsPush = true;
	
	public PushEngine()
	{
		super();
	}
	
	/************************************************************************
	 * 创建推流引擎
	 * @param pushParam：推流参数
	 * @return 返回码：0：成功；其他：失败
	 ***********************************************************************/
	public int createEngine(PushParam pushParam)
	{
		// Every validation failure below returns this default of -1.
		int ret = -1;
		Log.i(TAG, "PushEngine createEngine");
		System.out.println("PushEngine createEngine");
		if(pushParam == null)
		{
			Log.e(TAG, "[PUSH] push param is null, please input param value!");
			return ret;
		}
		if(!PushParam.checkSupportType(pushParam.getAudioChannel(), PushParam.SUPPORT_AUDIO_CHANNEL))
		{
			Log.e(TAG, "[PUSH] push param audio channel is not support, please input param value again!");
			return ret;
		}
		if(!PushParam.checkSupportType(pushParam.getAudioSampleRate(), PushParam.SUPPORT_AUDIO_SAMPLERATE))
		{
			Log.e(TAG, "[PUSH] push param audio sample rate is not support, please input param value again!");
			return ret;
		}
		if(!PushParam.checkSupportType(pushParam.getVideoFormat(), PushParam.SUPPORT_VIDEO_FORMAT))
		{
			Log.e(TAG, "[PUSH] push param video format is not support, it support NV21, please input param value again!");
			return ret;
		}
		//エンジンのエンコードフォーマット
		pushParam.setDstVideoFormat(
				PushParam.PUSH_VIDEO_FORMAT_I420);
		//类型：如果是平滑发包，开启硬编码
		if(pushParam.getPushMode() == 2)
		{
			//判断是否支持硬编，如果不支持，就不能使用平滑发包
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				// Push mode 2 (smooth sending) needs JELLY_BEAN_MR2 or later. On older devices
				// creation fails with -1 rather than falling back.
				Log.e(TAG, "[PUSH] push param push mode smooth is not support, the android sdk is too less!");
				return ret;
			}
			else
			{
				// Smooth mode forces hardware encoding, whatever encode type the caller set.
				pushParam.setEncodeType(PushParam.PUSH_DATA_HARD_ENCODE);
			}
		}
		if(pushParam.getEncodeType() == PushParam.PUSH_DATA_HARD_ENCODE)
		{
			// This may downgrade the encode type to software and round the video size up, so it
			// must run before pushParam is handed to native_create.
			hardEncodeInit(pushParam);
		}
		// Reset to 0 (not started) before the native engine exists.
		pushStatus = 0;
		ret = native_create(pushParam);
		// Stored whatever ret is. Other methods test engineHandle, not this return value, to know
		// whether creation succeeded.
		this.pushParam = pushParam;
		androidUtils = new AndroidUtils();
		Log.i(TAG, "PushEngine createEngine ret = " + ret + "       engineHandle = " + engineHandle);
		System.out.println("PushEngine createEngine ret = " + ret + "       engineHandle = " + engineHandle);
		return ret;
	}
	
	/************************************************************************
	 * 销毁推流引擎
	 * @return 返回码：0：成功；其他：失败
	 ***********************************************************************/
	public int destoryEngine()
	{
		int ret = 0;
		Log.i(TAG, "PushEngine destoryEngine");
		System.out.println("PushEngine destoryEngine");
		//判断是否创建成功
		if(engineHandle == 0)
		{
			// Nothing was created, so destruction counts as success and returns 0.
			return ret;
		}
		pushStatus = 0;
		{
			ret = native_destory();
			if(ret != 0)
			{
				Log.e(TAG, "PushEngine destoryEngine ERROR ret = " + ret);
				System.out.println("PushEngine destoryEngine ERROR ret = " + ret);
			}
		}
		// Cleared even when native_destory fails, so later calls treat the engine as not created
		// and a second destroy returns 0.
		engineHandle = 0;
		return ret;
	}
	
	/************************************************************************
	 * 判断当前是否使用硬编码
	 * @return true：是；false：否
	 ***********************************************************************/
	public boolean isSupportHWEncode()
	{
		return pushParam != null && pushParam.getEncodeType() == PushParam.PUSH_DATA_HARD_ENCODE;
	}
	/************************************************************************
	 * 开始推流
	 * @param pushURL：推流地址
	 * @return 返回码：0：成功；其他：失败
	 ***********************************************************************/
	public int startPush(String pushURL)
	{
		int ret = -1;
		Log.i(TAG, "PushEngine startPush");
		System.out.println("PushEngine startPush");
		// Status 1 means a push or recording session is running, so a second start is rejected
		// with -1.
		if(pushStatus == 1)
		{
			Log.e(TAG, "PushEngine[ startPush ] The engine pushStatus == PushParam.KKPUSH_STATUS_START!!");
			System.out.println("PushEngine[ startPush ] The engine pushStatus == PushParam.KKPUSH_STATUS_START!!");
			return ret;
		}
		if(engineHandle == 0)
		{
			Log.e(TAG, "PushEngine[ startPush ] The engine is not create, please create first!!");
			System.out.println("PushEngine[ startPush ] The engine is not create, please create first!!");
			return ret;
		}
		if(pushURL == null || "".equalsIgnoreCase(pushURL))
		{
			Log.e(TAG, "PushEngine[PUSH] push pushURL can not null!");
			System.out.println("PushEngine[PUSH] push pushURL can not null!");
			return ret;
		}
		//ハードエンコード初期化
		if(pushParam.getEncodeType() == PushParam.PUSH_DATA_HARD_ENCODE)
		{
			try
			{
				// A live push hands the encoders a null muxer and true, whereas startRecord hands
				// them a KkMediaMuxer and false.
				mMuxer = null;
				encodeAudio = null;
				encodeAudio = new EncodeAudio(this, pushParam, mMuxer, true);
				encodeAudio.start();
				
				// Outside push mode 2, frames are encoded by EncodeVideo. In mode 2, video comes
				// from textures through TextureEncoder instead.
				if(pushParam.getPushMode() != 2)
				{
					encodeVideo = new EncodeVideo(this, pushParam, mMuxer, true);
					encodeVideo.start();
				}else{
					//创建纹理编码器，用于编码纹理
					textureEncoder = new TextureEncoder(mMuxer, true);
				}
			}
			catch(Exception e)
			{
				Log.e(TAG, "PushEnginestartPush hard encode is error!");
				System.out.println("PushEnginestartPush hard encode is error!");
				// Only the audio encoder is undone here. The -2 return separates encoder setup
				// failure from the -1 precondition failures.
				if(encodeAudio != null)
				{
					encodeAudio.stopThread();
					encodeAudio = null;
				}
				return -2;
			}
		}
		// Zero means no audio has arrived yet; pushAudioData sets it from the first audio pts.
		startPushTime = 0;
		{
			Log.i(TAG, "before PushEngine native_startPush");
			System.out.println("before PushEngine native_startPush");
			ret = native_startPush(pushURL);
			Log.i(TAG, "after PushEngine native_startPush");
			System.out.println("after PushEngine native_startPush");
			if(ret != 0)
			{
				Log.e(TAG, "PushEngine startPush ERROR ret = " + ret);
				System.out.println("PushEngine startPush ERROR ret = " + ret);
			}
			else
			{
				// Status becomes 1 only when the native start succeeds.
				pushStatus = 1;
			}
		}
		
		return ret;
	}
	
	/************************************************************************
	 * 停止推流
	 * @return 返回码：0：成功；其他：失败
	 ***********************************************************************/
	public int stopPush()
	{
		int ret = 0;
		Log.i(TAG, "PushEngine stopPush");
		System.out.println("PushEngine stopPush");
		if(engineHandle == 0)
		{
			Log.e(TAG, "PushEngine[ stopPush ] The engine is not create, please create first!!");
			System.out.println("PushEngine[ stopPush ] The engine is not create, please create first!!");
			return -1;
		}
		// Marked stopped first, so pushVideoData and pushAudioData return -3 while the encoders
		// are being torn down.
		pushStatus = 2;
		if(pushParam.getEncodeType() == PushParam.PUSH_DATA_HARD_ENCODE)
		{
			// In mode 2 the texture encoder is stopped and dropped. Otherwise pending frames are
			// cleared before the video encoder thread stops.
			if(pushParam.getPushMode() == 2 && textureEncoder != null)
			{
				textureEncoder.stopRecording();
				textureEncoder = null;
			} else{
				if(encodeVideo != null)
				{
					videoQueue.clear();
					encodeVideo.stopThread();
				}
			}
			if(encodeAudio != null)
			{
				audioQueue.clear();
				encodeAudio.stopThread();
			}
		}
		// Leaving background mode makes any RunTextureVideo loop exit.
		runBackGround = false;
		startPushTime = 0;
		// The native stop runs with or without hardware encoding, and its result becomes the
		// return value.
		ret = native_stopPush();
		if(ret != 0)
		{
			Log.e(TAG, "PushEngine stopPush ERROR ret = " + ret);
			System.out.println("PushEngine stopPush ERROR ret = " + ret);
		}else {
			pushStatus = 2;
		}
		Log.i(TAG, "leave stopPush, textureEncoder="+textureEncoder);
		System.out.println("leave stopPush, textureEncoder="+textureEncoder);
		return ret;
	}
	
	/************************************************************************
	 * 开始录制
	 * @param recordUrl：录制地址
	 * @return 返回码：0：成功；其他：失败
	 ***********************************************************************/
	public int startRecord(String recordUrl)
	{
		int ret = -1;
		Log.i(TAG, "PushEngine startRecord");
		System.out.println("PushEngine startRecord");
		if(pushStatus == 1)
		{
			Log.e(TAG, "PushEngine[ startRecord ] The engine pushStatus == PushParam.KKPUSH_STATUS_START!!");
			System.out.println("PushEngine[ startRecord ] The engine pushStatus == PushParam.KKPUSH_STATUS_START!!");
			return ret;
		}
		if(engineHandle == 0)
		{
			Log.e(TAG, "PushEngine[ startRecord ] The engine is not create, please create first!!");
			System.out.println("PushEngine[ startRecord ] The engine is not create, please create first!!");
			return ret;
		}
		if(recordUrl == null || "".equalsIgnoreCase(recordUrl))
		{
			Log.e(TAG, "PushEngine[Record] startRecord url can not null!");
			System.out.println("PushEngine[Record] startRecord url can not null!");
			return ret;
		}
		//ハードエンコード初期化
		if(pushParam.getEncodeType() == PushParam.PUSH_DATA_HARD_ENCODE)
		{
			try
			{
				encodeAudio = null;
				// Recording writes an MPEG-4 file at recordUrl through KkMediaMuxer, and only on
				// the hardware-encoding path.
				mMuxer = new KkMediaMuxer(recordUrl, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				encodeAudio = new EncodeAudio(this, pushParam, mMuxer, false);
				encodeAudio.start();
				if(pushParam.getPushMode() != 2)
				{
					encodeVideo = new EncodeVideo(this, pushParam, mMuxer, false);
					encodeVideo.start();
				} else {
					textureEncoder = new TextureEncoder(mMuxer, false);
				}
			}
			catch(Exception e)
			{
				Log.e(TAG, "PushEnginestartRecord hard encode is error!");
				System.out.println("PushEnginestartRecord hard encode is error!");
				if(encodeAudio != null)
				{
					encodeAudio.stopThread();
					encodeAudio = null;
				}
				// On failure the muxer is stopped too, so it does not outlive the failed start.
				if(mMuxer != null)
				{
					mMuxer.stopMuxer();
					mMuxer = null;
				}
				return -2;
			}
		}
		startPushTime = 0;
		ret = 0;
		// Recording makes no native call. Status 1 alone lets pushAudioData and pushVideoData
		// accept frames.
		pushStatus = 1;
		return ret;
	}
	
	/************************************************************************
	 * 停止录制
	 * @return 返回码：0：成功；其他：失败
	 ***********************************************************************/
	public int stopRecord()
	{
		int ret = 0;
		Log.i(TAG, "PushEngine stopRecord");
		System.out.println("PushEngine stopRecord");
		if(engineHandle == 0)
		{
			Log.e(TAG, "PushEngine[ stopRecord ] The engine is not create, please create first!!");
			System.out.println("PushEngine[ stopRecord ] The engine is not create, please create first!!");
			return -1;
		}
		// Marked stopped before teardown, so incoming frames are rejected with -3 meanwhile.
		pushStatus = 2;
		if(pushParam.getEncodeType() == PushParam.PUSH_DATA_HARD_ENCODE)
		{
			if(pushParam.getPushMode() == 2 && textureEncoder != null)
			{
				textureEncoder.stopRecording();
				textureEncoder = null;
			} else{
				if(encodeVideo != null)
				{
					videoQueue.clear();
					encodeVideo.stopThread();
				}
			}
			if(encodeAudio != null)
			{
				audioQueue.clear();
				encodeAudio.stopThread();
			}
		}
		runBackGround = false;
		startPushTime = 0;
		pushStatus = 2;
		// Only the reference is dropped here; this method does not stop the muxer.
		mMuxer = null;
		Log.i(TAG, "leave stopRecord, textureEncoder="+textureEncoder);
		System.out.println("leave stopRecord, textureEncoder="+textureEncoder);
		return ret;
	}
	
	/************************************************************************
	 * 推视频数据
	 * @param videodata：视频数据
	 * @param pts：时间戳
	 * @return 返回码：0：成功；其他：失败
	 ***********************************************************************/
	public int pushVideoData(byte[] videodata, long pts)
	{
		int ret = 0;
		if(engineHandle == 0)
		{
			Log.e(TAG, "pushVideoData: The engine is not create, please create first!!");
			return -1;
		}
		// Returns -3 for frames that arrive outside a running session.
		if(pushStatus != 1)
		{
			Log.e(TAG, "pushVideoData: The engine is not start push, please wait!!");
			return -3;
		}
		// In push mode 2, video arrives through TextureEncoder, so byte frames are ignored and 0
		// is returned.
		if(pushParam.getPushMode() == 2)
		{
			return ret;
		}
		if(pushParam.getEncodeType() == PushParam.PUSH_DATA_HARD_ENCODE && encodeVideo != null)
		{
			// Video frames that come before the first audio frame are dropped with -2, because the
			// time origin is not yet known.
			if(startPushTime == 0)
			{
				// 起始时间由第一帧音频设置，之前的视频帧不送编码
				return -2;
			} else {
				// The pts is made relative to the first audio pts. If audio started at 5000 and
				// this frame has pts 5040, it is queued with timestamp 40.
				videoData = new SendData(videodata, videodata.length, 0, 0, pts - startPushTime);
				videoQueue.offer(videoData);
			}
		}else{
			// On the software path, the native engine receives the raw frame, the absolute pts and
			// the adaptive-bitrate flag.
			ret = native_pushVideoData(videodata, 0, pts, getIsAdaptiveBitrate());
			if(ret != 0)
			{
				Log.e(TAG, "pushVideoData ERROR ret = " + ret);
			}
		}
		return ret;
	}
	
	/************************************************************************
	 * 推音频数据
	 * @param audiodata：音频数据
	 * @param audioSize：数据长度
	 * @param pts：时间戳
	 * @return 返回码：0：成功；其他：失败
	 ***********************************************************************/
	@Override
	public int pushAudioData(byte[] audiodata, int audioSize, long pts)
	{
		int ret = 0;
		if(engineHandle == 0)
		{
			Log.e(TAG, "pushAudioData: The engine is not create, please create first!!");
			return -1;
		}
		if(pushStatus != 1)
		{
			Log.e(TAG, "pushAudioData: The engine is not start push, please wait!!");
			return -3;
		}
		byte[] pushData = audiodata;
		// When muted, a zero-filled buffer of audioSize bytes replaces the data, so silence is
		// sent while the timing stays intact.
		if(isPushMuted())
		{
			pushData = new byte[audioSize];
			Arrays.fill(pushData, (byte)0);
		}
		if(pushParam.getEncodeType() == PushParam.PUSH_DATA_HARD_ENCODE && encodeAudio != null)
		{
			if(startPushTime == 0)
			{
				// The first audio pts becomes the session's time origin for both audio and video.
				startPushTime = pts;
			}
			// For example, a first pts of 5000 gives startPushTime 5000, and a later frame at 5023
			// is queued with 23.
			audioData = new SendData(pushData, audioSize, 0, 0, pts - startPushTime);
			audioQueue.offer(audioData);
		}else{
			ret = native_pushAudioData(pushData, audioSize, pts);
			if(ret != 0)
			{
				Log.e(TAG, "pushAudioData ERROR ret = " + ret);
			}
		}
		return ret;
	}
	
	/************************************************************************
	 * 码率调节
	 * @param isEnabled：码率调节:true:开启；false:不开启
	 * @return 返回码：0：成功；其他：失败
	 ***********************************************************************/
	public int setChangeBitRate(boolean isEnabled)
	{
		int ret = native_setChangeBitRate(isEnabled);
		if(ret != 0)
		{
			Log.e(TAG, "setChangeBitRate ERROR ret = " + ret);
		}
		return ret;
	}
	
	/************************************************************************
	 * 是否开启视频预推流功能
	 * @param isEnabled-预推流开关标志:true:打开预推流，false:关闭预推流
	 * @return 返回码：0：成功；其他：失败
	 ***********************************************************************/
	public int setNoVideoPrePush(boolean isEnabled)
	{
		int ret = native_setNoVideoPrePush(isEnabled);
		if(ret != 0)
		{
			Log.e(TAG, "setNoVideoPrePush ERROR ret = " + ret);
		}
		return ret;
	}
	
	/************************************************************************
	 * 是否静音
	 * @param isMuted:true:静音
	 * @return 返回码：0：成功；其他：失败
	 ***********************************************************************/
	public int setPushMuted(boolean isMuted)
	{
		int ret = native_setMuted(isMuted);
		if(ret != 0)
		{
			Log.e(TAG, "setPushMuted ERROR ret = " + ret);
		}
		return ret;
	}
	
	/************************************************************************
	 * 获得推流数据大小
	 * @return 推流数据大小
	 ***********************************************************************/
	public long getTransmitSize()
	{
		// Needs androidUtils, which only createEngine creates.
		return androidUtils.getTotalBytes();
	}
	
	/************************************************************************
	 * 是否ミュート
	 * @return true:ミュート
	 ***********************************************************************/
	public boolean isPushMuted()
	{
		return  native_isMuted();
	}
	
	/************************************************************************
	 * 画像反転
	 * @param flip：反転識別子
	 ***********************************************************************/
	@Override
	public void setVideoFlip(int flip)
	{
		// Flip values other than 0, 2 and 4 are ignored without any native call.
		if(flip == 2 || flip == 4 || flip == 0)
		{
			native_setVideoFlip(flip);
		}
	}
	
	/************************************************************************
	 * 画像フリップフラグ設定
	 * @param flip
	 ***********************************************************************/
	public void setVideoFlipMult(int flip[])
	{
		// Null or empty arrays are ignored without any native call.
		if(flip == null || flip.length == 0)
		{
			return;
		}
		native_setVideoFlipMult(flip);
	}
	
	/************************************************************************
	 * 设置视频上下左右距离（裁剪画面）
	 * @param mRect：上下左右距离
	 * @return 返回码：0：成功；其他：失败
	 ***********************************************************************/
	public int setVideoRect(MRect mRect)
	{
		return native_setVideoRect(mRect);
	}
	
	/************************************************************************
	 * 画像回転
	 * @param rotation：旋转角度
	 * @return 返回码：0：成功；其他：失败
	 ***********************************************************************/
	@Override
	public int setVideoRotate(int rotation)
	{
		return native_setVideoRotate(rotation);
	}
	
	/************************************************************************
	 * 设置当前应用是否切到后台
	 * @param isBackGround：是否运行在后台
	 ***********************************************************************/
	public int setRunBackGround(boolean isBackGround)
	{
		int ret = 0;
		Log.i(TAG, "enter setRunBackGround, isBackGround = " + isBackGround);
		System.out.println("enter setRunBackGround, isBackGround = " + isBackGround);
		// Background changes are ignored unless a session is running (status 1). A repeated call
		// with the same value also does nothing.
		if(pushStatus != 1)
		{
			return ret;
		}
		if(runBackGround == isBackGround)
		{
			return ret;
		}
		runBackGround = isBackGround;
		if(runBackGround && pushParam.getEncodeType() == PushParam.PUSH_DATA_HARD_ENCODE)
		{
			// Each switch into background starts a fresh ticker thread and publishes it in
			// bgTextureVideo, which tells any earlier ticker to exit.
			RunTextureVideo textureVideo = new RunTextureVideo();
			bgTextureVideo = textureVideo;
			new Thread(textureVideo).start();
		}
		if(textureEncoder != null)
		{
			// The texture encoder is told about the change in both directions, into and out of
			// background.
			textureEncoder.setBackGround(runBackGround);
		}
		// Returns the native result; the early returns above give 0.
		ret = native_setRunBackGround(isBackGround);
		return ret;
	}
	
	/************************************************************************
	 * 设置美颜效果
	 * @param effectType：效果类型
	 * @param effectParams：效果参数
	 * @param engineType：美颜引擎类型
	 ***********************************************************************/
	@Override
	public void setEffect(int effectType, EffectParam effectParams, int engineType)
	{
		int effectParam = effectType;
		// KK_ENGINE sends effect 0 and ARCSOFT_ENGINE040117 sends 0xf, both replacing the caller's
		// value; other engine types pass effectType through unchanged.
		if(engineType == BeautyFlag.KK_ENGINE)
		{
			effectParam = 0x0;
		} else if(engineType == BeautyFlag.ARCSOFT_ENGINE040117)
		{
			effectParam = 0xf;
		}
		native_setPushEffect(effectParam);
		// Only an existing texture encoder, created in push mode 2, also receives the effect,
		// together with the current width and height.
		if(textureEncoder != null  && pushParam != null)
		{
			textureEncoder.setEffectProgram(effectParam, pushParam.getVideoWidth(), pushParam.getVideoHeight(), effectParams);
		}
	}
	
	/************************************************************************
	 * 设置视频预览分辨率和视频格式
	 * @param width-视频的宽
	 * @param height-视频的高
	 * @param format-视频数据格式
	 ***********************************************************************/
	public int setPreviewSizeFormat(int width, int height, int format)
	{
		return native_setPreviewSizeFormat(width, height, format);
	}
	
	/************************************************************************
	 * 获得推送时延
	 * @return 推送时延
	 ***********************************************************************/
	public int getPushDelay()
	{
		return native_getPushDelay();
	}
	
	/************************************************************************
	 * 获得推送IP地址
	 * @return 推送IP地址
	 ***********************************************************************/
	@Override
	public String getPushIp()
	{
		return native_getPushIp();
	}
	
	/**
	 * ハードエンコード準備
	 */
	private void hardEncodeInit(PushParam pushParam)
	{
		Log.i(TAG, "hardEncodeInit");
		System.out.println("hardEncodeInit");
		//SDK The version
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			//Build.VERSION_CODES.KITKAT[4.4  API19]
			Log.i(TAG, "Phone does not support the MediaCodec API, SDK need > JELLY_BEAN_MR2");
			// Below KITKAT the engine falls back to software encoding. This gate is stricter than
			// the JELLY_BEAN_MR2 check in createEngine.
			System.out.println("Phone does not support the MediaCodec API, SDK need > JELLY_BEAN_MR2");
			pushParam.setEncodeType(PushParam.PUSH_DATA_SOFT_ENCODE);
			return;
		}
		//MediaCodec API Check
		try
		{
			// Reflection probe: if the MediaCodec class cannot be loaded, encoding falls back to
			// software.
			Class.forName("android.media.MediaCodec");
			Log.i(TAG, "Phone supports the MediaCoded API");
		}
		catch (ClassNotFoundException e)
		{
			Log.i(TAG, "Phone does not support the MediaCodec API");
			pushParam.setEncodeType(PushParam.PUSH_DATA_SOFT_ENCODE);
			return;
		}
		int width = 0;
		int height = 0;
		MRect mRect = pushParam.getVideoRect();
		if(mRect != null)
		{
			// Width is rounded up to a multiple of 32 and height to a multiple of 16, moving the
			// crop rect's right and bottom edges out. For example, left 0 and right 1270 give
			// width 1270 with remainder 22, so right and width both grow by 10, to 1280.
			width = mRect.right - mRect.left;
			int r = (width % 32);
			if(r != 0)
			{
				mRect.right += (32 - r);
				width += (32 - r);
				pushParam.setVideoWidth(width);
			}
			height = mRect.bottom - mRect.top;
			r = (height % 16);
			if(r != 0)
			{
                height += (16-r);
				mRect.bottom += (16 - r);
				pushParam.setVideoHeight(height);
			}
		}else{
			// Without a rect, the configured size is rounded the same way. A height of 718 has
			// remainder 14 and becomes 720.
			width = pushParam.getVideoWidth();
			if(width % 32 != 0)
			{
				width = width + (32 - (width % 32));
				pushParam.setVideoWidth(width);
			}
			height = pushParam.getVideoHeight();
			if(height % 16 != 0)
			{
				height = height + (16 - (height % 16));
				pushParam.setVideoHeight(height);
			}
		}
		//非平滑发包模式下初始化视频硬编码器
		if(pushParam.getPushMode() != 2)
		{
			try
			{
				// This probe encoder is built with a null muxer, and any exception downgrades to
				// software encoding.
				encodeVideo = new EncodeVideo(this, pushParam, null, true);
			}
			catch (Exception e)
			{
				pushParam.setEncodeType(PushParam.PUSH_DATA_SOFT_ENCODE);
				return;
			}
			// The size of one 4:2:0 frame at 1.5 bytes per pixel: 1280x720 gives 1382400.
			videoBufSize = width * height * 3 / 2;
			int colorFormat = encodeVideo.getColorFormat();
			// A color format of 0 forces software encoding. Any other value replaces the I420
			// target set in createEngine.
			if(colorFormat != 0)
			{
				pushParam.setDstVideoFormat(colorFormat);
			}else {
				Log.e(TAG, "hard encode video color is not support, using soft encode !");
				pushParam.setEncodeType(PushParam.PUSH_DATA_SOFT_ENCODE);
			}
			
		}

	}
	
	/**
	 * Background frame ticker. Every baseTime (60) ms it asks the texture encoder for a frame with
	 * a rising index, for as long as background mode lasts and it is still the current ticker.
	 */
	protected class RunTextureVideo implements Runnable{
		
		private int baseTime = 60;
		private int index = 0;
		
		public RunTextureVideo()
		{
			super();
			// Indices start at 1 for each new ticker.
			index = 1;
		}
		
		
		@Override
		public void run() {
			// The identity check against bgTextureVideo lets a newer ticker replace this one
			// without interrupting it.
			while(runBackGround && bgTextureVideo == this)
			{
				if(pushParam.getPushMode() == 2 && textureEncoder != null)
				{
					textureEncoder.bgFrameAvailable(index++, baseTime);
				}
				
				try {
					Thread.sleep(baseTime);
				} catch (InterruptedException e) {
					// An interrupt only cuts one sleep short; the loop condition alone decides
					// when to stop.
					e.printStackTrace();
				}
			}
			
		}
		
	}
	
}

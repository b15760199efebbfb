/*
 * Runs a dedicated looper thread that draws incoming GL texture frames through a selectable GPU
 * filter into a video encoder's input surface. Public methods run on the caller's thread and only
 * queue messages to EncoderHandler. The handler then calls the private handle and apply methods,
 * in queue order, on the encoder thread, which alone touches the EGL core, renderer and encoder.
 * startRecording2 must come first: it spawns the thread, blocks until the handler exists, then
 * queues the start. The pause and resume bookkeeping appends to lists owned by the caller, and
 * computePresentationTime shifts timestamps so paused gaps vanish from the output.
 */
package com.galmeto.audio;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLException;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.IntBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import com.galmeto.config.Preferences;
import com.galmeto.engine.push2.Geometry;
import com.galmeto.filter.curve.Rotation2;
import com.galmeto.beauty.gpu.BaseFilter;
import com.galmeto.beauty.gpu.BeautyFilter;
import com.galmeto.beauty.gpu.BeautyFilter2;
import com.galmeto.beauty.gpu.BlurFilter;
import com.galmeto.beauty.gpu.CoolFilter;
import com.galmeto.beauty.gpu.EdgeFilter;
import com.galmeto.beauty.gpu.EglCore2;
import com.galmeto.beauty.gpu.EglWindowSurface;
import com.galmeto.beauty.gpu.GlRenderer;
import com.galmeto.beauty.gpu.GrainFilter;
import com.galmeto.beauty.gpu.LutFilter;
import com.galmeto.beauty.gpu.MirrorFilter;
import com.galmeto.beauty.gpu.SepiaFilter;
import com.galmeto.beauty.gpu.SharpenFilter;
import com.galmeto.beauty.gpu.VignetteFilter;
import com.galmeto.beauty.gpu.WarmFilter;

public class BitrateSetter implements Runnable {
	private VideoEncoder mediaEncoder;

	private Muxer mediaOutput;

	/**
	 * Guarded by lock; set by startRecording2 and cleared by stopRecording2 or when the encoder
	 * thread's loop ends.
	 */
	private boolean recordingRunning;

	/**
	 * Created inside run on the encoder thread, and null before that thread starts and after its
	 * loop ends; senders check threadReady under lock before using it.
	 */
	private volatile EncoderHandler handler;

	/**
	 * Guards threadReady, recordingRunning and handler, and carries the wait/notify handshake
	 * between startRecording2 and run.
	 */
	private Object lock;

	private boolean threadReady;

	private EglCore2 eglCore;

	private EglWindowSurface inputSurface;

	private GlRenderer glRenderer;
	
	private BaseFilter activeFilter;

	/**
	 * Written only on the encoder thread through MSG_UPDATE_TEXTURE; handleFrameAvailable draws
	 * this texture.
	 */
	private int textureId;

	private Rotation2 videoConfig;
	private boolean keepAspect;
	private boolean mirrored;

	public boolean inBackground = false;

	/**
	 * Set when returning to the foreground on most devices; the next updateTextureAndContext call
	 * consumes it by queueing a shared-context rebuild.
	 */
	private boolean contextUpdatePending = false;
	private static final boolean debugEnabled = Preferences.isEnabled();

	private int frameIndex;

	/**
	 * Last nonzero timestamp queued for encoding; markPauseStart records it as the start of a
	 * pause.
	 */
	private long lastTimestamp;

	private static long frameEnterTime, frameSentTime, frameHandledTime,
			drainStartTime, frameLeaveTime;

	/**
	 * pauseStartTimes gets lastTimestamp at each pause, and resumeTimes gets the nanoTime of the
	 * first frame after each resume.
	 */
	private List<Long> pauseStartTimes = null;
	private List<Long> resumeTimes = null;
	/**
	 * resumeFrameCounts gets the encoder frame count at each resume, and pauseFlags gets one entry
	 * per resume, true when frames were dropped.
	 */
	private List<Long> resumeFrameCounts = null;
	private List<Boolean> pauseFlags = null;

	/**
	 * True from markPauseStart until the first unpaused frame consumes it in
	 * computePresentationTime.
	 */
	private boolean pausePending;

	private boolean firstFrame = true;
	private long firstSampleTime = 0;

	/**
	 * Timestamp of the previous accepted frame; it is both the floor in adjustTimestamp and the
	 * base in scheduleFrame.
	 */
	private long lastFrameTime = 0;

	private volatile boolean paused = false;
	private volatile boolean released = false;
	/**
	 * Counts incrementDropCount calls since the last resume; changePauseState turns it into true
	 * pauseFlags entries and resets it.
	 */
	private int dropCount = 0;
	
	/**
	 * While paused, one frame is read back into screenshot; the next unpaused frame clears both
	 * fields.
	 */
	private Bitmap screenshot = null;
	private boolean hasCaptured = false;
	
	private float playbackSpeed = 1.0f;
	private List<Float> speedList = null;

	public BitrateSetter(Muxer mediaOutput, List<Long> pauseStartTimes,
			List<Long> resumeTimes, List<Long> resumeFrameCounts,
			List<Boolean> pauseFlags, List<Float> speedList) {
		inBackground = false;
		this.lock = new Object();
		this.mediaOutput = mediaOutput;
		this.pauseStartTimes = pauseStartTimes;
		this.resumeTimes = resumeTimes;
		this.resumeFrameCounts = resumeFrameCounts;
		this.pauseFlags = pauseFlags;
		// Adds an entry of 1 before any resume is recorded; changePauseState appends one more per
		// resume.
		this.resumeFrameCounts.add(Long.valueOf(1L));
		this.speedList = speedList;
	}
	
	private SurfaceTexture sourceTexture = null;
	/**
	 * Source of the transform matrix used by scheduleFrame; without it scheduleFrame queues
	 * nothing.
	 */
	public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
		this.sourceTexture = surfaceTexture;
	}

	public void startRecording2(EncoderConfig encoderConfig,
			Rotation2 videoConfig, boolean keepAspect, boolean mirrored2) {
		if (debugEnabled) {
			Log.i("SVEngine", "TextureEncoder: startRecording()");
		}

		synchronized (lock) {
			// A second start while running returns at once, without a new thread or start message.
			if (recordingRunning) {
				if (debugEnabled) {
					Log.i("SVEngine", "Encoder thread already running");
				}
				return;
			}
			recordingRunning = true;
			inBackground = false;
			contextUpdatePending = false;
			// Stored before the thread starts so that prepareEncoder builds its GlRenderer with
			// these values.
			this.videoConfig = videoConfig;
			this.keepAspect = keepAspect;
			this.mirrored = mirrored2;
			new Thread(this, "TextureEncoder").start();
			// Waits until run has created the handler and set threadReady; the loop absorbs
			// spurious wakeups, and interrupts are swallowed so the wait continues.
			while (!threadReady) {
				try {
					lock.wait();
				} catch (InterruptedException ie) {
				}
			}
		}
		// Sent outside the lock; handler is non-null here because threadReady was just seen true.
		handler.sendMessage(handler.obtainMessage(
				EncoderHandler.MSG_START_RECORDING, encoderConfig));
	}

	public void stopRecording2() {
		if (debugEnabled) {
			Log.i("SVEngine", "TextureEncoder: stopRecording()");
		}

		synchronized (lock) {

			// If the encoder thread never started, nothing is queued.
			if (!threadReady || handler == null) {
				return;
			}
			recordingRunning = false;
		}
		// STOP comes before QUIT, so the encoder is drained and released before the looper ends.
		handler.sendMessage(handler
				.obtainMessage(EncoderHandler.MSG_STOP_RECORDING));
		handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_QUIT));
	}

	public boolean isRecording() {
		synchronized (lock) {
			return recordingRunning;
		}
	}

	/**
	 * Unlike the other senders this does not check threadReady, so it needs a running encoder
	 * thread; updateTextureAndContext calls it only after that check.
	 */
	public void updateSharedContext(EGLContext sharedCtxt) {
		if (debugEnabled) {
			Log.i("SVEngine",
					"before TextureEncoder: updateSharedContext sendMessage");
		}
		handler.sendMessage(handler.obtainMessage(
				EncoderHandler.MSG_UPDATE_SHARED_CONTEXT, sharedCtxt));
	}

	/**
	 * Example: a pause recorded at lastTimestamp 10 s, first frame after resume at nanoTime 15 s,
	 * returns 10.05 s and records 15 s; a frame at 15.033 s then returns 15.033 + 10 - 15 = 10.033
	 * s.
	 */
	public long computePresentationTime() {
		long ret;
		long curTime = System.nanoTime();

		if (pausePending && !pauseStartTimes.isEmpty()) {
			pausePending = false;
			resumeTimes.add(Long.valueOf(curTime));

			// 50,000,000 ns places the first resumed frame 50 ms after the pause start.
			ret = 50000000 + pauseStartTimes.get(pauseStartTimes.size() - 1)
					.longValue();

		} else if (pausePending || resumeTimes.isEmpty()) {
			// Before any resume, and while a pause is still pending, the raw clock is used
			// unchanged.
			ret = curTime;
		} else {

			ret = curTime
					+ pauseStartTimes.get(pauseStartTimes.size() - 1)
							.longValue()
					- this.resumeTimes.get(this.resumeTimes.size() - 1)
							.longValue();

		}
		return ret;
	}
	
	protected long adjustTimestamp(long timestamp) {
		// 时间戳有可能出现不单调递增的情况，这里把比上一帧早的时间戳调整到上一帧的时间
		long ret = timestamp;
		// Example: lastFrameTime 100 and timestamp 90 give 90 + 10 = 100, so two frames can share
		// a timestamp but never go backwards.
		if (timestamp < lastFrameTime) {
			ret += lastFrameTime - timestamp;
		}
		return ret;
	}
	
	/**
	 * Presentation time of the first unpaused frame, 0 until one arrives.
	 */
	public long getFirstSampleTime() {
		return this.firstSampleTime;
	}
	
	/**
	 * Stored only; changePauseState appends it to speedList at the next resume.
	 */
	protected void setPlaybackSpeed(float speed){
		playbackSpeed = speed;
	}

	protected void changePauseState(boolean isToPause) {
		if (debugEnabled) {
			Log.i("SVEngine", "TextureEncoder changePauseState ent " + "isToPause " + isToPause
					+ " mResumeFrameCountList.size() " + this.resumeFrameCounts.size() +
					" mDelCount " + this.dropCount
					+ " mList.size() " + this.pauseFlags.size());
		}

		paused = isToPause;
		// Resuming reads mediaEncoder, so it needs the encoder thread to have run prepareEncoder
		// first.
		if (!isToPause) {
			
			this.resumeFrameCounts.add(Long.valueOf(mediaEncoder
					.getFrameCount()));
			if(this.dropCount==0)
				this.pauseFlags.add(Boolean.valueOf(false));
			else{
				this.pauseFlags.add(Boolean.valueOf(true));
				// Clamped to the list size so the marking loop stays in range. Example: flags
				// [false, false], dropCount 2: append true, then mark indices 2 and 1, giving
				// [false, true, true]; dropCount 5 on size 3 marks all three.
				this.dropCount = this.dropCount>this.pauseFlags.size()?this.pauseFlags.size():this.dropCount;
				for (int i = 0; i < this.dropCount; i++) {
					this.pauseFlags.set(this.pauseFlags.size() - 1 - i,true);
				}
			}
			
			// Logging only; this loop and the one below change nothing.
			for (int i = pauseFlags.size() - 1; i >= 0; i--) {
				if (debugEnabled) {
					Log.i("SVEngine", "TextureEncoder changePauseState mDelCount "
							+ this.dropCount + " mList.get(i) "
							+ String.valueOf(pauseFlags.get(i)) + " mList.size() "
							+ pauseFlags.size());
				}
			}
			
			this.dropCount=0;
			this.speedList.add(playbackSpeed);
		}
		
		
		for (int i = pauseFlags.size() - 1; i >= 0; i--) {
			if (debugEnabled) {
				Log.i("SVEngine", "TextureEncoder changePauseState leave mDelCount "
						+ this.dropCount + " mList.get(i) "
						+ String.valueOf(pauseFlags.get(i)) + " mList.size() "
						+ pauseFlags.size());
			}
		}
	}
	
	public void incrementDropCount(){
		dropCount++;
	}

	/**
	 * Returns true only for a paused frame, false otherwise; glReadPixels needs the caller's GL
	 * context to be current on this thread.
	 */
	@SuppressLint("NewApi")
	public boolean onFrameAvailable(final SurfaceTexture st, boolean ret,GL10 gl, int w, int h) {
		frameEnterTime = System.currentTimeMillis();
		if (debugEnabled) {
			Log.i("SVEngine", "TextureEncoder frameAvailable enter");
		}
		
		synchronized (lock) {
			if (!threadReady) {
				return false;
			}
		}

		// A fresh array per frame, because the message carries it to the encoder thread, which
		// reads it later.
		float[] transform = new float[16];
		st.getTransformMatrix(transform);

		if (!paused) {
			long timestamp = this.adjustTimestamp(this.computePresentationTime());
			this.hasCaptured = false;
			this.screenshot = null;
			if (true == firstFrame) {
				firstFrame = false;
				firstSampleTime = timestamp;
			}

			// ts is only logged.
			long ts = timestamp - lastFrameTime;
			lastFrameTime = timestamp;
			if (timestamp == 0) {
				if (debugEnabled) {
					Log.i("SVEngine", "TextureEncoder: HEY: got SurfaceTexture with timestamp of zero");
				}
				return false;
			} else {
				lastTimestamp = timestamp;
				// If a frame message is still queued, this frame is skipped, though lastFrameTime
				// and lastTimestamp have already advanced.
				if (!handler.hasMessages(EncoderHandler.MSG_FRAME_AVAILABLE))
					handler.sendMessage(handler.obtainMessage(
							EncoderHandler.MSG_FRAME_AVAILABLE,
							(int) (timestamp >> 32), (int) timestamp,
							transform));
				frameSentTime = System.currentTimeMillis();
				if (debugEnabled) {
					Log.i("SVEngine",
							"TextureEncoder frameAvailable after sendMessage AVAILABLE,  t1-t0="
									+ (frameSentTime - frameEnterTime)
									+ " ts minus "
									+ ts
									/ 1000
									+ " mCatureScreenBmp "
									+ this.screenshot + " hasCaptured "
									+ this.hasCaptured);
				}
				return false;
			}
		} else {
			// Repeated paused frames record just one pause start, thanks to the pausePending
			// guard.
			this.markPauseStart();
			
			if(hasCaptured == false)
				this.screenshot = this.captureBitmap(0, 0, w, h, gl);
			
			hasCaptured = true;			
			if (debugEnabled) {
				Log.i("SVEngine",
						"TextureEncoder frameAvailable after createBitmapFromGLSurface mCatureScreenBmp "
								+ this.screenshot
								+ " hasCaptured "
								+ this.hasCaptured);
			}
			return true;
		}
	}
	
	// get a screen shot
	public Bitmap getScreenshot(){
		// Null when not paused or when the GL readback failed.
		return screenshot;
	}

	/**
	 * Builds an ARGB_8888 bitmap from a w by h region of the current GL framebuffer, returning
	 * null on GLException.
	 */
	private Bitmap captureBitmap(int x, int y, int w, int h, GL10 gl) {
		int bitmapBuffer[] = new int[w * h];
		int bitmapSource[] = new int[w * h];
		IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
		intBuffer.position(0);

		try {
			gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
					intBuffer);
			int offset1, offset2;
			// flip the rows vertically and swap the red and blue channels
			for (int i = 0; i < h; i++) {
				offset1 = i * w;
				// Row i lands on row h - 1 - i; with h = 480, row 0 becomes row 479.
				offset2 = (h - i - 1) * w;
				for (int j = 0; j < w; j++) {

					int texturePixel = bitmapBuffer[offset1 + j];
					int blue = (texturePixel >> 16) & 0xff;
					int red = (texturePixel << 16) & 0x00ff0000;
					// Bits 24-31 and 8-15 stay; bits 0-7 and 16-23 trade places. Example:
					// 0xFF0000FF becomes 0xFFFF0000.
					int pixel = (texturePixel & 0xff00ff00) | red | blue;

					bitmapSource[offset2 + j] = pixel;
				}
			}
		} catch (GLException e) {

			return null;

		}

		return Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
	}

	public void markPauseStart() {
		if (!pausePending) {
			pausePending = true;
			pauseStartTimes.add(Long.valueOf(this.lastTimestamp));
		}
	}

	/**
	 * When a rebuild is pending, its message is queued before the texture update, so the encoder
	 * thread switches contexts before taking the new texture id.
	 */
	public void updateTextureAndContext(int idx, EGLContext context) {
		synchronized (lock) {
			if (!threadReady) {
				return;
			}
		}
		if (this.contextUpdatePending) {
			updateSharedContext(context);
			this.contextUpdatePending = false;
		}
		handler.sendMessage(handler.obtainMessage(
				EncoderHandler.MSG_UPDATE_TEXTURE, idx, 0, null));
	}

	public void setBitrate(int bps) {
		synchronized (lock) {
			if (!threadReady) {
				return;
			}
		}
		// Applied on the encoder thread, and only if an encoder exists by then.
		handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_SET_BITRATE, bps, 0, null));
	}

	public void setBackground(boolean inBg) {
		synchronized (lock) {
			this.inBackground = inBg;
			// On return to the foreground, lowercased Build values are matched by substring;
			// "huawei" manufacturers and "mi 5s" models skip the context rebuild.
			if (!inBg) {
				String manufacturer = android.os.Build.MANUFACTURER
						.toLowerCase();
				String model = android.os.Build.MODEL.toLowerCase();
				if (manufacturer.indexOf("huawei") != -1
						|| model.indexOf("mi 5s") != -1) {

				} else {
					this.contextUpdatePending = true;
				}
				if (debugEnabled) {
					Log.i("SVEngine",
							"TextureEncoder: setBackGround!! backGround = "
									+ inBg + " mUpdateContext = "
									+ contextUpdatePending);
				}

			}
			if (!threadReady) {
				return;
			}
		}
	}

	/**
	 * Latest filter request; prepareEncoder and handleSharedContextUpdate rebuild from it. It is
	 * written on the caller's thread and read on the encoder thread.
	 */
	private FilterConfig pendingFilter = null;
	
	/**
	 * 设置滤镜类型和参数，x分量为红润，y分量为平滑，z分量为美白
	 */
	public void setFilterConfig(int fltType, int surfaceWidth, int surfaceHeight, Geometry parms) {
		// Stored before the threadReady check, so a filter chosen before recording starts is still
		// picked up by prepareEncoder.
		pendingFilter = new FilterConfig(fltType, surfaceWidth, surfaceHeight, parms);
		synchronized (lock) {
			if (!threadReady) {
				return;
			}
		}
		handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_SET_FILTER,
				0, 0, pendingFilter));
	}

	public void updateConfig(Rotation2 videoConfig, boolean keepAspect,
			boolean mirrored) {
		// These fields are what later renderer rebuilds use; the live renderer is updated
		// separately on the encoder thread.
		synchronized (lock){
			this.videoConfig = videoConfig;
			this.keepAspect = keepAspect;
			this.mirrored = mirrored;
		}
		final Rotation2 cfg = videoConfig;
		final boolean aspect = keepAspect;
		final boolean mirror = mirrored;
		// Handler is copied to a local because the encoder thread can set the field to null at any
		// moment; without a thread only the fields change.
		final EncoderHandler h = handler;
		if (h != null) {
			h.post(new Runnable() {
				@Override
				public void run() {
					if (glRenderer != null) {
						glRenderer.updateConfig(cfg, aspect, mirror);
					}
				}
			});
		}
	}

	/**
	 * 用 image buffer 模拟视频源输入，时间戳为上一帧时间加上 frameNumber * fps 毫秒
	 */
	public void scheduleFrame(long frameNumber, long fps) {
		synchronized (lock) {
			if (!threadReady) {
				return;
			}
		}

		if (sourceTexture != null) {
			float[] transform = new float[16];
			sourceTexture.getTransformMatrix(transform);

			// fps is used as milliseconds per frame: lastFrameTime L, frameNumber 2 and fps 33
			// give L + 66,000,000 ns. lastFrameTime is left unchanged, and the pending-frame check
			// is skipped.
			long timestamp = lastFrameTime + frameNumber * fps * 1000 * 1000;
			handler.sendMessage(handler.obtainMessage(
					EncoderHandler.MSG_FRAME_AVAILABLE,
					(int) (timestamp >> 32), (int) timestamp, transform));
		}
	}

	@Override
	public void run() {
		// The Looper must be prepared before the handler is built so the handler binds to this
		// thread.
		Looper.prepare();

		synchronized (lock) {
			handler = new EncoderHandler(this);
			threadReady = true;
			lock.notify();
		}

		// Blocks until MSG_QUIT; afterwards isRecording is false and the threadReady checks stop
		// new sends.
		Looper.loop();
		if (debugEnabled) {
			Log.i("SVEngine", "TextureEncoder: Encoder thread exiting");
		}
		synchronized (lock) {
			recordingRunning = false;
			handler = null;
			threadReady = false;
		}
	}

	/**
	 * Holds the encoder weakly, so queued messages do not keep it reachable; once it is collected,
	 * messages are ignored.
	 */
	private static class EncoderHandler extends Handler {
		public static final int MSG_START_RECORDING = 0;
		public static final int MSG_STOP_RECORDING = 1;
		public static final int MSG_FRAME_AVAILABLE = 2;
		public static final int MSG_UPDATE_TEXTURE = 3;
		public static final int MSG_UPDATE_SHARED_CONTEXT = 4;
		public static final int MSG_QUIT = 5;
		public static final int MSG_SET_BITRATE = 6;
		public static final int MSG_SET_FILTER = 7;

		private WeakReference<BitrateSetter> mWeakEncoder;

		public EncoderHandler(BitrateSetter encoder) {
			mWeakEncoder = new WeakReference<BitrateSetter>(encoder);
		}

		@Override
		public void handleMessage(Message inputMessage) {
			int what = inputMessage.what;
			Object obj = inputMessage.obj;
			BitrateSetter encoder = mWeakEncoder.get();
			if (encoder == null) {
				if (debugEnabled) {
					Log.i("SVEngine", "TextureEncoder.handleMessage: encoder is null");
				}
				return;
			}

			switch (what) {
			case MSG_START_RECORDING:
				encoder.handleStartRecording((EncoderConfig) obj);
				break;
			case MSG_STOP_RECORDING:
				encoder.handleStopRecording();
				break;
			case MSG_FRAME_AVAILABLE:
				frameHandledTime = System.currentTimeMillis();
				if (debugEnabled) {
					Log.i("SVEngine",
							"TextureEncoder frameAvailable handleMessage ,t2-t1="
									+ (frameHandledTime - frameSentTime));
				}
				// The low half is masked to avoid sign extension: arg1 = 1 and arg2 = 0x80000000
				// rebuild 0x180000000, whereas unmasked it would set every high bit.
				long timestamp = (((long) inputMessage.arg1) << 32)
						| (((long) inputMessage.arg2) & 0xffffffffL);
				encoder.handleFrameAvailable((float[]) obj, timestamp);
				break;
			case MSG_UPDATE_TEXTURE:
				encoder.setTextureId(inputMessage.arg1);
				break;
			case MSG_UPDATE_SHARED_CONTEXT:
				if (debugEnabled) {
					Log.i("SVEngine",
							"TextureEncoder: handleMessage case MSG_UPDATE_SHARED_CONTEXT");
				}
				encoder.handleSharedContextUpdate((EGLContext) inputMessage.obj);
				break;
			case MSG_SET_BITRATE:
				encoder.applyBitrate(inputMessage.arg1);
				break;
			case MSG_SET_FILTER:
				encoder.applyFilter((FilterConfig)obj);
				break;
			case MSG_QUIT:
				Looper.myLooper().quit();
				break;
			default:
				// Any message code outside the eight constants throws on the encoder thread.
				throw new RuntimeException("Unhandled msg what=" + what);
			}
		}
	}
	
	/**
	 * Immutable snapshot of one filter request, carried by MSG_SET_FILTER and kept in
	 * pendingFilter.
	 */
	public static class FilterConfig {		
		final int filterType, width, height;
		final Geometry filterParams;
			
		public FilterConfig(int filterType, int width, int height, Geometry params) {
			this.filterType = filterType;
			this.width = width;
			this.height = height;
			this.filterParams = params;
		}
	}

	private void applyFilter(FilterConfig config) {
		BaseFilter filter = null;
		// A null config yields a plain BaseFilter with no size change. Types 12-14 and any other
		// unlisted type create nothing, keeping the previous activeFilter.
		if(config == null)
			filter = new BaseFilter();
		else
		switch (config.filterType) {
		case 0:
			filter = new BaseFilter();
			break;
		case 1:
			filter = new BeautyFilter();
			if (config.filterParams != null) {
				BeautyFilter beatuyFilter = (BeautyFilter) filter;
				// For type 1 the params must be a Geometry.Point3: x feeds red, y strength and z
				// brightness.
				Geometry.Point3 point = (Geometry.Point3) config.filterParams;
				beatuyFilter.setBright(point.z);
				beatuyFilter.setRed(point.x);
				beatuyFilter.setStrength(point.y);
			}
			break;
		case 2:
			filter = new SharpenFilter();
			break;
		case 3:
			filter = new BlurFilter();
			break;
		case 4:
			filter = new BeautyFilter2();
			break;
		case 5:
			filter = new SepiaFilter();
			break;
		case 6:
			filter = new VignetteFilter();
			break;
		case 7:
			filter = new MirrorFilter();
			break;
		case 8:
			filter = new EdgeFilter();
			break;
		case 9:
			filter = new WarmFilter();
			break;
		case 10:
			filter = new CoolFilter();
			break;
		case 11:
			filter = new GrainFilter();
			break;		
		case 15:
			filter = new LutFilter();
			break;
		default:
			break;
		}
		if (filter != null) {
			// Runs on the encoder thread after its EGL surface is made current; the filter is
			// handed to the renderer only if one exists.
			filter.init();
			if(config != null)
				filter.onSizeChanged(config.width, config.height);
			if (glRenderer != null) {
				glRenderer.setFilter(filter);
				
			}
			this.activeFilter = filter;
		}
		
	}

	private void handleStartRecording(EncoderConfig config) {
		if (debugEnabled) {
			Log.i("SVEngine", "TextureEncoder: handleStartRecording");
		}

		frameIndex = 0;

		prepareEncoder(config.eglContext, config.width, config.height,
				config.frameRate, config.sink);
	}

	private void handleFrameAvailable(float[] transform, long timestamp) {
		if (debugEnabled) {
			Log.i("SVEngine", "TextureEncoder handleFrameAvailable");
		}
		// Collects pending encoder output without ending the stream before the next frame is
		// drawn.
		mediaEncoder.drainEncoder(false);
		drainStartTime = System.currentTimeMillis();
		if (debugEnabled) {
			Log.i("SVEngine", "TextureEncoder handleFrameAvailable drainEncoder assume t3-t2="
					+ (drainStartTime - frameHandledTime));
		}

		glRenderer.drawFrame(textureId, transform);
		// The nanosecond timestamp is attached before swapBuffers hands the frame to the encoder.
		inputSurface.setPresentationTime(timestamp);
		inputSurface.swapBuffers();

		frameLeaveTime = System.currentTimeMillis();
		if (debugEnabled) {
			Log.i("SVEngine", "TextureEncoder handleFrameAvailable leave,  t4-t3="
					+ (frameLeaveTime - drainStartTime));
		}
	}

	public long getSampleTime() {
		if (debugEnabled) {
			Log.i("SVEngine", "TextureEncoder: getSampleTime");
		}
		return this.mediaEncoder.getAverageSampleTime();
	}
	
	private void handleStopRecording() {
		if (debugEnabled) {
			Log.i("SVEngine", "TextureEncoder: handleStopRecording");
		}
		// true signals end of stream so the remaining output is drained before release.
		mediaEncoder.drainEncoder(true);
		releaseEncoder();
	}

	private void setTextureId(int id) {
		textureId = id;
	}
	
	private void applyBitrate(int bps) {
		if (mediaEncoder != null)
			mediaEncoder.setBitrate(bps);
	}

	private void handleSharedContextUpdate(EGLContext sharedCtxt) {
		if (debugEnabled) {
			Log.i("SVEngine", "TextureEncoder: handleUpdatedSharedContext ");
		}
		// Surface, renderer and EGL core are torn down; a new core sharing sharedCtxt is attached
		// to the same encoder surface.
		inputSurface.releaseSurface();
		glRenderer.release(false);
		eglCore.release();

		eglCore = new EglCore2(sharedCtxt, 1);
		inputSurface.setCore(eglCore);
		inputSurface.makeCurrent();
		
		// Filter and renderer are rebuilt after makeCurrent, so they are created in the new
		// context.
		this.applyFilter(pendingFilter);
		glRenderer = new GlRenderer(activeFilter, videoConfig, keepAspect,
				mirrored);
	}

	private void prepareEncoder(EGLContext sharedContext, int width, int height, int frameRate,
			Encoder sink) {
		if (debugEnabled) {
			Log.i("SVEngine", "TextureEncoder: prepareEncoder");
		}

		try {
			// An IOException becomes a RuntimeException thrown out of handleMessage on the encoder
			// thread.
			mediaEncoder = new VideoEncoder(mediaOutput, width, height, frameRate, sink);
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}
		eglCore = new EglCore2(sharedContext, 1);
		// The encoder must exist first because its input surface backs the EGL window surface.
		inputSurface = new EglWindowSurface(eglCore, mediaEncoder.getInputSurface(), true);
		inputSurface.makeCurrent();

		
		applyFilter(pendingFilter);
		glRenderer = new GlRenderer(activeFilter, videoConfig, keepAspect,
				mirrored);
		
	}

	private void releaseEncoder() {
		if (debugEnabled) {
			Log.i("SVEngine", "TextureEncoder: releaseEncoder");
		}
		// Releases run in order: encoder, surface, renderer, EGL core; the last three are nulled.
		mediaEncoder.release();
		if (inputSurface != null) {
			inputSurface.release();
			inputSurface = null;
		}
		if (glRenderer != null) {
			glRenderer.release(false);
			glRenderer = null;
		}
		if (eglCore != null) {
			eglCore.release();
			eglCore = null;
		}
		// Drops every message still queued on this handler, then queues the quit again.
		handler.removeCallbacksAndMessages(null);
		handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_QUIT));
	}

	/**
	 * Parameters for handleStartRecording; sink must be non-null for toString.
	 */
	public static class EncoderConfig {
		final int width;
		final int height;
		final int frameRate;
		final EGLContext eglContext;

		final Encoder sink;

		public EncoderConfig(Encoder sink, int width, int height, int frameRate,
				EGLContext context) {
			this.sink = sink;
			this.width = width;
			this.height = height;
			this.frameRate = frameRate;
			eglContext = context;
		}

		@Override
		public String toString() {
			return "EncoderConfig: " + width + "x" + height + " @" + frameRate
					+ " to '" + sink.toString() + "' ctxt=" + eglContext;
		}
	}
}

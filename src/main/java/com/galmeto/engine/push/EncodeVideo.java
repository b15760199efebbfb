/*
 * Encodes raw video frames from the engine's video queue as H.264 on a worker thread, first
 * converting each frame into the chosen encoder's color format through the engine's native
 * converter. The constructor walks the hardware encoders and their color formats until one
 * configures. run() starts that codec and loops on the queue until stopThread() clears the flag,
 * then stops and releases it. Each output buffer goes to the engine for pushing with a millisecond
 * timestamp, or to the muxer when recording; the muxer's track is added and started on the first
 * output format change. SetBitrateOnFly and RequestKeyFrameSoon adjust the running codec.
 */
package com.galmeto.engine.push;

import com.galmeto.audio.CodecManager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.galmeto.Logger;
import com.galmeto.engine.push.lib.KkMediaMuxer;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class EncodeVideo extends Thread {

	private static String TAG = "";
	private MediaCodec mediaCodec = null;
	private boolean startThread = false;
	private SendData videoData = null;
	private byte[] dstData = null;
	private int frameRate = 0;
	/**
	 * Color format of the encoder pair that configured, which getColorFormat maps to a buffer
	 * code.
	 */
	private int colorFormat = 0;
	private long lastPts = 0;
	private BaseEngine streamEngine = null;

	private KkMediaMuxer mMuxer = null;
	private boolean mMuxerStarted = false;
	private int mVideoTrackIndex = -1;
	private boolean mIsPush = true;


	protected EncodeVideo(BaseEngine streamEngine, PushParam streamParam, KkMediaMuxer muxer, boolean isPush) throws Exception {
		this.frameRate = streamParam.getVideoFrameRate();
		this.streamEngine = streamEngine;

		int recorderCodecID = -1;
		CodecManager.CodecInfo[] array = CodecManager.findEncoders(CodecManager.videoMime);
		if (array == null || array.length <= 0) {
			Log.e(TAG, "The Hard video encode is not support!");
			throw new Exception();
		} else {
			MediaFormat format;
			// stops trying further codecs and color formats once one configures
			boolean configured = false;
			// Tries each codec in order and each of its color formats; after a success, configured
			// stops every inner loop, so later codecs are never tried.
			for (int m = 0; m < array.length; ++m) {
				for (int n = 0; n < array[m].colorFormats.length && !configured; n++) {
					try {
						colorFormat = array[m].colorFormats[n];
						this.mediaCodec = MediaCodec.createByCodecName(array[m].name);
						format = MediaFormat.createVideoFormat(CodecManager.videoMime,
								streamParam.getVideoWidth(), streamParam.getVideoHeight());
						format.setInteger(MediaFormat.KEY_BIT_RATE, streamParam.getVideoBitRate());
						format.setInteger(MediaFormat.KEY_FRAME_RATE, streamParam.getVideoFrameRate());
						format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
						// Key frame every 10 seconds, since KEY_I_FRAME_INTERVAL is in seconds.
						format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
						this.mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
						recorderCodecID = m;
						configured = true;
					} catch (Exception e) {
						e.printStackTrace();
						// A failed attempt releases its codec before the next attempt creates a
						// fresh instance.
						if (this.mediaCodec != null) {
							this.mediaCodec.release();
							this.mediaCodec = null;
						}
					}
				}
			}
			
			this.mMuxer = muxer;
			this.mIsPush = isPush;
			// -1 means no codec and color pair configured; the muxer and mode fields are assigned
			// before this check.
			if(recorderCodecID == -1){
				Log.e(TAG, "The Hard video encode is not support!");
				throw new Exception();
			}
		}
	}

	public void stopThread() {
		startThread = false;
		// add a free data for wake up from sleep blocked.
		SendData freeData = new SendData(null, 0, 0, 0, 0);
		// Wakes the blocked take() so the loop sees the cleared flag and exits.
		streamEngine.getVideoQueue().offer(freeData);
		interrupt();
	}

	public void run() {
		int count = 0;
		Log.i(TAG, "----------------------------MediaCodec Encode Video Start--------------------------");
		if (mediaCodec == null || streamEngine == null) {
			return;
		}

		mediaCodec.start();
		startThread = true;
		lastPts = 0;

		while (startThread) {
			try {
				videoData = streamEngine.getVideoQueue().take();
			} catch (InterruptedException e) {
				Log.e(TAG, "MediaCodec get data ERROR!!!");
				e.printStackTrace();
			}

			if (dstData == null) {
				// Allocated once, on the first pass, sized from the engine's videoBufSize, and
				// reused as conversion output for every frame.
				dstData = new byte[streamEngine.videoBufSize];
			}

			if (videoData != null && videoData.getBufSize() > 0) {
				// Converts into dstData, which is then queued whole, so dstData's length sets the
				// byte count passed to the codec.
				streamEngine.native_convertColorFormat(streamEngine.videoBufSize, videoData.getData(), dstData);
				// Frame time times 1000 is the input timestamp; lastPts/1000 later brings the
				// pushed timestamp back to that unit.
				encodeVideo(dstData, count, videoData.getFrameTime() * 1000);
				count ++;
			}

			videoData = null;
		}

		// when stop thread
		mediaCodec.stop();
		mediaCodec.release();
		mediaCodec = null;
		Log.i(TAG, "----------------------------MediaCodec Encode Video Stop---------------------------");
	}


	public int encodeVideo(byte[] videoData, int count, long videoPTS) {
		Logger.log("");
		try {
			ByteBuffer[] inputBuffers = null;
			ByteBuffer[] outputBuffers = null;
			inputBuffers = mediaCodec.getInputBuffers();
			outputBuffers = mediaCodec.getOutputBuffers();

			// encode start
			int inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
			if (inputBufferIndex >= 0) {
				ByteBuffer buffer = inputBuffers[inputBufferIndex];
				buffer.clear();
				buffer.put(videoData);
				mediaCodec.queueInputBuffer(inputBufferIndex, 0,
						videoData.length, videoPTS, 0);
			}

			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
			// Only the first dequeue status is checked, and only when recording.
			if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && !mIsPush) {
				resetOutputFormat();
			}
			while (outputBufferIndex >= 0) {
				ByteBuffer buffer = outputBuffers[outputBufferIndex];

				// lastPts never moves backwards, so the pushed timestamp never decreases.
				if (lastPts == 0 || lastPts < bufferInfo.presentationTimeUs) {
					lastPts = bufferInfo.presentationTimeUs;
				}
				byte[] videoByte = new byte[bufferInfo.size];

				buffer.get(videoByte);

				Log.e(TAG, "MEDIACODEC VIDEO size =" + videoByte.length + "" + lastPts / 1000);

				if (videoByte.length > 0) {
					if(mIsPush){
						// send h264 data con fail or no fail
						streamEngine.sendH264Data(videoByte, videoByte.length, lastPts / 1000);
					}else{
						if (mMuxer != null){
							mMuxer.writeSampleData(mVideoTrackIndex, buffer, bufferInfo, KkMediaMuxer.data_Type.VIDEO_DATA.ordinal());
							Log.e(TAG, "abc Test Record mVideoTrackIndex = " + mVideoTrackIndex);
						}
					}
					
				}
				mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
				outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo,0);
			}
		} catch (Throwable e) {
			Log.e(TAG, "MediaCodec encode video data ERROR!!!");
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Timestamp in microseconds for a frame index at frameRate: frameRate 25 and index 3 give 132
	 * + 3000000/25 = 120132. The product uses int arithmetic, so it stays exact only up to index
	 * 2147, and a frameRate of 0 throws ArithmeticException.
	 */
	private long computePresentationTime(int frameIndex) {
		return (132 + frameIndex * 1000000 / frameRate);
	}

	/**
	 * Collapses the configured color format into two families: planar YUV420 variants give one
	 * fixed code, semi-planar variants give another, and YUV411 or anything else gives 0.
	 */
	public int getColorFormat() {
		int bufferColorFormat = 0;
		switch (colorFormat) {
		case CodecCapabilities.COLOR_FormatYUV420Planar:
		case CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
			bufferColorFormat = 1342179345;
			break;
		case CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
		case CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
		case CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
			bufferColorFormat = 1879048195;
			break;
		case CodecCapabilities.COLOR_FormatYUV411Planar:
		case CodecCapabilities.COLOR_FormatYUV411PackedPlanar:
		default:
			bufferColorFormat = 0;
			break;
		}
		return bufferColorFormat;
	}

	/**
	 * Reads the codec's current output format and logs its size, color format, slice height,
	 * stride and mime; nothing is stored.
	 */
	private void getOutputFormat() {
		MediaFormat mBufferFormat = this.mediaCodec.getOutputFormat();
		int bufferColorFormat = mBufferFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
		int bufferWidth = mBufferFormat.getInteger(MediaFormat.KEY_WIDTH);
		int bufferHeight = mBufferFormat.getInteger(MediaFormat.KEY_HEIGHT);
		String bufferMime = mBufferFormat.getString(MediaFormat.KEY_MIME);

		int mSliceHeight =  mBufferFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
		int mBufferStride = mBufferFormat.getInteger(MediaFormat.KEY_STRIDE);
		Log.e(TAG, "MediaCodec MediaFormat width = " + bufferWidth + ", "
				+ " heigth = " + bufferHeight + ", "
				+ " color-format = " + bufferColorFormat + ", "
				+ " slice-height = " + mSliceHeight + ", "
				+ " mime = " + bufferMime + ", "
				+ " stride = " + mBufferStride);
	}

	@TargetApi(19)
	public void SetBitrateOnFly(int bitrate){
		Log.i(TAG, ""+bitrate);
		
		// Works on API 19 and later only; earlier versions, or a released codec, leave the bitrate
		// unchanged.
		if (Build.VERSION.SDK_INT >= 19) {
			if (mediaCodec != null) {
				Bundle params = new Bundle();
				params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
				mediaCodec.setParameters(params);
			}
		}
	}
	
	/**
	 * Asks the running encoder for a sync frame soon through PARAMETER_KEY_REQUEST_SYNC_FRAME; it
	 * has no effect below API 19 or once the codec is released.
	 */
	@TargetApi(19)
	public void RequestKeyFrameSoon(){
		Log.i(TAG, "RequestKeyFrameSoon");
		if (Build.VERSION.SDK_INT >= 19) {
			Bundle params = new Bundle();
			params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
			if (mediaCodec != null) {
				mediaCodec.setParameters(params);
			}
		}
	}
	
	/**
	 * Adds the video track and starts the muxer on the first output format change; a second call
	 * throws, and encodeVideo catches and logs it.
	 */
	private void resetOutputFormat() {
		if(mMuxer==null){
			Log.e(TAG, "abc mMuxer == null");
		}else{
			if (mMuxerStarted) {
				throw new IllegalStateException("output format already changed!");
			}
			
			if(mediaCodec != null && mMuxer!=null){
				MediaFormat newFormat = mediaCodec.getOutputFormat();
				Log.i(TAG, "output format changed.\n new format: " + newFormat.toString());
				
				mVideoTrackIndex = mMuxer.addTrack_Video(newFormat);
				mMuxer.startMuxer();
			}
			
			mMuxerStarted=true;
			Log.i(TAG, "started media muxer, videoIndex=" + mVideoTrackIndex);
		}
		
	}
	
	/**
	 * True once resetOutputFormat has run with a muxer present.
	 */
	public boolean getIsMuxerStarted() {
		return mMuxerStarted;
	}

}

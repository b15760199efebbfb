/*
 * Encodes frames rendered into the encoder's input Surface as H.264 on a worker thread. Each
 * output buffer goes either to the engine for pushing, with a millisecond timestamp relative to
 * the first frame, or to the muxer when recording. The constructor configures the codec and
 * creates the Surface. run() starts the codec and drains output until end of stream, an exception
 * or an unexpected status, and stopEncode() signals end of input and releases the codec. It shares
 * startPushTime with the engine, setting it on the first output buffer if that value is still
 * zero.
 */
package com.galmeto.engine.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.galmeto.engine.push.lib.KkMediaMuxer;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class EncodeRecord extends Thread {

	private static final String TAG = "";
	private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
	/**
	 * Output dequeue wait in microseconds, 100 ms, so an idle pass logs and loops instead of
	 * spinning.
	 */
	private static final int TIMEOUT_USEC = 100000;

	private MediaCodec encoder = null;
	private Surface surface;

	private BaseEngine streamEngine = null;

	private KkMediaMuxer mMuxer = null;
	private boolean mMuxerStarted = false;
	private int mVideoTrackIndex = -1;
	private boolean mIsPush = true;

	@TargetApi(19)
	protected EncodeRecord(BaseEngine streamEngine, PushParam streamParam, KkMediaMuxer muxer, boolean isPush) throws Exception {

		try {
			MediaFormat mFormat = MediaFormat.createVideoFormat(MIME_TYPE,
					streamParam.getVideoWidth(), streamParam.getVideoHeight());
			mFormat.setInteger(MediaFormat.KEY_BIT_RATE, streamParam.getVideoBitRate());
			mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, streamParam.getVideoFrameRate());
			mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			// Requests a key frame every 2 seconds.
			mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
			
			encoder = MediaCodec.createEncoderByType(MIME_TYPE);
			encoder.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			// createInputSurface has to come after configure and before start, which run() calls;
			// frames drawn to this Surface are the encoder's input.
			surface = encoder.createInputSurface();
			this.streamEngine = streamEngine;
			this.mMuxer = muxer;
			this.mIsPush = isPush;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure surfaces as a bare Exception, and the engine, muxer and mode fields stay
			// unset.
			throw new Exception();
		}
	}

	public Surface getSurface() {
		return surface;
	}

	public void stopEncode() {
		if (encoder != null) {
			// Signals end of input so the drain loop can see BUFFER_FLAG_END_OF_STREAM; encoder is
			// null afterwards, so SetBitrateOnFly does nothing.
			encoder.signalEndOfInputStream();
			encoder.stop();
			encoder.release();
			encoder = null;
		}
	}

	public void run() {

		int encoderStatus = 0;
		boolean done = false;
		encoder.start();
		// Refreshed when INFO_OUTPUT_BUFFERS_CHANGED arrives, since output indexes refer to the
		// current array.
		ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();

		Log.i(TAG, "----------------------------EncodeRecord Start--------------------------");

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		long startPTS = 0;
		long lastPTS = 0;
		while (!done) {
			try {
				encoderStatus = encoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
				if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// Unlike in the other encoders, the muxer track is set up here in push mode
					// too, whenever a muxer was passed in.
					resetOutputFormat();
				}

				if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
					Log.d(TAG, "no output from encoder available");
				} else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					encoderOutputBuffers = encoder.getOutputBuffers();
					Log.d(TAG, "encoder output buffers changed");
				} else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					MediaFormat newFormat = encoder.getOutputFormat();
					Log.d(TAG, "encoder output format changed: " + newFormat);
				} else if (encoderStatus < 0) {
					Log.d(TAG, "encoderStatus <0 ");
					done = true;
				} else { // encoderStatus >= 0
					ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
					if (encodedData == null) {
						Log.d(TAG, "============It's NULL. BREAK!=============");
						return;
					}

					if (info.size != 0) {
						encodedData.position(info.offset);
						encodedData.limit(info.offset + info.size);
					}

					// Codec config buffers are only logged here; they then go through the same
					// send or write path as frames.
					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
						Log.w(TAG, "config flag received");
					}

					
					byte[] H264Frame = new byte[info.size];
					encodedData.get(H264Frame);

					if(streamEngine.startPushTime == 0){
						streamEngine.startPushTime = System.currentTimeMillis();
					}
					// startPTS captures the first buffer's presentation time once startPushTime is
					// set, so sent timestamps start near zero.
					if(streamEngine.startPushTime > 0 && startPTS == 0){
						startPTS = info.presentationTimeUs;
					}

					// A timestamp older than the previous one is replaced with one 30 ms after it:
					// a previous 1,000,000 µs and a current 980,000 µs become 1,030,000 µs, which
					// keeps the sequence increasing.
					if (lastPTS > info.presentationTimeUs && lastPTS != 0) {
						info.presentationTimeUs = lastPTS + 30000;
					}
					lastPTS = info.presentationTimeUs;

					// Empty buffers, such as a size-zero end-of-stream buffer, are neither sent
					// nor written.
					if (H264Frame.length > 0 && streamEngine.startPushTime > 0) {
						if(mIsPush){
							// send h264 data con fail or no fail
							streamEngine.sendH264Data(H264Frame, H264Frame.length, (info.presentationTimeUs - startPTS) / 1000);
						}else{
							if (mMuxer != null) {	
								mMuxer.writeSampleData(mVideoTrackIndex, encodedData, info, KkMediaMuxer.data_Type.VIDEO_DATA.ordinal());
							}
						}
					}

					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						done = true;
					}
					// The index is returned to the codec once its bytes have been copied or
					// written; holding it would stall further output.
					encoder.releaseOutputBuffer(encoderStatus, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				done = true;
			}
		}
		Log.i(TAG, "----------------------------EncodeRecord End--------------------------");
	}

	@TargetApi(19)
	public void SetBitrateOnFly(int bitrate){
		Log.i(TAG, ""+bitrate);
		if (Build.VERSION.SDK_INT >= 19) {
			if (encoder != null) {
				Bundle params = new Bundle();
				params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
				encoder.setParameters(params);
			}
		}
	}

	/**
	 * Registers the codec output format as the video track and starts the muxer on the first
	 * format change; a second call throws IllegalStateException, which ends run() through its
	 * catch.
	 */
	private void resetOutputFormat() {
		if(mMuxer==null){
			Log.e(TAG, "abc mMuxer == null");
		}else{
			if (mMuxerStarted) {
				throw new IllegalStateException("output format already changed!");
			}
			MediaFormat newFormat = encoder.getOutputFormat();
			Log.i(TAG, "output format changed.\n new format: " + newFormat.toString());

			mVideoTrackIndex = mMuxer.addTrack_Video(newFormat);

			mMuxer.startMuxer();
		
			mMuxerStarted = true;
			Log.i(TAG, "started media muxer, videoIndex=" + mVideoTrackIndex);
		}
	}

	public boolean getIsMuxerStarted() {
		return mMuxerStarted;
	}

}

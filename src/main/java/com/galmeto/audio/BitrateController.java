package com.galmeto.audio;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Hardware H.264 encoder for YUV frames: takes raw frames from the owner's input queue, encodes
 * them and hands each encoded buffer back to the owner with its time in milliseconds.
 */
@SuppressLint("NewApi")
public class BitrateController extends Thread {
	private static final String TAG = "PushEngine";
	private static final int TIMEOUT_USEC = 10000;

	private final Encoder owner;
	private MediaCodec codec = null;
	private int colorFormat = 0;
	private volatile boolean running = false;

	/**
	 * Configures the first encoder and color format that accept the push size, bitrate and frame
	 * rate; throws when no hardware encoder takes them.
	 */
	public BitrateController(Encoder owner, PushParam2 param) throws Exception {
		this.owner = owner;
		CodecManager.CodecInfo[] encoders = CodecManager.findEncoders(CodecManager.videoMime);
		if (encoders == null || encoders.length == 0) {
			Log.e(TAG, "The hard video encode is not support!");
			throw new Exception("no hardware video encoder");
		}
		boolean configured = false;
		for (int m = 0; m < encoders.length && !configured; m++) {
			for (int n = 0; n < encoders[m].colorFormats.length && !configured; n++) {
				MediaCodec candidate = null;
				try {
					candidate = MediaCodec.createByCodecName(encoders[m].name);
					MediaFormat format = MediaFormat.createVideoFormat(CodecManager.videoMime,
							param.getWidth(), param.getHeight());
					format.setInteger(MediaFormat.KEY_BIT_RATE, param.getVideoBitrate());
					format.setInteger(MediaFormat.KEY_FRAME_RATE, param.getFrameRate());
					format.setInteger(MediaFormat.KEY_COLOR_FORMAT, encoders[m].colorFormats[n]);
					format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
					candidate.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
					codec = candidate;
					colorFormat = encoders[m].colorFormats[n];
					configured = true;
				} catch (Exception e) {
					if (candidate != null) {
						candidate.release();
					}
				}
			}
		}
		if (!configured) {
			Log.e(TAG, "The hard video encode is not support!");
			throw new Exception("no hardware video encoder accepts the push parameters");
		}
	}

	/**
	 * The frame-buffer layout the engine must deliver for the chosen color format: 1342179345
	 * for planar YUV 4:2:0, 1879048195 for semi-planar, 0 when neither fits.
	 */
	public int getColorFormat() {
		switch (colorFormat) {
		case CodecCapabilities.COLOR_FormatYUV420Planar:
		case CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
			return 1342179345;
		case CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
		case CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
		case CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
			return 1879048195;
		default:
			return 0;
		}
	}

	public void setBitrate(int bps) {
		if (Build.VERSION.SDK_INT >= 19 && codec != null) {
			Bundle bundle = new Bundle();
			bundle.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bps);
			codec.setParameters(bundle);
		}
	}

	/**
	 * Ends the loop; an empty frame wakes the thread if it waits on the queue.
	 */
	public void release() {
		running = false;
		owner.getInputQueue().offer(new AudioFrame(null, 0, 0, 0, 0L));
	}

	@Override
	public void run() {
		if (codec == null) {
			return;
		}
		codec.start();
		running = true;
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (running) {
			AudioFrame frame;
			try {
				frame = owner.getInputQueue().take();
			} catch (InterruptedException e) {
				break;
			}
			if (!running || frame.getSize() <= 0) {
				continue;
			}
			int inputIndex = codec.dequeueInputBuffer(TIMEOUT_USEC);
			if (inputIndex >= 0) {
				ByteBuffer input = codec.getInputBuffers()[inputIndex];
				input.clear();
				input.put(frame.getData(), 0, Math.min(frame.getSize(), input.remaining()));
				codec.queueInputBuffer(inputIndex, 0, input.position(), frame.getTimestamp() * 1000L, 0);
			}
			ByteBuffer[] outputs = codec.getOutputBuffers();
			int outputIndex = codec.dequeueOutputBuffer(info, 0);
			while (outputIndex >= 0 || outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					outputs = codec.getOutputBuffers();
				} else {
					ByteBuffer output = outputs[outputIndex];
					output.position(info.offset);
					output.limit(info.offset + info.size);
					byte[] data = new byte[info.size];
					output.get(data);
					codec.releaseOutputBuffer(outputIndex, false);
					if (data.length > 0) {
						owner.encode(data, data.length, info.presentationTimeUs / 1000L);
					}
				}
				outputIndex = codec.dequeueOutputBuffer(info, 0);
			}
		}
		codec.stop();
		codec.release();
		codec = null;
	}
}

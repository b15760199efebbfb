/*
 * Sets up a video/avc MediaCodec that takes frames through an input Surface and drains its output
 * into a shared Muxer, counting frame intervals for an average. The constructor picks an encoder,
 * configures and starts it, and registers with the muxer. Each drainEncoder call pulls the ready
 * output; the first format change adds the track and starts the muxer before any sample is
 * written. drainEncoder(true) signals end of input and keeps draining until the end-of-stream
 * buffer, and release stops and frees the codec.
 */
package com.galmeto.audio;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.config.Preferences;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class VideoEncoder {
	

	long firstPts = 0;
	long lastPts = 0;
	long timestamp = 0;

	private MediaCodec encoder;
	private MediaCodec.BufferInfo bufferInfo;
	private Surface inputSurface;
	private Muxer muxer = null;
	private boolean muxerStarted = false;
	private int trackIndex = -1;
	
	/**
	 * pts of the last non-empty buffer drained after the muxer started, whether it was written or
	 * not; 0 means none yet.
	 */
	private long lastPtsUs = 0;
	private long frameCount = 0;
	private long duration = 0;
	
	
	
	private static final boolean debug = Preferences.isEnabled();
	private static long frameCounter = 0;
	
	private Encoder owner;
	/**
	 * When no encoder matches, the constructor returns with encoder null and neither muxer nor
	 * owner stored. getInputSurface then returns null, drainEncoder only prints a message and
	 * release does nothing.
	 */
	public VideoEncoder(Muxer muxer, int width, int height, int bitRate, Encoder owner) throws IOException {
		if (debug)
			Log.i("SVEngine", "EGLEncodeVideo, bitRate = " + bitRate + "  width = " + width + "   height = " + height);
		bufferInfo = new MediaCodec.BufferInfo();
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		// For models whose name contains one particular substring, the shift doubles the bitrate:
		// 1,000,000 becomes 2,000,000.
		boolean b = Build.MODEL.toLowerCase().indexOf("vivo") != -1;
		format.setInteger(MediaFormat.KEY_BIT_RATE, b == true ? bitRate << 1 : bitRate);
		// Ten frames per second and a key frame every second.
		format.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
		// pick the first AVC encoder with a baseline profile and its last matching level
		MediaCodecInfo mediaCodecInfo = null;
		String codeName = null;
		int brofilr = 0;
		int level = 0;
		String mimeType = "video/avc";
		int codecCount = MediaCodecList.getCodecCount();
		for (int i = 0; i < codecCount; i++) {
			MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(i);
			if (mci.isEncoder()) {
				String[] types = mci.getSupportedTypes();
				for (int j = 0; j < types.length; j++) {
					if (mimeType.equalsIgnoreCase(types[j])) {
						MediaCodecInfo.CodecCapabilities cap = mci.getCapabilitiesForType(mimeType);
						for (MediaCodecInfo.CodecProfileLevel pl : cap.profileLevels) {
							// Once a codec is chosen, the name check keeps later codecs out, while
							// each later qualifying entry of that same codec overwrites level, so
							// the last one wins. The level must lie from 1.3 to 5.2.
							if (pl.profile >= brofilr && pl.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline && pl.profile <= MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444 && pl.level >= MediaCodecInfo.CodecProfileLevel.AVCLevel13 && pl.level <= MediaCodecInfo.CodecProfileLevel.AVCLevel52 && (codeName == null || mci.getName().equals(codeName))) {
								brofilr = pl.profile;
								codeName = mci.getName();
								level = pl.level;
								mediaCodecInfo = mci;
							}
						}
					}
				}
			}
		}
		if (mediaCodecInfo == null) {
			System.out.println("mediaCodecInfo = null");
		} else {
			if (debug)
				Log.i("SVEngine", "EGLEncodeVideo: FIND code name = " + mediaCodecInfo.getName());
			if (brofilr != 0) {
				try {
					String modelStr = Build.MODEL.toLowerCase();
					// Two model name substrings skip setting the profile; level is still set for
					// them.
					if ((modelStr.indexOf("nexus") == -1) && (modelStr.indexOf("m3 note") == -1)) {
						format.setInteger("profile", brofilr);
					}
					if (level != 0) {
						format.setInteger("level", level);
					}
				} catch (Exception e) {
					System.out.println("EGLEncodeVideo: Exception");
					ThrowableExtension.printStackTrace(e);
				}
			}

			// createInputSurface has to come after configure and before start, the order
			// MediaCodec requires for Surface input.
			encoder = MediaCodec.createByCodecName(mediaCodecInfo.getName());
			encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			inputSurface = encoder.createInputSurface();
			encoder.start();
			
			this.owner = owner;
			firstPts = 0;
			lastPts = 0;
			this.muxer = muxer;
			// Reached only when a codec was created, so the muxer counts this encoder once.
			this.muxer.addEncoderCount(true);
		}
		
			
	}
	
	public Surface getInputSurface() {
		return this.inputSurface;
	}
	
	public void release() {
		if (debug)
			Log.i("SVEngine", "EGLEncodeVideo: release");
		System.out.println("EGLEncodeVideo: release");
		if (encoder != null) {
			encoder.stop();
			encoder.release();
			encoder = null;
		}
	}
	public void setBitrate(int bps) {
		if (debug)
			Log.i("SVEngine", "SetBitrateOnFly bps = " + bps);
		if (Build.VERSION.SDK_INT >= 19) {
			if (encoder != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("video-bitrate", bps);
				encoder.setParameters(bundle);
			}
		}
	}
	
    public void drainEncoder(boolean endOfStream) {
    	if (debug)
			Log.i("SVEngine", "EGLEncodeVideo drainEncoder enter");
    	final int TIMEOUT_USEC = 5000;
        // For Surface input, end of stream is signalled on the codec itself. From here on the loop
        // no longer stops on a timeout and keeps going until the end-of-stream buffer.
        if (endOfStream && this.encoder != null)
            this.encoder.signalEndOfInputStream();
        if (this.encoder != null) {
            ByteBuffer[] encodeVideoOutputBuffers = this.encoder.getOutputBuffers();
            while (true) {
                // Waits up to 5 ms per call.
                int encoderStatus = this.encoder.dequeueOutputBuffer(this.bufferInfo, TIMEOUT_USEC);
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    if (!endOfStream) {
                        break; // out of while
                    }
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not expected for an encoder
                    if (this.encoder != null) {
                    	encodeVideoOutputBuffers = this.encoder.getOutputBuffers();
                    } else {
                    	System.out.println("mEncoder = null inside loop");
                    	break; // out of while
                    }
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once
                    if (this.muxerStarted) {
                        throw new RuntimeException("format changed twice");
                    }
                    MediaFormat newFormat = this.encoder.getOutputFormat();
                    // The track is added and the muxer started on the first format change; samples
                    // are written only once muxerStarted is true.
                    trackIndex = this.muxer.addTrack(newFormat);
                    if (debug)
            			Log.i("SVEngine", "EGLEncodeVideo drainEncoder bef muxer.start2()");
                    this.muxer.start();
                    this.muxerStarted = true;
                } else if (encoderStatus < 0) {
                    // let's ignore it
                	if (debug)
                		Log.w("SVEngine", "unexpected result from encoder.dequeueOutputBuffer: " +
                            encoderStatus);
                } else {
                	
                	ByteBuffer encodedData = encodeVideoOutputBuffers[encoderStatus];
                	if (encodedData == null) {
                		throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                	}
                	
                	// Codec config data is never written as a sample; zeroing its size makes the
                	// checks below skip it.
                	if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        this.bufferInfo.size = 0;
                    }

                	if (this.bufferInfo.size != 0) {
                		// Output drained before the muxer started is released without being
                		// written.
                		if (this.muxerStarted) {
                            encodedData.position(this.bufferInfo.offset);
                            encodedData.limit(bufferInfo.offset + bufferInfo.size);
                            if (debug)
                    			Log.i("SVEngine", "drainEncoder   pts=" + bufferInfo.presentationTimeUs + "  avPtsMinus=" + PtsClock.offsetFromBase(bufferInfo.presentationTimeUs) + "  11111111111111111 ptsMinus=" + (bufferInfo.presentationTimeUs - lastPtsUs));
                            // Only strictly increasing times are written. With lastPtsUs at
                            // 100000, a buffer at 100000 or earlier is dropped, yet it still
                            // becomes the new lastPtsUs.
                            if (bufferInfo.presentationTimeUs - lastPtsUs > 0)
                                muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                            // The first buffer has no interval; after it, each buffer adds its
                            // gap. Buffers at 100000, 200000 and 300000 µs give frameCount 2 and
                            // duration 200000, so getAverageSampleTime returns 100000.
                            if (lastPtsUs != 0) {
	                            frameCount++;
	                            duration += (bufferInfo.presentationTimeUs - lastPtsUs);
                            }
                            lastPtsUs = bufferInfo.presentationTimeUs;
                        }
                	}
                	
                	// Released only after the muxer write, since the sample is read from this
                	// buffer.
                	this.encoder.releaseOutputBuffer(encoderStatus, false);

                	// Without the end-of-stream flag the loop keeps draining. With it the loop
                	// ends, logging a warning if end of stream was not requested.
                	if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                        continue;
                    }
                    if (!endOfStream) {
                        Log.w("SVEngine", "reached end of stream unexpectedly");
                    }
                    break; // out of while
                }
            }
            if (debug)
    			Log.i("SVEngine", "EGLEncodeVideo drainEncoder leave");
        } else {
        	System.out.println("drainEncoder mEncoder = null outside loop");
        }
    }
	
	public long getFrameCount() {
		if (debug)
			Log.i("SVEngine", "EGLEncodeVideo: getFrameCount");
		// frameCount counts intervals, one fewer than buffers, and 2 is added: after the
		// three-buffer trace above this returns 4.
		return this.frameCount + 1 + 1;
	}

	public long getAverageSampleTime() {
		if (debug)
			Log.i("SVEngine", "EGLEncodeVideo: getSampleTime");
		// Divides by frameCount, which stays 0 until two frames have been drained, so calling this
		// earlier returns 0.
		return this.frameCount == 0 ? 0 : this.duration / this.frameCount;
	}

}

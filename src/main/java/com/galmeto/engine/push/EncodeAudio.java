/*
 * Encodes raw PCM chunks from the engine's audio queue into AAC on a worker thread. When pushing,
 * each output frame is wrapped in a 7-byte ADTS header and handed to the engine; when recording,
 * the raw frame is written to the muxer instead. The constructor configures the codec and must
 * succeed before start(). run() starts the codec and loops on the queue until stopThread() clears
 * the flag, then stops and releases it. In record mode the first output format change registers
 * the audio track and starts the muxer, and stopRecording() closes the muxer so later writes are
 * skipped.
 */
package com.galmeto.engine.push;

import com.galmeto.audio.CodecManager;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.galmeto.engine.push.lib.KkMediaMuxer;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class EncodeAudio extends Thread 
{
	private static String TAG = "PushEngine";
	private MediaCodec mediaCodec = null;
	private boolean startThread = false;
	private SendData audioData = null;
	private byte[] aacData = null;
	private long lastPts = 0;
	/**
	 * Counts output buffers across calls; the first ten are drained from the codec but neither
	 * sent nor written, and lastPts is tracked only from the eleventh on.
	 */
	int audioCount = 0;

	private BaseEngine streamEngine = null;
	/**
	 * Also set as KEY_MAX_INPUT_SIZE; record mode lowers it to 1024 in the constructor.
	 */
	private int inputSize = 8192;
	/**
	 * ADTS sampling-frequency index that addADTStoPacket writes into each header.
	 */
	private int samplingRateKey;
	private int channel = 0;

	private KkMediaMuxer mMuxer = null;
    private boolean mMuxerStarted = false;
    private int mAudioTrackIndex= -1;
    private boolean mIsPush = true;

	protected EncodeAudio(BaseEngine streamEngine, PushParam streamParam, KkMediaMuxer muxer, boolean isPush) throws Exception {
		Log.i(TAG, "EncodeAudio");
		this.streamEngine = streamEngine;
        if(!isPush){
            inputSize = 1024;
        }
		aacData = new byte[inputSize];
		this.samplingRateKey = determineSamplingRateKey(streamParam.getAudioSampleRate());
		this.channel = streamParam.getAudioChannel();

		CodecManager.CodecInfo[] array = CodecManager.findEncoders(CodecManager.audioMime);
		// A null or empty list from CodecManager means no hardware AAC encoder, and the bare
		// Exception tells the caller that construction failed.
		if (array == null || array.length <= 0) {
			Log.e(TAG, "The Hard audio encode is not support!");
			throw new Exception();
		} else {
			this.mediaCodec = MediaCodec.createEncoderByType(CodecManager.audioMime);
		}
		
		MediaFormat format = new MediaFormat();
		format.setString(MediaFormat.KEY_MIME, CodecManager.audioMime);
		format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, streamParam.getAudioChannel());
		format.setInteger(MediaFormat.KEY_SAMPLE_RATE, streamParam.getAudioSampleRate());
		format.setInteger(MediaFormat.KEY_BIT_RATE, streamParam.getAudioBitRate());
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, inputSize);
		this.mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		
		Log.i(TAG, "Audio MediaCodec create success!! Code name = , " + " Channel = "
				+ streamParam.getAudioChannel() + ", "
				+ " SampleRate = "
				+ streamParam.getAudioSampleRate() + 
				", " + " mimeType = "
				+ CodecManager.audioMime);
        
        this.mMuxer = muxer;
        this.mIsPush = isPush;
	}
	
	public void stopThread() {
		Log.i(TAG, "EncodeAudio: stopThread");
		// Clearing the flag alone would leave run() blocked in take(); the empty item and the
		// interrupt wake it so the loop rechecks the flag and exits.
		startThread = false;
		// add a free data for wake up from sleep blocked.
		SendData freeData = new SendData(null, 0, 0, 0, 0);
		streamEngine.getAudioQueue().offer(freeData);
		interrupt();
	}

	public void stopRecording(){
		if (mMuxer != null) {
			// Nulling the field makes encodeAudio skip muxer writes from now on, because it checks
			// for null first.
			mMuxer.stopMuxer();
			mMuxer = null;
		}
	}

	public void run() {

		Log.i(TAG, "----------------------------EncodeAudio: MediaCodec Encode audio Start--------------------------");

		if (mediaCodec == null  || streamEngine == null) {
			return;
		}
		// startThread is set only after the codec has started, so the loop never runs against an
		// unstarted codec.
		mediaCodec.start();
		startThread = true;
		lastPts = 0;

		while (startThread) {
			try {
				// If interrupted, audioData stays null because it is reset at the end of every
				// pass, so this pass encodes nothing before rechecking startThread.
				audioData = streamEngine.getAudioQueue().take();
			} catch (InterruptedException e) {
				Log.e(TAG, "MediaCodec get audio data ERROR!!!");
				e.printStackTrace();
			}

			if (audioData != null && audioData.getBufSize() > 0) {
				// Frame time is scaled by 1000 for the codec, and the send path divides lastPts by
				// 1000 again, so the pushed timestamp is back in the frame-time unit.
				long pts = audioData.getFrameTime() * 1000;
				encodeAudio(audioData.getData(), pts);
			}

			// Cleared so that a failed take() on the next pass cannot re-encode this chunk.
			audioData = null;
		}

		// when stop thread
		mediaCodec.stop();
		mediaCodec.release();
		mediaCodec = null;
		Log.i(TAG, "----------------------------MediaCodec Encode audio Stop---------------------------");
	}


	public int encodeAudio(byte[] audioData, long audioPTS) {
		try {
			if (mediaCodec != null) {
				ByteBuffer[] inputBuffers = null;
				ByteBuffer[] outputBuffers = null;
				inputBuffers = mediaCodec.getInputBuffers();
				outputBuffers = mediaCodec.getOutputBuffers();

				// With a zero timeout, when no input buffer is free this chunk is not queued, but
				// pending output is still drained below.
				int inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
				if (inputBufferIndex >= 0) {
					ByteBuffer buffer = inputBuffers[inputBufferIndex];
					buffer.clear();
					buffer.put(audioData);
					mediaCodec.queueInputBuffer(inputBufferIndex, 0, audioData.length, audioPTS, 0);
				}

				MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
				int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
       			// Only the first status returned here is checked, and only in record mode;
       			// resetOutputFormat throws if called a second time, which the catch below logs.
       			if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && !mIsPush) {
					resetOutputFormat();
				}
				// Drains every output buffer that is ready now without waiting; each is released
				// before the next index is requested.
				while (outputBufferIndex >= 0) {
					ByteBuffer buffer = outputBuffers[outputBufferIndex];
					
					audioCount ++;
					if (audioCount > 10){
						// Keeps lastPts from moving backwards: a smaller presentation time leaves
						// it unchanged, so the pushed timestamp never decreases.
						if (lastPts == 0 || lastPts < bufferInfo.presentationTimeUs) {
							lastPts = bufferInfo.presentationTimeUs;
						}
					}

					int outBitsSize   = bufferInfo.size;
					// Example: a 371-byte AAC frame gives a 378-byte packet, with the header in
					// bytes 0 to 6 and the payload from byte 7.
					int outPacketSize = outBitsSize + 7;	// 7 is ADTS size

					buffer.position(bufferInfo.offset);
					buffer.limit(bufferInfo.offset + outBitsSize);

					byte[] packet = new byte[outPacketSize];  
					addADTStoPacket(packet, outPacketSize);

					buffer.get(packet, 7, outBitsSize);
					// get() advanced the position past the payload; moving it back lets the muxer
					// write read the same range from bufferInfo.offset.
					buffer.position(bufferInfo.offset);

					if (audioCount > 10){
						if(mIsPush){
							// send aac con fail or no fail
							if (packet.length > 0)
								streamEngine.sendAACData(packet, packet.length, lastPts / 1000);
						}else{
							if (mMuxer != null) {
								// The muxer receives the raw AAC frame from the codec buffer,
								// without the ADTS header that was built into packet.
								mMuxer.writeSampleData(mAudioTrackIndex, buffer, bufferInfo, KkMediaMuxer.data_Type.AUDIO_DATA.ordinal());
							}
                		}
					}

					buffer.clear();
					mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
					outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "MediaCodec encode audio data ERROR!!!");
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Fills packet[0..6] with an ADTS header: syncword, profile minus one, sampling index and
	 * channel bits, then the 13-bit total length including the header, spread over bytes 3 to 5.
	 * Example for 44100 Hz stereo with packetLen 378: byte 2 = (1<<6)+(4<<2)+0 = 80, byte 3 =
	 * (2<<6)+(378>>11) = 128, byte 4 = 378>>3 = 47, byte 5 = ((378&7)<<5)+0x1F = 95.
	 */
	private void addADTStoPacket(byte[] packet, int packetLen) {
		int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;

		packet[0] = (byte) 0xFF;	// 11111111  	= syncword
		packet[1] = (byte) 0xF9;	// 1111 1 00 1  = syncword, MPEG-2, layer 0, no CRC
		packet[2] = (byte) (((profile - 1) << 6) + (this.samplingRateKey << 2) + (this.channel >> 2));
		packet[3] = (byte) (((this.channel & 3) << 6) + (packetLen >> 11));
		packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
		packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
		packet[6] = (byte) 0xFC;
	}

	/**
	 * Maps a sample rate in Hz to its ADTS sampling-frequency index; any rate not listed, such as
	 * 50000, falls back to 4, the index for 44100.
	 */
	private int determineSamplingRateKey(int sampleRate){
		int key = 4;
		switch(sampleRate){
			case 96000:
				key = 0;
				break;
			case 88200:
				key = 1;
				break;
			case 64000:
				key = 2;
				break;
			case 48000:
				key = 3;
				break;
			case 44100:
				key = 4;
				break;
			case 32000:
				key = 5;
				break;
			case 24000:
				key = 6;
				break;
			case 22050:
				key = 7;
				break;
			case 16000:
				key = 8;
				break;
			case 12000:
				key = 9;
				break;
			case 11025:
				key = 10;
				break;
			case 8000:
				key = 11;
				break;
			case 7350:
				key = 12;
				break;
			default:
				break;
		}
		return key;
	}
    
    /**
     * Meant to run once per recording: it reads the codec's output format, registers it as the
     * audio track and starts the muxer. A second call throws IllegalStateException, and with no
     * muxer it only logs.
     */
    private void resetOutputFormat() {
        if(mMuxer==null){
            Log.e(TAG, "abc EncodeAudio resetOutputFormat mMuxer == null");
        }else{
            if (mMuxerStarted) {
                throw new IllegalStateException("output format already changed!");
            }
            
            if(mediaCodec != null && mMuxer!=null){
                MediaFormat newFormat = mediaCodec.getOutputFormat();
                Log.i(TAG, "output format changed.\n new format: " + newFormat.toString());
                
                mAudioTrackIndex = mMuxer.addTrack_Audio(newFormat);
                mMuxer.startMuxer();
            }
            
            mMuxerStarted=true;
            Log.i(TAG, "started media muxer, AudioIndex=" + mAudioTrackIndex);
        }
        
    }
    
    /**
     * True once resetOutputFormat has added the audio track and started the muxer.
     */
    public boolean getIsMuxerStarted() {
        return mMuxerStarted;
    }
}

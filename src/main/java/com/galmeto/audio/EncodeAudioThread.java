/*
 * Takes raw audio frames from the target Encoder's output queue and feeds each non-empty one to
 * the MediaCodec. It hands the encoded packets back to the target through encodeInternal, each
 * framed with a 7-byte AAC ADTS header, except the first ten. run starts the codec, loops until
 * the wait on the queue is interrupted, then stops and releases it. The time passed on is the
 * largest output presentation time seen, in milliseconds.
 */
package com.galmeto.audio;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class EncodeAudioThread extends Thread{
	private static String logTag = "PushEngine";
	
	private MediaCodec encoder;
    private int sampleRateIndex;
    private int channelConfig;
    private Encoder target;
    private boolean running;
    private AudioFrame currentFrame;
    private long lastPtsUs;

    public void run() {
        Log.i(logTag,  "----------------------------EncodeAudio: MediaCodec Encode audio Start--------------------------");
        // Without both an encoder and a target the thread ends at once and the codec is never
        // started.
        if (this.encoder != null && target != null) {
            this.encoder.start();
            this.running = true;
            this.lastPtsUs = 0;
            
            while (this.running) {
	            try {
	            	// take blocks until a frame arrives. If the wait is interrupted the loop ends
	            	// after this pass, and currentFrame is still null from the reset below, so
	            	// nothing is encoded on that pass.
	            	currentFrame = target.getOutputQueue().take();
				} catch (InterruptedException e) {
					Log.e(logTag, "MediaCodec get audio data ERROR!!!");
					ThrowableExtension.printStackTrace(e);
					this.running = false;
				}
	            
	            // encode
	            if (currentFrame != null) {
		            if (currentFrame.getSize() > 0) {
		            	// Frame timestamps are in milliseconds and the codec takes microseconds:
		            	// 1500 ms becomes 1,500,000 µs.
		            	encodeAudio(currentFrame.getData(), currentFrame.getTimestamp() * 1000);
		            }
	            }
	            currentFrame = null;
            }
            this.encoder.stop();
            this.encoder.release();
            this.encoder = null;
        } else {
        	return;
        }
        Log.i(logTag, "----------------------------MediaCodec Encode audio Stop---------------------------");
    }
    
    int packetCount;

    /**
     * Zero timeouts make this non-blocking: a frame is dropped when no input buffer is free, and
     * then each output buffer already ready is drained. The result is 0 in every case, errors
     * included, which are only logged.
     */
    public int encodeAudio(byte[] buffer, long timestamp) {
	    try {
	    	if (this.encoder != null) {
	    		ByteBuffer[] inputBuffers = encoder.getInputBuffers();
	    		ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
	    		int inputIndex = encoder.dequeueInputBuffer(0);
	    		if (inputIndex >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputIndex];
					inputBuffer.clear();
					inputBuffer.put(buffer);
					encoder.queueInputBuffer(inputIndex, 0, buffer.length, timestamp, 0);
	    		}
	    		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	            int outputIndex = encoder.dequeueOutputBuffer(bufferInfo, 0);
	            // Any negative status, format or buffer change notices included, ends the drain
	            // for this call.
	            while (outputIndex >= 0) {
	            	ByteBuffer outputBuffer = outputBuffers[outputIndex];
	            	packetCount++;
	            	if (packetCount > 10) {
	            		if (lastPtsUs == 0 || lastPtsUs < bufferInfo.presentationTimeUs)
	                    	lastPtsUs = bufferInfo.presentationTimeUs;
	            	}
	                
	                int mSize = bufferInfo.size;
	                // Seven extra bytes hold the ADTS header without CRC; a 200-byte frame becomes
	                // a 207-byte packet.
	                int pakSize = mSize + 7;
	                outputBuffer.position(bufferInfo.offset);
	                outputBuffer.limit(bufferInfo.offset + mSize);
	                
	                byte[] output = new byte[pakSize];
	                writeAdtsHeader(output, pakSize);
	                outputBuffer.get(output, 7, mSize);
	                outputBuffer.position(bufferInfo.offset);
	                outputBuffer.clear();
	                encoder.releaseOutputBuffer(outputIndex, false);
	                outputIndex = encoder.dequeueOutputBuffer(bufferInfo, 0);
	                // packetCount is a field that is never reset, so the first ten packets are
	                // held back once per thread object, not once per run.
	                if (packetCount > 10 && output.length > 0) {	                	
	                	this.target.encodeInternal(output, output.length, lastPtsUs / 1000);
	                }
	            }
	            return 0;
	    	}
	    } catch (Exception e) {
	    	Log.e(logTag, "MediaCodec encode audio data ERROR!!!");
	    	ThrowableExtension.printStackTrace(e);
	    }
	   	return 0;
    }

    /**
     * Builds the ADTS header: sync word and flags in bytes 0 and 1, then profile, sample-rate
     * index and channel configuration, then a 13-bit frame length over bytes 3 to 5 that counts
     * the header too. For pakSize 207, byte 4 is (207 & 0x7FF) >> 3 = 25 and byte 5 is ((207 & 7)
     * << 5) + 0x1F = 255.
     */
    private void writeAdtsHeader(byte[] pak, int pakSize) {
    	int sidx = this.sampleRateIndex;
		int cfg = this.channelConfig;
		
	    // fill in ADTS data
		pak[0] = (byte) 0xFF;
		pak[1] = (byte) 0xF9;
		pak[2] = (byte) (((MediaCodecInfo.CodecProfileLevel.AACObjectLC - 1) << 6) + (sidx << 2) + (cfg >> 2));
		pak[3] = (byte) (((cfg & 3) << 6) + (pakSize >> 11));
		pak[4] = (byte) ((pakSize & 0x7FF) >> 3);
		pak[5] = (byte) (((pakSize & 7) << 5) + 0x1F);
		pak[6] = (byte) 0xFC;
	}
   	
}

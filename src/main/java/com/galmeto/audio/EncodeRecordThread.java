/*
 * Drains an already configured MediaCodec on its own thread and hands each encoded buffer to the
 * owning Encoder's encode, timed in milliseconds from the first output buffer. The first buffer
 * also stamps the owner's startTimeMs from the wall clock, and presentation times that run
 * backwards are pushed forward. The loop polls every 10 ms and stops on an end-of-stream buffer,
 * an unexpected negative status or any exception. The codec is started here but not stopped or
 * released.
 */
package com.galmeto.audio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class EncodeRecordThread extends Thread{

	private MediaCodec encoder;
    private Encoder owner;

    public void run() {
    	// start runs here, so the codec must be configured before the thread starts; the output
    	// buffer array is refreshed only on INFO_OUTPUT_BUFFERS_CHANGED.
    	this.encoder.start();
    	
    	ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
        boolean stop = false;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        
        Log.i("", "----------------------------EncodeRecord Start--------------------------");
        
        long firstPTS = 0;
        long lastPTS = 0;
        
        while (!stop) {
        	try {
		        int outputBufferIndex = encoder.dequeueOutputBuffer(info, 10000);
		        if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
		        	// no output yet, poll again
		        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
		                outputBuffers = encoder.getOutputBuffers();
		                Log.d("", "encoder output buffers changed");
		        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
		                MediaFormat newFormat = encoder.getOutputFormat();
		                Log.d("", "encoder output format changed: " + newFormat);
		        } else if (outputBufferIndex < 0) {
		                // any other status ends the loop
		                break;
		        } else { // outputBufferIndex >= 0
		            // pass the encoded buffer on to the owner, then release it back to the codec
		            ByteBuffer encodedData = outputBuffers[outputBufferIndex];
		            // A null buffer ends run at once, without releasing the buffer.
		            if (encodedData == null) {
		            	Log.d("", "============It's NULL. BREAK!=============");
		            	return;
		            } else {
		            	// A zero-size buffer keeps its position and limit; outData is then empty
		            	// and is not passed on.
		            	if (info.size != 0) {
			                encodedData.position(info.offset);
			                encodedData.limit(info.offset + info.size);
		            	}
		            	// Codec config buffers are only logged; they go on to the owner like any
		            	// other data.
		            	if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
	    	                Log.w("", "config flag received");
		            	}
		                byte[] outData = new byte[info.size];
		                encodedData.get(outData);
		                if (this.owner.startTimeMs == 0) {
		                	this.owner.startTimeMs = System.currentTimeMillis();
		                }
		                // 0 doubles as "not set", so if the first buffer's time is 0 the next
		                // buffer's time becomes the base.
		                if (this.owner.startTimeMs > 0 && firstPTS == 0) {
		                	firstPTS = info.presentationTimeUs;
		                }
		                // A time earlier than the last one becomes the last plus 30 ms: after
		                // 1,000,000 µs, an incoming 990,000 µs becomes 1,030,000 µs. The change is
		                // made in info, so lastPTS follows the adjusted value.
		                if (lastPTS > info.presentationTimeUs && lastPTS != 0) {
		                	info.presentationTimeUs = lastPTS + 1000 * 30;
		                }
		                lastPTS = info.presentationTimeUs;
		                // pass encoded data on
		                if (outData.length > 0 && this.owner.startTimeMs > 0) {
		                	// The time sent is measured from firstPTS and given in milliseconds: a
		                	// base of 5,000,000 µs and a pts of 5,066,000 µs give 66 ms.
		                	this.owner.encode(outData, outData.length,  (info.presentationTimeUs - firstPTS) / 1000);
		                }
		                if((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0){
		                	stop = true;
		                }
		                
		                encoder.releaseOutputBuffer(outputBufferIndex, false);
		            }
		        }
        	} catch(Exception e) {
        		// Any exception ends the loop; the buffer being handled, if any, is not released.
        		stop = true;
        		ThrowableExtension.printStackTrace(e);
        	}	

        }
        
        Log.i("", "----------------------------EncodeRecord End--------------------------");
    }
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
	public void setBitrate(int bps) {
		Log.i("", "SetBitrateOnFly bps = " + bps);
		// Applies only on API 19 and up and only with a live codec; otherwise the call is just
		// logged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (this.encoder != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("video-bitrate", bps);
				this.encoder.setParameters(bundle);
			}
		}
	}
    
}

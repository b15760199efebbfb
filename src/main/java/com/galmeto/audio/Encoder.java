/*
 * Abstract base for a pipeline encoder. It holds the worker threads and codecs it may drive, two
 * bounded frame queues, timing counters and the push configuration. Its overridable hooks do
 * nothing and return 0, except isReady, which returns true. Worker threads feed encoded output
 * back through encode and encodeInternal, and dispatchEvent passes events to the listener, first
 * pushing a new bitrate to whichever encoder the configured modes select.
 */
package com.galmeto.audio;

import android.graphics.Bitmap;

import com.galmeto.engine.push.BaseEngine;

import java.nio.IntBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public abstract class Encoder {

	public interface EventListener {
		public void onEvent(int event, Object arg1, Object arg2);
	}

    protected int status = 0;
    protected EncodeRecordThread recordThread = null;
    protected BitrateController encoderThread = null;
	protected EncodeAudioThread audioThread = null;
    protected BitrateSetter videoEncoder = null;
	protected MediaAudioEncoder sink = null;
    protected AudioFrame pendingFrame = null;
    protected AudioFrame lastFrame = null;
    protected EventListener listener = null;

	protected int frameIndex = 0;
    /**
     * Both queues hold at most 20 frames; EncodeAudioThread takes raw frames from outputQueue and
     * blocks while it is empty.
     */
    protected ArrayBlockingQueue<AudioFrame> inputQueue = new ArrayBlockingQueue<AudioFrame>(20);
    protected ArrayBlockingQueue<AudioFrame> outputQueue = new ArrayBlockingQueue<AudioFrame>(20);
    /**
     * 0 means no encoded output yet; EncodeRecordThread sets it from the wall clock on its first
     * buffer and sends data only once it is nonzero.
     */
    protected long startTimeMs = 0L;
    protected int frameTotal = 0;

    protected PushParam2 config = null;
    
    private Bitmap bitmap = null;
    
    private IntBuffer pixelBuffer = null;
    private int frameWidth = 0;
    private int frameHeight = 0;

    public final void setListener(EventListener listener) {
        this.listener = listener;
    }

	public abstract int encodeFrame(byte[] data,
                                    int size, long timestamp);
	/**
	 * Without a listener nothing happens, not even the bitrate forwarding below; with one, every
	 * event ends in onEvent with the arguments unchanged.
	 */
	public void dispatchEvent(int event, Object arg1, Object arg2) {
	    if (this.listener != null) {
	    	switch (event) {
	    	// arg1 must be an Integer here. Forwarding happens only in record mode 2: to
	    	// recordThread when one exists; otherwise to encoderThread, unless push mode is 2, in
	    	// which case to videoEncoder.
	    	case 268435466:
	    		// forward the new bitrate (arg1) to the active encoder
	    		if (config != null && config.getRecordMode() == 2) {
	    			if (this.recordThread != null) {
	    				this.recordThread.setBitrate((Integer)arg1);
	    			} else {
	    				if (config.getPushMode() != 2) {
	    					if (this.encoderThread != null) {
	    						this.encoderThread.setBitrate((Integer) arg1);
	    					}
	    				} else if (this.videoEncoder != null) {
	    					this.videoEncoder.setBitrate((Integer)arg1);
	    				}
	    			}
	    		}
	    		break;
	    	}
	        this.listener.onEvent(event, arg1, arg2);
	    }
	}

	protected ArrayBlockingQueue<AudioFrame> getInputQueue() {
		return this.inputQueue;
	}

	protected ArrayBlockingQueue<AudioFrame> getOutputQueue() {
		return this.outputQueue;
	}

	/**
	 * EncodeRecordThread calls encode and EncodeAudioThread calls encodeInternal, so a subclass
	 * sees the two sources through different hooks, encodeData and encodeBuffer.
	 */
	public int encode(byte[] data, int size, long timestamp) {
		return encodeData(data, size, timestamp);
	}

	protected int encodeInternal(byte[] data, int size, long timestamp) {
		return encodeBuffer(data, size, timestamp);
	}
	
    protected int configure(PushParam2 param) { 
    	return 0; 
    }
    protected int flush() { 
    	return 0; 
    }
    protected int setCodecName(String name) { 
    	return 0; 
    }
    protected int finish() { 
    	return 0; 
    }
    protected int setEnabled(boolean enabled) { 
    	return 0; 
    }
    protected boolean isReady() { 
    	return true; 
    }
    protected int setBitrate(int bitrate) { 
    	return 0; 
    }
    protected int encodeData(byte[] data, int size, long timestamp) { 
    	return 0; 
    }
    protected int encodeBuffer(byte[] data, int size, long timestamp) { 
    	return 0; 
    }
    protected int setPaused(boolean paused) { 
    	return 0; 
    }
    protected int setFrameRate(int frameRate) {
    	return 0;
    }
    protected int process(int process, byte[] data1, byte[] data2) {
    	return 0;
    }

	public int getFrameCount() {
		return this.frameTotal;
	}

	public PushParam2 getConfig() {
		return this.config;
	}

	public BitrateSetter getVideoEncoder() {
		return this.videoEncoder;
	}
	
	public static String getImage(int width) {
		return BaseEngine.native_getImage(width);
	}
	
}

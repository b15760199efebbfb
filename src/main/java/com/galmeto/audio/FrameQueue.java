/*
 * Runs an encoder output loop on its own thread. Producers call tryRequestFrame to queue drain
 * requests, and the worker pulls encoded buffers from a MediaCodec, rewrites their timestamps to
 * hide paused spans, and writes them to one Muxer track. The flags and the request count are
 * coordinated through the lock monitor. stopRecording sets stopping, then waits on stopLock while
 * the worker drains, sends end of stream, drains again and releases. Subclasses implement prepare,
 * and codec must be non-null before recording starts because queueBuffer uses it unchecked. At
 * each resume, the frame count, a skip flag and the current speed are appended to lists the caller
 * passes in.
 */
package com.galmeto.audio;

import android.media.MediaCodec;
import android.util.Log;

import com.galmeto.config.Preferences;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public abstract class FrameQueue implements Runnable {
    private static final boolean DEBUG = Preferences.isDebug();

    /**
     * Callbacks for the owner; in this code only onStopped is called, from release on the worker
     * thread.
     */
    public static interface FrameListener {
        public void onStarted(FrameQueue encoder);
        public void onStopped(FrameQueue encoder);
    }

    /**
     * Volatile because drainEncoder and queueBuffer read them in loops outside lock while other
     * threads change them.
     */
    protected volatile boolean recording;
    protected volatile boolean stopping;
    /**
     * Set after this encoder adds its track and calls Muxer.start; release stops the muxer only
     * when it is true.
     */
    protected boolean muxerStarted;
    protected int trackIndex;
    /**
     * Set when an end-of-stream input buffer is queued; after that drainEncoder no longer gives up
     * on empty polls.
     */
    protected boolean endOfStream;
    protected final Object lock = new Object();
    /**
     * Held weakly; drainEncoder and release skip muxer work if it has been collected.
     */
    protected final WeakReference<Muxer> muxerRef;
    protected MediaCodec codec;
    protected final FrameListener listener;

    private int pendingRequests;
    /**
     * True from a pause until the first presentation time after it is computed.
     */
    private boolean pendingPause;
    /**
     * Last written output time, which pause stores as the point where the timeline resumes.
     */
    private long lastPtsUs;
    private  volatile boolean paused = false;

    private List<Long> pauseTimestamps = new ArrayList<Long>();
    private List<Long> resumeTimestamps = new ArrayList<Long>();

    /**
     * Counts intervals between written samples, not samples; totalDurationUs sums them for
     * getSampleTime.
     */
    private long frameCount = 0;
    private long totalDurationUs = 0;
    /**
     * These lists belong to the caller and are appended to in place.
     */
    private List<Long> resumeFrameCounts = null;
    private List<Boolean> delayFlags = null;
    private volatile boolean ready = false;
    private int skipCount = 0;
    private Object stopLock = new Object();
    private boolean initialized = false;
    private boolean threadStopped = false;
    private boolean muted = false;
    private List<Float> speeds = null;
    private float speed = 1;

    private MediaCodec.BufferInfo bufferInfo;

    /**
     * Output time of the last written sample and the floor used by adjustTimestamp and
     * currentTimeUs; zero means nothing written yet.
     */
    private long lastTimestampUs = 0;

    public FrameQueue(final Muxer muxer, final FrameListener listener, List<Long> frameCountList,
                      List<Boolean> list, List<Float> speeds) {
        if (listener == null) throw new NullPointerException("MediaEncoderListener is null");
        if (muxer == null) throw new NullPointerException("MediaMuxerWrapper is null");
        muxerRef = new WeakReference<>(muxer);
        // Muxer.addEncoder throws unless this is a MediaAudioEncoder and no such encoder was
        // added before.
        muxer.addEncoder(this);
        this.listener = listener;
        resumeFrameCounts = frameCountList;
        delayFlags = list;
        // Puts 1 into the caller's resumeFrameCounts as its first entry.
        resumeFrameCounts.add((long)1);
        this.speeds = speeds;
        // The lock is held while the thread starts, so run cannot reach its notify until lock.wait
        // releases the monitor, and the signal is not lost. An interrupt ends the wait early and
        // is ignored.
        synchronized (lock) {
            bufferInfo = new MediaCodec.BufferInfo();
            new Thread(this, getClass().getSimpleName()).start();
            try {
                lock.wait();
            } catch (final InterruptedException e) {
            }
        }
    }

    abstract void prepare() throws IOException;

    /**
     * Counts a request and wakes the worker only while recording and not stopping; otherwise
     * returns false and the request is dropped. Each counted request gives one drain pass.
     */
    public boolean tryRequestFrame() {
        synchronized (lock) {
            if (recording && !stopping) {
                pendingRequests++;
                lock.notifyAll();
                return true;
            } else
                return false;
        }
    }

    @Override
    public void run() {
        synchronized (lock) {
            stopping = false;
            pendingRequests = 0;
            lock.notify();
        }
        for ( ; ;) {
            boolean local_stopping, hasPendingRequest;
            // Snapshots stopping and consumes at most one request under the lock, so drainEncoder
            // runs without holding it.
            synchronized (lock) {
                local_stopping = stopping;
                hasPendingRequest = pendingRequests > 0;
                if (hasPendingRequest)
                    pendingRequests--;
            }
            //标记用以退出循环，
            //不判断recording的状态退出循环是为了encoder能吐完最后一帧
            if (local_stopping) {
                // The first drain flushes pending output. The second runs until the end-of-stream
                // buffer comes back or recording turns false.
                drainEncoder();
                sendEndOfStream();
                drainEncoder();
                release();
                break;
            }
            if (hasPendingRequest) {
                drainEncoder();
            } else {
                // 没有等待处理的编码请求的情况，一直等待直到有新的数据进来进行编码
                synchronized (lock) {
                    try {
                        // An interrupt leaves the loop without the stop sequence, so release is
                        // not called on that path.
                        lock.wait();
                    } catch (final InterruptedException e) {
                        break;
                    }
                }
            }
        }
        if (DEBUG) Log.d("SVEngine", "MediaEncoder thread exiting");
        synchronized (lock) {
            stopping = true;
            recording = false;
        }
        // Wakes stopRecording, which waits for threadStopped in a loop.
        synchronized (stopLock) {
            if (DEBUG) {
                Log.i("SVEngine", "MediaEncoder thread exiting end");
            }
            threadStopped = true;
            stopLock.notifyAll();
        }
    }

    void startRecording() {
        if (DEBUG) Log.v("SVEngine", "MediaEncoder startRecording");
        synchronized (lock) {
            recording = true;
            stopping = false;
            lock.notifyAll();
        }
    }

    /**
     * Returns at once if not recording or already stopping. Otherwise it blocks until the worker
     * finishes shutdown; interrupts are printed and the wait continues.
     */
    void stopRecording() {
        if (DEBUG) Log.v("SVEngine", "MediaEncoder stopRecording");
        synchronized (lock) {
            if (!recording || stopping) {
                return;
            }
            stopping = true;
            lock.notifyAll();
        }
        synchronized (stopLock) {
            while (!threadStopped) {
                try {
                    if (DEBUG) {
                        Log.i("SVEngine", "MediaEncoder stopRecording isAThreadStopped " + threadStopped);
                    }
                    stopLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (DEBUG) {
                Log.i("SVEngine", "MediaEncoder stopRecording end isAThreadStopped " + threadStopped);
            }
        }
    }

    /**
     * Each step catches its own exceptions, so a failing listener or codec does not keep the muxer
     * from being stopped.
     */
    protected void release() {
        if (DEBUG) Log.d("SVEngine", "MediaEncoder release:");
        try {
            listener.onStopped(this);
        } catch (final Exception e) {
            Log.e("SVEngine", "MediaEncoder failed onStopped", e);
        }
        recording = false;
        if (codec != null) {
            try {
                codec.stop();
                codec.release();
                codec = null;
            } catch (final Exception e) {
                Log.e("SVEngine", "MediaEncoder failed releasing MediaCodec", e);
            }
        }
        if (muxerStarted) {
            final Muxer muxer = muxerRef != null ? muxerRef.get() : null;
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (final Exception e) {
                    Log.e("SVEngine", "MediaEncoder failed stopping muxer", e);
                }
            }
        }
        bufferInfo = null;
    }

    protected void sendEndOfStream() {
        if (DEBUG) Log.d("SVEngine", "MediaEncoder sending EOS to encoder");
        queueBuffer(null, 0, currentTimeUs());
    }

    /**
     * Copies buf into the next free codec input buffer; a len of zero or less queues end of stream
     * instead of data. It does nothing unless recording, and otherwise retries 10 ms dequeues
     * until a buffer is free or recording turns false.
     */
    protected void queueBuffer(ByteBuffer buf, int len, long time) {
        if (recording) {
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            while (recording) {
                final int inputIndex = codec.dequeueInputBuffer(TIMEOUT_USEC);
                if (inputIndex >= 0) {
                    final ByteBuffer inputBuffer = inputBuffers[inputIndex];
                    inputBuffer.clear();
                    if (buf != null) {
                        inputBuffer.put(buf);
                    }
                    if (len <= 0) {
                        endOfStream = true;
                        if (DEBUG) {
                            Log.i("SVEngine", "MediaEncoder send BUFFER_FLAG_END_OF_STREAM d count=" + 1);
                        }
                        codec.queueInputBuffer(inputIndex, 0, 0,
                                time, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        if (DEBUG) {
                            Log.i("SVEngine", "MediaEncoder send  d count=" + 1);
                        }
                        codec.queueInputBuffer(inputIndex, 0, len,
                                time, 0);
                    }
                    break;
                } else if (inputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // wait for MediaCodec encoder is ready to encode
                }
            }
        }
    }

    protected void drainEncoder() {
        if (codec == null)
            return;
        ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
        final Muxer muxer = muxerRef.get();
        if (muxer == null) {
            Log.w("SVEngine", "MediaEncoder muxer is unexpectedly null");
            return;
        }
        int dCount = 0;

        // Counts consecutive empty polls; with the 10 ms timeout and limit 5, the sixth in a row
        // (about 60 ms) ends the pass, unless end of stream was queued.
        int timeoutCount = 0;
        while (recording) {
            final int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // 说明无数据可吐，退出循环处理别的编码工作，次数有限定时NUM_MAX_TIMEOUT,
                // 不包括endOfStream的时候为的是保证不会扔掉endOfStream
                if ((!endOfStream) && (++timeoutCount > NUM_MAX_TIMEOUT)){
                    break;              // out of while
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                if (DEBUG) Log.v("SVEngine", "MediaEncoder INFO_OUTPUT_BUFFERS_CHANGED");
                encoderOutputBuffers = codec.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (DEBUG) Log.v("SVEngine", "MediaEncoder INFO_OUTPUT_FORMAT_CHANGED");
                if (muxerStarted) {
                    throw new RuntimeException("MediaEncoder format changed twice");
                }
                // Muxer.start may block here until the muxer's other expected encoders have also
                // started.
                trackIndex = muxer.addTrack(codec.getOutputFormat());
                muxerStarted = true;
                muxer.start();

            } else if (encoderStatus < 0) {
                if (DEBUG) {
                    Log.w("SVEngine", "MediaEncoder drain:unexpected result from encoder#dequeueOutputBuffer: " + encoderStatus);
                }
            } else {
                final ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("MediaEncoder encoderOutputBuffer " + encoderStatus + " was null");
                }
                // Zeroing size skips the write for codec config data but still releases the
                // buffer.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    if (DEBUG) Log.d("SVEngine", "MediaEncoder drain:BUFFER_FLAG_CODEC_CONFIG");
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("MediaEncoder drain:muxer hasn't started");
                    }
                    if (!paused) {
                        // The codec's own timestamp is replaced: paused spans are removed, and the
                        // result is kept from falling below the previous one.
                        bufferInfo.presentationTimeUs = adjustTimestamp(nextPresentationTimeUs());
                        if (DEBUG) {
                            dCount++;
                            Log.d("SVEngine", "MediaEncoder ain:pts=" + bufferInfo.presentationTimeUs
                                    + "  audioMinus=" + (bufferInfo.presentationTimeUs - lastTimestampUs) + " dCount=" + dCount);
                        }
                        muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                        // Example: samples at 1000, 24000 and 47000 give frameCount 2 and
                        // totalDurationUs 46000, so getSampleTime returns 23000.
                        if (lastTimestampUs != 0) {
                            frameCount++;
                            totalDurationUs += bufferInfo.presentationTimeUs - lastTimestampUs;
                        }
                        lastTimestampUs = bufferInfo.presentationTimeUs;
                        lastPtsUs = lastTimestampUs;
                        timeoutCount = 0;
                    } else {
                        // Output produced while paused is dropped.
                        pause();
                        timeoutCount = 0;
                    }
                }
                codec.releaseOutputBuffer(encoderStatus, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    recording = false;
                    break;
                }
            }
        }
    }

    private static final int TIMEOUT_USEC = 10000;    // 10[msec]
    private static final int NUM_MAX_TIMEOUT = 5;

    /**
     * Returns 0 until two samples have been written, which avoids dividing by zero.
     */
    public long getSampleTime() {
        if (DEBUG) Log.i("SVEngine", "MediaEncoder: getSampleTime");

        return frameCount == 0 ? 0 : totalDurationUs / frameCount;
    }

    /**
     * Example: a pause recorded at output time 5,000,000 and resume at wall time 9,000,000 returns
     * 5,000,050 and stores the resume point. A later call at 9,020,000 returns 9,020,000 +
     * 5,000,000 − 9,000,000 = 5,020,000. Pause points are in output time, so the latest pair
     * carries the whole accumulated gap.
     */
    public long nextPresentationTimeUs() {
        long id = System.nanoTime() / 1000L;
        if (pendingPause && pauseTimestamps.size() > 0) {
            pendingPause = false;
            resumeTimestamps.add(id);
            id = pauseTimestamps.get(pauseTimestamps.size() - 1) + 50;
        } else {
            if (!pendingPause && resumeTimestamps.size() > 0) {
                id = (id + pauseTimestamps.get(pauseTimestamps.size() - 1)) - resumeTimestamps.get(resumeTimestamps.size() - 1);
            }
        }
        return id;
    }

    /**
     * The guard adds one pause point per pause even though every dropped sample calls this.
     */
    public void pause() {
        if (!pendingPause) {
            pauseTimestamps.add(lastPtsUs);
            pendingPause = true;
        }
    }

    /**
     * On resume, appends frameCount plus two, a skip flag and the current speed; on pause only the
     * flag changes.
     */
    protected void changePauseState(boolean isToPause) {
        if (DEBUG) {
            Log.d("SVEngine", "TextureEncoder changePauseState ent isToPause "
                    + isToPause + " mResumeFrameCountList.size() " + resumeFrameCounts.size()
                    + " mDelCount " + skipCount + " mList.size() "
                    + delayFlags.size());
        }
        paused = isToPause;
        if (!paused) {
            resumeFrameCounts.add((frameCount + 1) + 1);
            if (skipCount == 0) {
                delayFlags.add(false);
            } else {
                delayFlags.add(true);
                // Example: [false, false] with skipCount 2 becomes [false, false, true], then
                // [false, true, true].
                skipCount = skipCount > delayFlags.size() ? delayFlags.size() : skipCount;
                for (int i = 0; i < skipCount; i++) {
                    delayFlags.set(delayFlags.size() - 1 - i, true);
                }
            }
            if (DEBUG){
                for (int i = delayFlags.size()-1; i >= 0; i--) {
                    Log.d("SVEngine", "TextureEncoder changePauseState " +
                            "mDelCount " + skipCount
                            + " mList.get(i) " + delayFlags.get(i)
                            + " mList.size() " + delayFlags.size());
                }
            }
            skipCount = 0;
            speeds.add(speed);
        }
        if (DEBUG){
            for (int i = delayFlags.size()-1; i >= 0; i--) {
                Log.d("SVEngine", "TextureEncoder changePauseState " +
                        "leave mDelCount " + skipCount
                        + " mList.get(i) " + delayFlags.get(i)
                        + " mList.size() " + delayFlags.size());
            }
        }
    }

    /**
     * Recorded into speeds only at the next resume.
     */
    protected void setSpeed(float newSpeed) {
        speed = newSpeed;
    }
    public void skipFrame() {
        skipCount++;
    }
    /**
     * Raised to lastTimestampUs when behind it: current 100 and last 150 give 100 + 150 − 100 =
     * 150.
     */
    protected long currentTimeUs() {
        final long current = System.nanoTime() / 1000L;
        if (current < lastTimestampUs)
            return current + lastTimestampUs - current;
        else
            return current;
    }

    protected long adjustTimestamp(final long ts) {
        if (ts < lastTimestampUs)
            return ts + lastTimestampUs - ts;
        else
            return ts;
    }

}

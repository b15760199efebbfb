/*
 * Decodes the first audio track of a source file with MediaExtractor and MediaCodec, re-encodes
 * the PCM output as AAC-LC and writes the encoded samples into a shared Muxer. The constructor
 * opens the source and starts the decoder, and start2 launches a DecodeTask thread. That thread
 * waits for the muxer's video track, then feeds the decoder at a pace set by wall-clock
 * timestamps. When the decoder reports its output format, it spawns an EncodeTask thread. The two
 * threads exchange PCM chunks through paired chunk and pts queues behind the PcmSource interface,
 * and the encoder adds its track to the muxer and starts it on its first format change. stop sets
 * stopRequested under lock and blocks until both threads flag themselves stopped, while pause,
 * resume and markBoundary record source/output time pairs that shift later timestamps past a
 * pause.
 */
package com.galmeto.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;

import com.galmeto.config.Preferences;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * If prepareDecoder throws, prepared stays false and the decode thread returns right after
 * onStart, marking both threads stopped so stop() does not block on them.
 */
public class AacTranscoder {

    /**
     * Read once per instance; gates every verbose Log call except the null-muxer warning.
     */
    private final boolean debug = Preferences.isEnabled();
    private String tag  = "SVEngine ";

    private MediaExtractor extractor;
    private MediaCodec decoder;
    /**
     * Extractor time of the last sample read, in microseconds, compared against clipEnd * 1000 to
     * end the clip.
     */
    private long sampleTime;
    /**
     * Track index returned by muxer.addTrack; every writeSampleData call targets it.
     */
    private int audioTrack;
    private TaskListener callback;
    private Context context;

    private String srcPath;
    private String dstPath;

    /**
     * Clip bounds are in milliseconds, and each acts only when greater than zero, so -1 disables
     * seeking and the end cut.
     */
    private long clipStart = -1;
    private long clipEnd = -1;
    private Muxer muxer = null;

    //用来保存当前时间戳
    private long lastTimestamp = 0;
    /**
     * Pts of the last encoded sample considered for writing; a sample is written only if its pts
     * is strictly greater.
     */
    private long lastEncodedPts = 0;
    /**
     * When true, drainEncoder keeps polling after INFO_TRY_AGAIN_LATER instead of returning, so it
     * leaves only at end of stream.
     */
    protected boolean stopOnTimeout = false;
    private boolean muxerStarted;

    /**
     * Monitor guarding stopRequested and the stopped flags; stop() waits on it and each thread
     * calls notifyAll after setting its flag.
     */
    private Object lock = new Object();
    private boolean stopRequested = false;
    private boolean decodeStopped = false;
    private boolean encodeStopped = false;
    /**
     * Set by drainEncoder when the EOS output buffer arrives; encodeLoop then releases the encoder
     * and exits.
     */
    private boolean encodeEnded = false;
    /**
     * Written by the caller's thread and read by the decode loop, hence volatile.
     */
    private volatile boolean paused = false;

    /**
     * Caller-owned lists: sourceTimes gets the last input pts at a pause boundary, and outputTimes
     * gets the wall-clock time when output resumes; nextTimestamp offsets by their last entries.
     */
    private List<Long> sourceTimes = null;
    private List<Long> outputTimes = null;
    /**
     * Seeded with one entry in the constructor; removeLastSegment removes only while two or more
     * remain, so the first entry stays.
     */
    private List<Integer> segments = new ArrayList<>();
    private List<Long> timestamps = new ArrayList<>();
    private int pauseCount;
    private boolean markPending;
    private long lastPts;
    private boolean resumed = false;
    private boolean firstSample = true;
    private long firstTimestamp = 0;
    private int eventCount = 0;
    private int flushCount = 0;
    /**
     * frameCount and totalDuration accumulate the gaps between written AAC samples for
     * getAverageFrameDuration.
     */
    private long frameCount = 0;
    private long totalDuration = 0;

    private volatile boolean pendingDrop = false;

    private boolean prepared = false;
    /**
     * Multiplies the minimum pacing interval in decodeLoop; 2 doubles the wall time required
     * between decoder inputs.
     */
    private float playbackRate = 1;
    /**
     * Caller-owned; gets the current rate once in start2 and again on each resume.
     */
    private List<Float> rateChanges = null;
    private long lastDecodePts;

    /**
     * The muxer must be non-null, since it is dereferenced here. IOException from opening the
     * source is caught and printed, so construction itself does not fail on a bad path.
     */
    public AacTranscoder(Context context, String src, String dst,
                         long clipStart, long clipEnd, TaskListener callback,
                         Muxer muxer, List<Long> sourceTimes, List<Long> outputTimes, List<Float> rateChanges) {
        this.srcPath = src;
        this.dstPath = dst;
        this.clipStart = clipStart;
        this.clipEnd = clipEnd;
        this.callback = callback;
        this.context = context;
        this.sourceTimes = sourceTimes;
        this.outputTimes = outputTimes;
        this.rateChanges = rateChanges;
        segments.add(1);
        this.muxer = muxer;
        // Registers this audio encoder with the muxer before any track is added.
        this.muxer.addEncoderCount(false);
        try {
            prepareDecoder();
            prepared = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public AacTranscoder(Context context, String src, String dst,
                         Muxer muxer, List<Long> sourceTimes, List<Long> outputTimes, List<Float> rateChanges) {
        // Passes a null listener to the next constructor; run() skips onStart when the listener is
        // null.
        this(context, src, dst, null, muxer, sourceTimes, outputTimes, rateChanges);
    }

    public AacTranscoder(Context context, String src, String dst,
                         TaskListener callback, Muxer muxer, List<Long> sourceTimes, List<Long> outputTimes, List<Float> rateChanges) {
        // Uses -1 for both clip bounds, which disables the seek and the end cut.
        this(context, src, dst, -1, -1, callback, muxer, sourceTimes, outputTimes, rateChanges);
    }

    /**
     * Selects the first track whose MIME starts with "audio" and creates, configures and starts a
     * decoder for it with no surface or crypto; later audio tracks are ignored because of the
     * break.
     */
    private void prepareDecoder() throws IOException {
        log("DecodeTask prepare\t");
        //把接口给MediaExtractor，它就能自动根据这个配置解析出音视频数据
        extractor = new MediaExtractor();

        log("DecodeTask bef setDataSource srcFile " + srcPath);
        // This check only affects logging; an unreadable path surfaces as the IOException from
        // setDataSource, which the constructor catches.
        if (!new File(srcPath).exists()) {
            log("DecodeTask bef setDataSource srcFile not exists" + srcPath);
        } else {
            log("DecodeTask bef setDataSource srcFile exists" + srcPath);
        }
        //传入配置路径地址srcPath
        extractor.setDataSource(srcPath);

        log("DecodeTask bef getTrackCount  ");
        //数据的总轨道数
        int numTracks = extractor.getTrackCount();
        if (debug) {
            Log.i(tag, "DecodeTask bef getTrackFormat numTracks " + numTracks);
        }
        //解析寻找音频、视频的配置，比如宽、高、比特率等数据
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (debug) {
                Log.i(tag, "DecodeTask bef getString format " + format + " i " + i);
            }
            //这里就是解析音视频的重要配置字段，比较数据的类型
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (debug) {
                Log.i(tag, "DecodeTask bef selectTrack mine " + mime);
            }
            if (!TextUtils.isEmpty(mime) && mime.startsWith("audio")) {
                //解析到音频的轨道，然后开启解码器
                extractor.selectTrack(i);
                if (debug) {
                    Log.i(tag, "DecodeTask bef createDecoderByType");
                }
                //根据音频类型创建解码器
                decoder = MediaCodec.createDecoderByType(mime);

                if (debug) {
                    Log.i(tag, "DecodeTask bef configure");
                }

                //需要把MediaExtractor解析到的配置文件传入此处，解码信息就明了了
                decoder.configure(format, null, null, 0);
                if (debug) {
                    Log.i(tag, "DecodeTask after configure");
                }
                //启动解码器
                decoder.start();

                log("New decode codec start:" + format.toString());
                break;
            }
        }

    }

    /**
     * Meant to run once after construction. The encoder thread is not created here but by the
     * decode thread when the decoder reports its output format.
     */
    public void start2() {

        //解码和编码分为两个线程
        DecodeTask decodeTask = new DecodeTask(srcPath, dstPath, callback);

        // Records the rate in effect for the first run, matching the entry setPaused adds on each
        // resume.
        rateChanges.add(playbackRate);
        //设置解码的开始和结束时间
        decodeTask.setSeekRange(clipStart, clipEnd);
        new Thread(decodeTask).start();
    }

    /**
     * Blocks the caller until both worker threads have set their stopped flags. Each worker checks
     * stopRequested at the top of its loop, so the wait lasts at most one loop iteration plus any
     * blocking enqueue or drain. Interrupts are printed and waiting continues.
     */
    public void stop() {
        synchronized (lock) {
            if (debug) {
                Log.i(tag, "TransAacHandlerPure stopThread enter");
            }
            stopRequested = true;
            //等待线程停止
            while (!decodeStopped || !encodeStopped) {
                try {
                    if (debug) {
                        Log.i(tag, "TransAacHandlerPure stopThread isDecThreadStopped " + decodeStopped + "  isEncThreadStopped " + encodeStopped);
                    }
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (debug) {
                Log.i(tag, "TransAacHandlerPure stopThread end isDecThreadStopped " + decodeStopped + "  isEncThreadStopped " + encodeStopped);
            }
        }

    }

    protected void setPlaybackRate(float rate) {
        this.playbackRate = rate;
    }

    @SuppressLint("NewApi")
    protected void setPaused(boolean val) {
        paused = val;
        pauseCount++;
        if (!paused) {
            rateChanges.add(playbackRate);
        }
    }

    /**
     * Clearing pendingDrop happens only when a segment was actually removed.
     */
    public void removeLastSegment() {
        if (segments.size() >= 2) {
            segments.remove(segments.size() - 1);
            pendingDrop = false;
        }
    }

    /**
     * Appends lastPts to sourceTimes once per pause; markPending blocks repeat entries until
     * nextTimestamp consumes it on resume.
     */
    public void markBoundary() {
        if (!markPending) {
            sourceTimes.add(lastPts);
            markPending = true;
        }
    }

    private void log(String msg) {
        if (debug) {
            String tag2 = "SVEngine " + AacTranscoder.class.getSimpleName();
            Log.i(tag2, msg);
        }
    }

    /**
     * Mean gap in microseconds between consecutive written AAC samples, for example 46440 over 2
     * counted frames gives 23220; returns 0 until a gap has been counted.
     */
    public long getAverageFrameDuration() {
        if (debug) {
            Log.i(tag, "EGLEncodeVideo: getSampleTime");
        }
        return frameCount == 0 ? 0 : totalDuration / frameCount;
    }

    /**
     * Returns true when the path is non-empty and no exception occurs. When truncate is set, an
     * existing file is deleted and recreated empty, and missing parent directories are created
     * first. Any exception is swallowed and yields false.
     */
    private boolean ensureFile(String filePath, boolean truncate) {
        boolean result = false;
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    if (truncate) {
                        file.delete();
                        file.createNewFile();
                    }
                } else {
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    file.createNewFile();
                }
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Runs on its own thread, pulling PCM chunks from a PcmSource and pushing AAC output into the
     * shared muxer.
     */
    private class EncodeTask implements Runnable {
        private PcmSource source;
        private TaskListener callback;
        private MediaCodec encoder;
        private int channelMode;
        private int channelCount;
        private int sampleRate;
        private final long timeoutUs = 5000L;
        private String outputPath;
        private OutputStream outputStream;

        public EncodeTask(String outPath, PcmSource decodeTask, TaskListener callback) {
            this.source = decodeTask;
            this.outputPath = outPath;
            this.callback = callback;
        }

        /**
         * Must be called before the thread starts, because startEncoder reads sampleRate and
         * channelCount.
         */
        public void setFormat(int sampleRate, int channelMode, int channelCount) {
            this.sampleRate = sampleRate;
            this.channelMode = channelMode;
            this.channelCount = channelCount;
        }

        @Override
        public void run() {
            boolean encodeInited = false;
            try {
                startEncoder();
                encodeInited = true;
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (encodeInited && source != null) {
                encodeLoop();
            }
            log("EncodeTask finish");
        }

        /**
         * Nulling the encoder and stream makes a repeated call a no-op.
         */
        private void releaseEncoder() {
            if (encoder != null) {
                encoder.stop();
                encoder.release();
                encoder = null;
            }
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outputStream = null;
            }
        }


        //编码线程的执行任务
        private void encodeLoop() {

            boolean inputEnded = false;

            while (true) {
                synchronized (lock) {
                    if (stopRequested) {
                        if (debug) {
                            Log.i(tag, "TransAacHandlerPure enc stopThread=" + stopRequested);
                        }
                        releaseEncoder();
                        encodeStopped = true;
                        lock.notifyAll();
                        return;
                    }
                }
                if (!inputEnded) {
                    //获取解码后的pcm数据
                    byte[] rawData = source.nextBuffer();
                    log("encode rawData=" + rawData);

                    if (rawData == null) {
                        // EOS is queued only once the decode thread has finished and the queue is
                        // empty; if no input buffer frees up within 5 ms, the next iteration tries
                        // again.
                        if (source.isFinished()) {
                            //解码数据已全部取完，向编码器发送结束标志
                            final int timeoutUs = 5000;
                            final int inputBufIndex = encoder.dequeueInputBuffer(timeoutUs);
                            if (inputBufIndex >= 0) {
                                encoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputEnded = true;
                            }
                        } else {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Skips the drain while waiting for input, so output is collected only on
                        // iterations that had data or after EOS.
                        continue;
                    }
                    // This is the pts of the chunk just taken.
                    long currentTimestamp = source.getTimestamp();

                    //找到输入的buffer队列
                    final ByteBuffer[] encoderInputBuffers = encoder.getInputBuffers();
                    //取得可用的输入缓存代号
                    final int timeoutUs = 5000;
                    final int inputBufIndex = encoder.dequeueInputBuffer(timeoutUs);
                    if (inputBufIndex >= 0) {
                        // fill inputBuffers[inputBufferIndex] with valid data
                        final ByteBuffer inputBuffer = encoderInputBuffers[inputBufIndex];
                        // Resets the position to 0 so the chunk is written from the start; the
                        // chunk must fit the buffer size requested through KEY_MAX_INPUT_SIZE in
                        // startEncoder.
                        inputBuffer.clear();
                        //将PCM数据写入输入缓存
                        inputBuffer.put(rawData);
                        //queueInputBuffer写入编码队列
                        encoder.queueInputBuffer(inputBufIndex, 0, rawData.length, currentTimestamp, 0);
                        log("33333333 encode queueInputBuffer length=" + rawData.length + " ts " + currentTimestamp);
                    }
                } else {
                    // After EOS is queued, iterations only drain until drainEncoder sets
                    // encodeEnded.
                    if (encodeEnded) {
                        synchronized (lock) {
                            releaseEncoder();
                            encodeStopped = true;
                            lock.notifyAll();
                        }
                        log("33333333 encode isEncThreadStopped " + encodeStopped);
                        return;
                    }
                }
                drainEncoder();
            }
        }

        /**
         * 取出编码器中待处理的输出数据并写入混合器。
         */
        protected void drainEncoder() {
            if (debug) {
                Log.i(tag, "44444444 TransAacHandlerPure drain");
            }

            if (null == encoder) {
                return;
            }
            //编码缓存队列
            ByteBuffer[] encoderOutBuffers = encoder.getOutputBuffers();
            if (null == muxer) {
                Log.w(tag, "TransAacHandlerPure muxer is unexpectedly null");
                return;
            }
            int dCount = 0;
            MediaCodec.BufferInfo encodeBufferInfo = new MediaCodec.BufferInfo();
            for (; ; ) {
                final long timeoutUs = 5000L;
                long for1 = System.nanoTime() / 1000;

                //从输出队列中提取出相应的编码代号
                int encoderStatus = encoder.dequeueOutputBuffer(encodeBufferInfo, timeoutUs);
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // 没有可用数据，退出循环
                    // no output available yet
                    if (debug) {
                        Log.i(tag, "44444444 TransAacHandlerPure INFO_TRY_AGAIN_LATER");
                    }
                    if (!stopOnTimeout) break;      // out of while
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // the buffers have changed
                    if (debug) {
                        Log.i(tag, "44444444 TransAacHandlerPure INFO_OUTPUT_BUFFERS_CHANGED");
                    }
                    encoderOutBuffers = encoder.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // the output format has changed
                    if (debug) {
                        Log.i(tag, "44444444 TransAacHandlerPure INFO_OUTPUT_FORMAT_CHANGED");
                    }
                    // now that we have the Magic Goodies, start the muxer
                    if (muxerStarted) {
                        throw new RuntimeException("44444444 TransAacHandlerPure format changed twice");
                    }
                    MediaFormat newFormat = encoder.getOutputFormat();
                    //把编码后的音频格式传给混合器，然后开启混合器
                    audioTrack = muxer.addTrack(newFormat);
                    if (debug) {
                        Log.i(tag, "44444444 TransAacHandlerPure bef muxer.start2()");
                    }
                    muxer.start();
                    muxerStarted = true;
                    if (debug) {
                        Log.i(tag, "44444444 TransAacHandlerPure aft muxer.start2()");
                    }

                } else if (encoderStatus < 0) {
                    if (debug) {
                        Log.w(tag, "44444444 TransAacHandlerPure drain:unexpected result from encoder#dequeueOutputBuffer: " + encoderStatus);
                    }
                } else { // encoderStatus >= 0
                    //指定当前代号对应的输出buffer
                    final ByteBuffer encodedData = encoderOutBuffers[encoderStatus];
                    if (encodedData == null) {
                        if (debug) {
                            Log.w(tag, "44444444 TransAacHandlerPure encodedData==null: " + encodedData);
                        }
                        throw new RuntimeException("44444444 TransAacHandlerPure encoderOutputBuffer " + encoderStatus +
                                " was null");
                    }
                    // Codec-config buffers are zeroed out so they are not written as samples.
                    if ((encodeBufferInfo.flags & android.media.MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        if (debug) {
                            Log.d(tag, "44444444 TransAacHandlerPure drain:BUFFER_FLAG_CODEC_CONFIG");
                        }
                        // The codec config data was pulled out and fed to the muxer when we got
                        // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                        encodeBufferInfo.size = 0;
                    }

                    if (encodeBufferInfo.size != 0) {
                        //encodedData就是编码之后的AAC数据，通过混合器将它写入到mp4文件里面
                        if (muxerStarted) {
                            // Publishes every encoded pts to PtsClock, including pts that the
                            // ordering check below then drops.
                            PtsClock.setBaseTime(encodeBufferInfo.presentationTimeUs);
                            if (debug) {
                                Log.d(tag, "44444444 drain:pts=" + encodeBufferInfo.presentationTimeUs
                                        + " dCount=" + (++dCount)  //int型数值，每次回调加1
                                        + "  chunkPCM s=" + encodeBufferInfo.size
                                        + "  audioMinus=" + (encodeBufferInfo.presentationTimeUs - lastEncodedPts));
                            }
                            //丢弃不能正常播放的音频帧
                            if (muxer != null && encodeBufferInfo.presentationTimeUs - lastEncodedPts > 0) {
                                muxer.writeSampleData(audioTrack, encodedData, encodeBufferInfo);
                                // The first sample written after lastEncodedPts is 0 has no
                                // previous pts, so it is excluded from the average.
                                if (lastEncodedPts != 0) {
                                    frameCount++;
                                    totalDuration += (encodeBufferInfo.presentationTimeUs - lastEncodedPts);
                                }
                            }
                            lastEncodedPts = encodeBufferInfo.presentationTimeUs;
                        }

                    }
                    if (debug) {
                        Log.w(tag, "44444444 TransAacHandlerPure encodeBufferInfo.size " + encodeBufferInfo.size);
                    }

                    // The buffer goes back to the codec in every branch before the EOS check;
                    // keeping it would starve the encoder.
                    encoder.releaseOutputBuffer(encoderStatus, false);

                    if ((encodeBufferInfo.flags & android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (debug) {
                            Log.w(tag, "44444444 TransAacHandlerPure BUFFER_FLAG_END_OF_STREAM");
                        }
                        encodeEnded = true;
                        break;      // out of while
                    }
                }

                long for2 = System.nanoTime() / 1000;

                if (debug) {
                    Log.w(tag, "44444444 TransAacHandlerPure (for2-for1) " + (for2 - for1));
                }
            }
            if (debug) {
                Log.w(tag, "44444444 TransAacHandlerPure drain leave");
            }

        }

        /**
         * Configures AAC-LC at 48 kbit/s using the decoder's output sample rate and channel count,
         * then starts the encoder.
         */
        private void startEncoder() throws IOException {
            //初始化编码器
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            final MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate / 1, channelCount);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 48000);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 307200);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

            log(" New  " + format.toString());
            //应用编码配置信息，并且开启编码流程
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            // Truncates or creates the output file before the stream is opened over it.
            ensureFile(outputPath, true);

            outputStream = new DataOutputStream(new FileOutputStream(outputPath));
        }
    }

    //这个线程就执行解码的动作，所以运行可以认为是解码流程的开启
    private class DecodeTask implements Runnable, PcmSource {
        private TaskListener callback;
        private String srcPath;
        private String dstPath;

        /**
         * Each entry of pcmQueue pairs by position with the entry of ptsQueue holding its decoder
         * output pts.
         */
        private Queue<byte[]> pcmQueue;
        /**
         * Used only for timing in logs.
         */
        long lastDecodeMillis;

        /**
         * Start and end of the decoded range in milliseconds; each acts only when positive.
         */
        private long seekStart;
        private long seekEnd;
        private final long timeoutUs = 5000;

        /**
         * Set after decoding ends; together with an empty queue it tells the encoder to send EOS.
         */
        private boolean finished = false;
        /**
         * Lets run() mark the encoder as stopped when no encoder thread was ever created, so
         * stop() can return.
         */
        private boolean encodeTaskStarted = false;
        private Queue<Long> ptsQueue;
        private long takenPts;
        private int pendingCount = 0;
        private AudioTrack audioTrack = null;

        public DecodeTask(String srcPath, String dstPath, TaskListener callback) {
            this.srcPath = srcPath;
            this.dstPath = dstPath;
            this.callback = callback;
            this.pcmQueue = new LinkedBlockingQueue<>();
            this.ptsQueue = new LinkedBlockingQueue<>();
        }

        public void setSeekRange(long start, long end) {
            this.seekStart = start;
            this.seekEnd = end;
        }

        /**
         * Applies backpressure by sleeping 10 ms while more than 10 chunks are queued. A stop
         * request breaks the wait and the chunk is queued anyway.
         */
        private void enqueue(byte[] buffer, long presentationTimeUs) {
            if (buffer != null) {
                //音频数据肯定是在未满的情况下，生产才有效
                while (pcmQueue.size() > 10) {
                    synchronized (lock) {
                        if (stopRequested) {
                            break;
                        }
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Shares the monitor with nextBuffer so a reader never takes a chunk without its
                // pts.
                synchronized (pcmQueue) {
                    //把解码数据放入队列中
                    pcmQueue.offer(buffer);
                    // Offered under the same monitor as the chunk, so each queued chunk keeps its own
                    // pts.
                    ptsQueue.offer(presentationTimeUs);
                }
            }

        }

        //解码线程的任务执行，也就是解码流程
        public void run() {
            log("decodec run");
            if (callback != null) {
                callback.onStart();
            }
            log("decodec isPrepare  " + prepared);
            if (prepared) {
                muxer.waitForVideoTrack();
                decodeLoop();
            }

            finished = true;
            synchronized (lock) {
                decodeStopped = true;
                if (!encodeTaskStarted) {
                    encodeStopped = true;
                }
                lock.notifyAll();
            }
            log("DecodeTask finish");
        }

        /**
         * Releases the outer extractor and decoder and nulls them so a second call does nothing.
         */
        private void releaseCodecs() {
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
            if (decoder != null) {
                decoder.stop();
                decoder.release();
                decoder = null;
            }
        }

        /**
         * Builds the input pts from wall-clock microseconds. With no pause recorded it returns the
         * clock. Just after a resume, with sourceTimes ending at 5,000,000 and the clock at
         * 9,000,000, it records 9,000,000 and returns 5,020,000. A later call at 9,030,000 returns
         * 9,030,000 + 5,000,000 - 9,000,000 = 5,030,000, so the pause length is skipped.
         */
        public long nextTimestamp() {
            long currentNano = System.nanoTime() / 1000;
            long timestamp;

            if (markPending && !sourceTimes.isEmpty()) {
                markPending = false;
                outputTimes.add(currentNano);
                timestamp = sourceTimes.get(sourceTimes.size() - 1) + 20000L;
            } else if (markPending || outputTimes.isEmpty()) {
                timestamp = currentNano;
            } else {
                timestamp = currentNano + sourceTimes.get(sourceTimes.size() - 1) - outputTimes.get(outputTimes.size() - 1);
            }
            return timestamp;
        }

        /**
         * Clamps to lastTimestamp: with lastTimestamp 1000 and input 900 it returns 1000, whose
         * zero delta then fails the pacing check in decodeLoop.
         */
        protected long adjustTimestamp(long timestamp) {
            if (timestamp < lastTimestamp) {
                timestamp += lastTimestamp - timestamp;
            }
            return timestamp;
        }

        //解码数据的循环方法，解码之后的PCM格式数据放入队列，供编码线程取用
        @SuppressLint("NewApi")
        private void decodeLoop() {
            //解码器的输入和输出数据队列
            ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
            ByteBuffer[] decoderOutputBuffers = decoder.getOutputBuffers();
            MediaCodec.BufferInfo decodeInfo = new MediaCodec.BufferInfo();
            long count = 0;

            log("loopDecode   start");

            /**
             * 对解码任务进行seek
             *
             * seek的单位为ms
             * seek的mode为MediaExtractor.SEEK_TO_CLOSEST_SYNC，查找最接近seekTime的同步帧
             */
            if (seekStart > 0) {
                // Converts the millisecond start to microseconds; decoding begins at the nearest
                // sync sample, which may not be exactly seekStart.
                extractor.seekTo(seekStart * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            long inputCount = 0;
            long total = 0;
            boolean allInputExtracted = false;
            while (true) {
                synchronized (lock) {
                    if (stopRequested) {
                        if (debug) {
                            Log.i(tag, "TransAacHandlerPure dec stopThread=" + stopRequested);
                        }
                        releaseCodecs();
                        decodeStopped = true;
                        lock.notifyAll();
                        return;
                    }
                }
                //如果输入buffer不到终点的话，就一直进行循环
                if (!allInputExtracted) {
                    // While paused, the loop neither feeds nor drains the decoder; it spins
                    // recording the boundary.
                    if (paused) {
                        markBoundary();
                        continue;
                    } else {
                        long timestamp = adjustTimestamp(nextTimestamp());
                        // Input is fed only once the paced timestamp has advanced by at least
                        // 26122 * playbackRate microseconds; at rate 1 that is 26122 and at rate 2
                        // it is 52244. Until then the loop restarts without draining output.
                        float fixedDelta = 26122.0F * playbackRate;
                        long timestampDelta = timestamp - lastTimestamp;
                        if (timestampDelta < fixedDelta) {
                            continue;
                        }

                        if (firstSample) {
                            firstSample = false;
                            firstTimestamp = timestamp;
                        }
                        //得到上一次到这一次的时间间距
                        long decodeDelta = timestamp - lastTimestamp;
                        lastTimestamp = timestamp;
                        // Saved so markBoundary can record where input stood when a pause began.
                        lastPts = lastTimestamp;

                        //取得可用的输入缓存代号，最多等待timeoutUs
                        int inIndex = decoder.dequeueInputBuffer(timeoutUs);
                        int sampleSize = 0;
                        if (inIndex >= 0) {
                            //根据返回的index拿到可以用的buffer
                            ByteBuffer buffer = decoderInputBuffers[inIndex];

                            //这里丢给mediacodec去解码，读取一帧音频的byte到buffer中
                            sampleSize = extractor.readSampleData(buffer, 0);
                            inputCount++;
                            //一帧数据对应的时间戳，单位为us
                            sampleTime = extractor.getSampleTime();

                            long timeoffset = sampleTime / 1000;
                            // Ends input when the extractor has no more data or the sample lies
                            // past the clip end; with clipEnd 3000 the first sample after
                            // 3,000,000 µs triggers EOS.
                            if (sampleSize <= 0 || (seekEnd > 0 && sampleTime > seekEnd * 1000)) {
                                log("11111111 loopDecode sampleSize <= 0");
                                //当读不到sampleSize时，给解码器发送MediaCodec.BUFFER_FLAG_END_OF_STREAM，告知输入队列结束
                                decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                allInputExtracted = true;
                            } else {
                                //填充到解码器中
                                decoder.queueInputBuffer(inIndex, 0, sampleSize, timestamp, 0);
                                // The extractor advances only after a real sample was queued.
                                extractor.advance();
                            }
                        }
                        log("11111111 loopDecode readSampleData ts " + timestamp + " tsMinus " + decodeDelta + " sampleSize " + sampleSize + " readCount " + inputCount + " indexCount " + (++total) + " inIndex " + inIndex);
                    }
                }
                final long timeoutUs = 5000;
                //这里开始继续取出对应数据的代号，直到输出结束才需要break
                final int outputBufIndex = decoder.dequeueOutputBuffer(decodeInfo, timeoutUs);
                switch (outputBufIndex) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                        decoderOutputBuffers = decoder.getOutputBuffers();
                        log("22222222 dequeueOutputBuffer INFO_OUTPUT_BUFFERS_CHANGED!");
                        break;
                    }
                    // The encoder thread is created here because the PCM sample rate and channel
                    // count are known only from the decoder's output format.
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                        final MediaFormat newFormat = decoder.getOutputFormat();

                        EncodeTask encodeTask = new EncodeTask(dstPath, DecodeTask.this, callback);
                        encodeTask.setFormat(newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                                0,
                                newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                        encodeTaskStarted = true;
                        new Thread(encodeTask).start();

                        log("22222222 New format " + newFormat.toString());
                        break;
                    }
                    case MediaCodec.INFO_TRY_AGAIN_LATER:

                        log("22222222 dequeueOutputBuffer timed out!");
                        break;
                    default: {
                        if (lastDecodeMillis == 0) {
                            lastDecodeMillis = System.currentTimeMillis();
                        }
                        long millis = System.currentTimeMillis();
                        log("22222222 dec time=" + (millis - lastDecodeMillis) + " info.size  " + decodeInfo.size + " pts  " + decodeInfo.presentationTimeUs + " mp3DecTsMinus " + (decodeInfo.presentationTimeUs - lastDecodePts) + " decCount  " + (++count));
                        lastDecodePts = decodeInfo.presentationTimeUs;
                        lastDecodeMillis = millis;
                        //根据输出的index拿到对应的输出内容
                        final ByteBuffer buffer = decoderOutputBuffers[outputBufIndex];

                        //这里就是解码之后的PCM格式音频数据了
                        byte[] rawData1 = new byte[decodeInfo.size];
                        buffer.get(rawData1, 0, decodeInfo.size);

                        decoder.releaseOutputBuffer(outputBufIndex, true);

                        // May block on backpressure until the encoder thread takes chunks.
                        enqueue(rawData1, decodeInfo.presentationTimeUs);
                        break;
                    }
                }
                //输出已到结尾，解码线程结束
                if ((decodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    releaseCodecs();
                    // Set here without the lock; run() sets it again under lock and notifies
                    // waiters.
                    decodeStopped = true;
                    log("22222222 OutputBuffer BUFFER_FLAG_END_OF_STREAM isDecThreadStopped " + decodeStopped);
                    break;
                }
            }

        }

        @Override
        public byte[] nextBuffer() {
            byte[] buffer;
            if (pcmQueue.size() > 0) {
                synchronized (pcmQueue) {
                    buffer = pcmQueue.poll();
                    Long pts = ptsQueue.poll();
                    if (pts != null) {
                        takenPts = pts;
                    }
                }
            } else {
                buffer = null;
            }

            return buffer;
        }

        @Override
        public boolean isFinished() {
            return finished;
        }

        @Override
        public long getTimestamp() {
            return takenPts;
        }
    }


    /**
     * getTimestamp is meaningful after a non-null nextBuffer; a null buffer with isFinished true
     * means no more PCM will come.
     */
    public interface PcmSource {
        byte[] nextBuffer();

        boolean isFinished();

        long getTimestamp();
    }

    public interface TaskListener {

        /**
         * Invoked on the decode thread at the start of run, before the prepared check.
         */
        void onStart();
    }

}

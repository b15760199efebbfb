package com.galmeto.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Records the microphone (44.1 kHz mono, 16-bit PCM) and encodes it to AAC. The capture thread
 * queues the PCM into the codec; the FrameQueue thread drains the AAC samples into the Muxer.
 */
public class MediaAudioEncoder extends FrameQueue {
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    /** Bytes read from the microphone per queued buffer. */
    private static final int SAMPLES_PER_FRAME = 1024;
    /** The AudioRecord buffer holds at least this many reads. */
    private static final int FRAMES_PER_BUFFER = 25;

    private Thread captureThread = null;

    public MediaAudioEncoder(Muxer muxer, FrameListener listener, List<Long> frameCountList,
                             List<Boolean> delayFlags, List<Float> speeds) {
        super(muxer, listener, frameCountList, delayFlags, speeds);
    }

    @Override
    void prepare() throws IOException {
        trackIndex = -1;
        muxerStarted = false;
        endOfStream = false;
        final MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        listener.onStarted(this);
    }

    /**
     * Starts the encoder thread's recording state, then the microphone thread (once).
     */
    @Override
    void startRecording() {
        super.startRecording();
        if (captureThread == null) {
            captureThread = new CaptureThread();
            captureThread.start();
        }
    }

    @Override
    protected void release() {
        captureThread = null;
        super.release();
    }

    /**
     * Reads the microphone while recording and queues each read, stamped with the current clock,
     * asking the encoder thread for a drain pass after every buffer.
     */
    private class CaptureThread extends Thread {
        CaptureThread() {
            super("AudioCapture");
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            final int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            int bufferSize = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
            if (bufferSize < minBufferSize) {
                bufferSize = ((minBufferSize / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;
            }
            AudioRecord audioRecord;
            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            } catch (final Exception e) {
                Log.e("SVEngine", "MediaAudioEncoder cannot open the microphone", e);
                return;
            }
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e("SVEngine", "MediaAudioEncoder microphone not initialized");
                audioRecord.release();
                return;
            }
            try {
                final ByteBuffer buf = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME);
                audioRecord.startRecording();
                try {
                    while (recording && !stopping && !endOfStream) {
                        buf.clear();
                        final int read = audioRecord.read(buf, SAMPLES_PER_FRAME);
                        if (read > 0) {
                            buf.position(read);
                            buf.flip();
                            queueBuffer(buf, read, currentTimeUs());
                            tryRequestFrame();
                        }
                    }
                    tryRequestFrame();
                } finally {
                    audioRecord.stop();
                }
            } finally {
                audioRecord.release();
            }
        }
    }
}

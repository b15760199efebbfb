/*
 * Owns one MediaMuxer that writes to a timestamp-named file, and coordinates encoder threads so
 * that it starts only once the expected number of encoders have started and stops when the count
 * of started encoders falls to zero. Encoders add a track, then call start, which blocks on this
 * object's monitor until the count condition holds. They write samples, then call stop. prepare,
 * startRecording and stopRecording pass calls on to the registered encoders.
 */
package com.galmeto.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.galmeto.config.Preferences;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Wraps one MediaMuxer that writes MPEG-4 to the first capture file. Only one FrameQueue encoder
 * (a MediaAudioEncoder) can be added, and the muxer starts when the number of started encoders matches the count set by
 * setEncoderCount.
 */
public class Muxer {
    private static final boolean DEBUG = Preferences.isDebug();

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);

    /**
     * The muxer output, plus a second file with the same name and an _edit suffix.
     */
    private File[] outputFiles = null;
    private MediaMuxer muxer = null;
    /**
     * startedCount is the number of start calls minus the number of stop calls.
     */
    private int encoderCount;
    private int expectedEncoderCount;
    private volatile int startedCount;
    private boolean started;
    private FrameQueue videoEncoder, audioEncoder;
    private long sampleTime = 0;

    /**
     * Constructor
     * @param ext extension of output file
     * @param path directory of the output files
     * @throws IOException
     */
    public Muxer(final String ext, String path) throws IOException {
        // An empty or null extension falls back to .mp4.
        final String extension = TextUtils.isEmpty(ext) ? ".mp4" : ext;
        try {
            // getCaptureFiles returns null for an unwritable directory, so indexing it throws the
            // NullPointerException that is turned into this error.
            outputFiles = getCaptureFiles(Environment.DIRECTORY_MOVIES,
                    extension, path);
            muxer = new MediaMuxer(outputFiles[0].toString(),
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (final NullPointerException e) {
            throw new RuntimeException(
                    "This app has no permission of writing external storage");
        }

        startedCount = 0;
        encoderCount = 0;
        started = false;
    }

    public File[] getOutputFiles() {
        return outputFiles;
    }

    public void prepare() throws IOException {
        if (DEBUG) Log.i("SVEngine", "MediaMuxerWrapper prepare");
        if (audioEncoder != null) {
            audioEncoder.prepare();
        }
        if (videoEncoder != null) {
            videoEncoder.prepare();
        }
    }

    public void startRecording() {
        if (DEBUG) Log.i("SVEngine", "MediaMuxerWrapper startRecording");
        if (audioEncoder != null)
            audioEncoder.startRecording();
        if (videoEncoder != null)
            videoEncoder.startRecording();
    }

    /**
     * Always calls stop once. Mode 1 calls it a second time, and mode 2 stops the registered
     * encoder and keeps its mean sample spacing; other modes do nothing more.
     */
    public void stopRecording(int recordSvMode) {
        if (DEBUG) Log.i("SVEngine", "MediaMuxerWrapper stopRecording");

        try {
            stop();
        } catch (final Exception e) {
            Log.e("SVEngine", "MediaMuxerWrapper failed stopping muxer", e);
        }
        switch (recordSvMode){
            case 0:
                break;
            case 1:
                try {
                    stop();
                } catch (Exception e) {
                    Log.e("SVEngine", "MediaMuxerWrapper failed stopping muxer", e);
                }
                break;
            case 2:
                // For Video only
                if (videoEncoder != null) {
                    videoEncoder.stopRecording();
                    sampleTime = videoEncoder.getSampleTime();
                    videoEncoder = null;
                }
                break;
            default:
                if (DEBUG) {
                    Log.i("SVEngine", "MediaMuxerWrapper stopRecording Skipping unsupported recordSvMode " + recordSvMode);
                }
                break;
        }
    }

    public long getSampleTime() {
        if (DEBUG) Log.i("SVEngine", "MediaMuxerWrapper: getSampleTime");
        return sampleTime;
    }

    /**
     * encoderCount becomes the number of non-null encoder fields, so it is 1 after a single add.
     */
    void addEncoder(FrameQueue encoder) {
        if (!(encoder instanceof MediaAudioEncoder)) {
            throw new IllegalArgumentException("MediaMuxerWrapper unsupported encoder");
        }
        if (videoEncoder != null)
            throw new IllegalArgumentException("MediaMuxerWrapper Video encoder already added.");
        videoEncoder = encoder;
        encoderCount = (audioEncoder != null ? 1 : 0) + (videoEncoder == null ? 0 : 1);
        if (DEBUG) Log.i("SVEngine", "MediaMuxerWrapper addEncoder mEncoderCount= " + encoderCount);
    }

    /**
     * Ignores videoOnly; synchronized because start and stop read the count under the same
     * monitor.
     */
    synchronized void addEncoderCount(boolean videoOnly) {
        encoderCount++;
        if (DEBUG) Log.i("SVEngine", "MediaMuxerWrapper addEncoder2: mEncoderCount= " + encoderCount);
    }

    /**
     * start begins muxing only when encoderCount equals this value, so it must be set before
     * encoders reach their format change.
     */
    public void setEncoderCount(int count) {
        expectedEncoderCount = count;
        if (DEBUG) Log.i("SVEngine", "MediaMuxerWrapper setEncoderCount: mSetEncoderCount= " + expectedEncoderCount);
    }

    /**
     * blocks until at least one encoder has started the muxer
     */
    void waitForVideoTrack() {
        if (DEBUG) Log.i("SVEngine", "MediaMuxerWrapper EGLEncodeVideoAddedTrack:");
        // Polls every 100 ms; interrupts are printed and polling continues.
        while (startedCount == 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * request start recording from encoder
     * @return true when muxer is ready to write
     */
    boolean start() {
        if (DEBUG) Log.i("SVEngine", "MediaMuxerWrapper start2:");
        synchronized (this) {
            startedCount++;
            // Example: with expected 2, the first call raises startedCount to 1 and waits, and the
            // second raises it to 2, starts the MediaMuxer and wakes the first.
            if ((encoderCount == expectedEncoderCount)
                    && (startedCount == encoderCount)) {
                muxer.start();
                started = true;
                notifyAll();
                if (DEBUG) Log.i("SVEngine", "MediaMuxerWrapper MediaMuxer started: mStatredCount=" + startedCount);
            } else {
                if (DEBUG) Log.i("SVEngine", "MediaMuxerWrapper start2 bef wait():");
                boolean interrupted = false;
                // The wait also ends once stop has cleared muxer; the returned started tells the
                // caller whether writing can begin.
                while (!started && muxer != null) {
                    try {
                        wait();
                    } catch (final InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        return started;
    }

    /**
     * request stop recording  from encoder when encoder received EOS
    */
    synchronized void stop() {
        if (DEBUG) Log.i("SVEngine", "MediaMuxerWrapper stop:mStatredCount=" + startedCount);
        startedCount--;
        // At zero or below, with at least one encoder registered, the MediaMuxer is stopped,
        // released and cleared.
        if (encoderCount > 0 && startedCount <= 0) {
            muxer.stop();
            muxer.release();
            muxer = null;
            started = false;
            if (DEBUG) Log.i("SVEngine", "MediaMuxerWrapper MediaMuxer stopped: mStatredCount= "
                    + startedCount);
        }
    }

    /**
     * adds a track for the given format to the muxer. this is called from encoder.
     * @param format
     * @return index of the added track
     */
    synchronized int addTrack(MediaFormat format) {
        // Tracks must be added before MediaMuxer.start.
        if (started) {
            throw new IllegalStateException("MediaMuxerWrapper addTrack: muxer already started");
        }
        final int trackIx = muxer.addTrack(format);
        if (DEBUG) Log.i("SVEngine", "MediaMuxerWrapper addTrack:trackNum=" + encoderCount +
                ",trackIx=" + trackIx + ",format=" + format);
        return trackIx;
    }

    /**
     * write encoded data to muxer
     */
    synchronized void writeSampleData(final int trackIndex,
                        final ByteBuffer byteBuf, final MediaCodec.BufferInfo bufferInfo) {
        // Samples are dropped while no encoder is counted as started.
        if (startedCount > 0) {
            muxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        }
    }

    /**
     * get capture file path
     * @return the output file and its "_edit" variant, or null if the directory is not writable
     */
    public static final File[] getCaptureFiles(
            final String type, final String ext, final String path) {
        // path alone sets the directory; type is not read.
        final File dir = new File(path);
        if (DEBUG) Log.i("SVEngine", "MediaMuxerWrapper getCaptureFile path=" + dir.toString());
        dir.mkdirs();
        if (dir.canWrite()) {
            final String name = createTimestamp();
            return new File[]{
                    new File(dir, name + ext),
                    new File(dir, name + "_edit" + ext)
            };
        }
        return null;
    }

    /**
     * get timestamp
     */
    private static final String createTimestamp() {
        // Precise only to the second, so two captures in the same second get the same name.
        return dateFormat.format(new GregorianCalendar().getTime());
    }

}

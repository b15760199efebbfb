package com.galmeto.engine.push.lib;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One MP4 file fed by an audio and a video encoder thread. The muxer starts once both tracks are
 * added; samples written before that are dropped, and it stops when both encoders have stopped
 * (or at once when it never started).
 */
public class KkMediaMuxer {
    private static final String TAG = "KkMediaMuxer";

    /** Kind of the written sample; samples of each kind must come with rising time stamps. */
    public enum data_Type {
        VIDEO_DATA, AUDIO_DATA
    }

    private static final int TRACK_COUNT = 2;

    private final MediaMuxer muxer;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private int startRequests = 0;
    private boolean started = false;
    private boolean released = false;
    private final long[] lastPts = new long[data_Type.values().length];

    public KkMediaMuxer(String path, int format) throws IOException {
        muxer = new MediaMuxer(path, format);
    }

    public synchronized int addTrack_Video(MediaFormat format) {
        if (started) {
            throw new IllegalStateException("muxer already started");
        }
        videoTrack = muxer.addTrack(format);
        return videoTrack;
    }

    public synchronized int addTrack_Audio(MediaFormat format) {
        if (started) {
            throw new IllegalStateException("muxer already started");
        }
        audioTrack = muxer.addTrack(format);
        return audioTrack;
    }

    /**
     * Each encoder calls this after adding its track; the file starts with the second call.
     */
    public synchronized void startMuxer() {
        startRequests++;
        if (!started && !released && videoTrack != -1 && audioTrack != -1 && startRequests >= TRACK_COUNT) {
            muxer.start();
            started = true;
            Log.i(TAG, "muxer started, video=" + videoTrack + " audio=" + audioTrack);
        }
    }

    /**
     * Each encoder calls this when it stops; the file is finished once every started encoder has
     * stopped.
     */
    public synchronized void stopMuxer() {
        if (released) {
            return;
        }
        startRequests--;
        if (started && startRequests > 0) {
            return;
        }
        if (started) {
            muxer.stop();
            started = false;
        }
        muxer.release();
        released = true;
        Log.i(TAG, "muxer stopped");
    }

    /**
     * Writes one encoded sample; dropped while the muxer is not running or when its time stamp
     * goes back against the previous sample of the same kind.
     */
    public synchronized void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info, int dataType) {
        if (!started || trackIndex < 0) {
            return;
        }
        if (dataType >= 0 && dataType < lastPts.length) {
            if (info.presentationTimeUs < lastPts[dataType]) {
                return;
            }
            lastPts[dataType] = info.presentationTimeUs;
        }
        muxer.writeSampleData(trackIndex, data, info);
    }
}

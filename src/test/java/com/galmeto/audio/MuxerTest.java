package com.galmeto.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.media.MediaCodec;
import android.media.MediaFormat;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A recording of record mode 1 (PushEngine2.startRecording): the video encoder and the AAC transcoder share one Muxer,
// which starts only once both tracks are added; the video side is held in start() until then, the AAC side first
// waits for the video track, and samples outside the started span are dropped.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MuxerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theMuxerStartsWhenBothTracksHaveStartedAndStopsAfterBoth() throws Exception {
        final Muxer muxer = new Muxer(".mp4", folder.getRoot().getPath());
        muxer.setEncoderCount(2);
        muxer.addEncoderCount(true);   // VideoEncoder
        muxer.addEncoderCount(false);  // AacTranscoder
        muxer.writeSampleData(0, sample("early"), info(5, 0));

        final BlockingQueue<Boolean> videoStarted = new LinkedBlockingQueue<>();
        Thread video = new Thread(() -> {
            int track = muxer.addTrack(MediaFormat.createVideoFormat("video/avc", 720, 1280));
            videoStarted.add(muxer.start());
            muxer.writeSampleData(track, sample("V1"), info(2, 1000));
        });
        video.start();

        muxer.waitForVideoTrack();
        assertNull(videoStarted.poll(300, TimeUnit.MILLISECONDS));
        int audio = muxer.addTrack(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1));
        assertTrue(muxer.start());
        assertTrue(videoStarted.poll(5, TimeUnit.SECONDS));
        video.join(5000);
        muxer.writeSampleData(audio, sample("A1"), info(2, 2000));
        try {
            muxer.addTrack(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1));
            fail("a track added after the start");
        } catch (IllegalStateException expected) {
        }

        muxer.stopRecording(1);
        muxer.writeSampleData(audio, sample("late"), info(4, 3000));
        byte[] written = Files.readAllBytes(muxer.getOutputFiles()[0].toPath());
        assertEquals("V1A1", new String(written, StandardCharsets.US_ASCII));
    }

    private static ByteBuffer sample(String bytes) {
        return ByteBuffer.wrap(bytes.getBytes(StandardCharsets.US_ASCII));
    }

    private static MediaCodec.BufferInfo info(int size, long ptsUs) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, size, ptsUs, 0);
        return info;
    }
}

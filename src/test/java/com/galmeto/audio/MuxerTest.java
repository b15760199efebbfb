package com.galmeto.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import com.galmeto.engine.push.BaseEngine;
import com.galmeto.engine.push.EncodeAudio;
import com.galmeto.engine.push.PushParam;
import com.galmeto.engine.push.SendData;
import com.galmeto.engine.push.lib.KkMediaMuxer;
import java.io.File;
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
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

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

    // The push engine's recording (PushEngine.startRecord): its audio encoder writes each encoded frame after the first
    // ten to the file's muxer, as the encoder gave it, also when the encoder hands out two at once (a device's gives them late);
    // a push's audio encoder, stopped while its thread waits for audio, ends, also when the stopping thread goes on late,
    // and the stopping thread is not left interrupted.
    @Test
    public void theRecordingsAudioEncoderWritesEachFrameAfterTheFirstTenWhole() throws Exception {
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(aac).setIsEncoder(true).build()).build());
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        String path = folder.getRoot().getPath() + "/record.mp4";
        KkMediaMuxer muxer = new KkMediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        muxer.addTrack_Video(MediaFormat.createVideoFormat("video/avc", 720, 1280)); // the video encoder's track
        muxer.startMuxer();
        PushParam param = new PushParam();
        param.setAudioSampleRate(44100);
        param.setAudioChannel(1);
        param.setAudioBitRate(64000);
        final LinkedBlockingQueue<SendData> stopQueue = new LinkedBlockingQueue<SendData>() {
            @Override
            public boolean offer(SendData data) { // the stopping thread goes on only a moment after it wakes the encoder's
                boolean offered = super.offer(data);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return offered;
            }
        };
        BaseEngine engine = new BaseEngine() {
            @Override
            public int pushAudioData(byte[] audioData, int audioSize, long pts) {
                return 0;
            }

            @Override
            public LinkedBlockingQueue<SendData> getAudioQueue() {
                return stopQueue;
            }
        };
        EncodeAudio encoder = new EncodeAudio(engine, param, muxer, false) { };
        MediaCodec codec = ReflectionHelpers.getField(encoder, "mediaCodec");
        codec.start(); // as its thread's run does
        for (int i = 1; i <= 10; i++) {
            encoder.encodeAudio(String.format("F%02d", i).getBytes(StandardCharsets.US_ASCII), i * 23000L);
        }
        int held = codec.dequeueInputBuffer(0); // the eleventh frame, which the encoder still holds when the twelfth comes
        codec.getInputBuffers()[held].put("F11-long".getBytes(StandardCharsets.US_ASCII));
        codec.queueInputBuffer(held, 0, 8, 11 * 23000L, 0);
        encoder.encodeAudio("F12".getBytes(StandardCharsets.US_ASCII), 12 * 23000L);
        encoder.encodeAudio("F13".getBytes(StandardCharsets.US_ASCII), 13 * 23000L);
        muxer.stopMuxer(); // the video encoder stops, then the audio encoder
        muxer.stopMuxer();
        assertEquals("F11-longF12F13", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.US_ASCII));

        // a push's audio encoder, its thread waiting for audio, ends when the push stops it (stopThread)
        EncodeAudio pushEncoder = new EncodeAudio(engine, param, null, true) { };
        pushEncoder.start();
        while (pushEncoder.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        pushEncoder.stopThread();
        assertFalse(Thread.currentThread().isInterrupted()); // the stopping thread goes on uninterrupted
        pushEncoder.join(5000);
        assertFalse(pushEncoder.isAlive());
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

/*
 * Removes flagged stretches of samples from an MP4 by copying compressed samples from a
 * MediaExtractor into a MediaMuxer without decoding, then gives the kept samples new back-to-back
 * timestamps. run() uses files[0] as the source and files[1] as the destination, and picks one of
 * two methods by decodeMode. Both methods share the extractor, muxer, format and mime fields and
 * work in the same order: open both, add the video and audio tracks, start the muxer, copy the
 * video, then the audio, and release everything in a finally block. Video segment i spans
 * resumeFrameCounts[i] to resumeFrameCounts[i+1] in 1-based sample numbers, and a true flag drops
 * it. Mode 1 writes audio uncut but truncated to the kept length, while mode 2 cuts audio by its
 * own boundaries and retimes both tracks by per-segment speeds.
 */
package com.galmeto.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.galmeto.config.Preferences;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class VideoMusicTrimmer implements Runnable {
	/**
	 * Gates the Log.i diagnostics; failures to open the files are logged whether or not it is set.
	 */
	private static final boolean debug = Preferences.isEnabled();
	private MediaExtractor extractor;
	private MediaMuxer muxer;
	private MediaFormat format;
	private String mime = null;

	/**
	 * Segment i runs from entry i to entry i+1, both inclusive, so this list needs one more entry
	 * than videoFlags.
	 */
	private List<Long> resumeFrameCounts = new ArrayList<Long>();
	/**
	 * Read by the mode-2 audio pass the same way that resumeFrameCounts is read for video, paired
	 * with audioFlags.
	 */
	private List<Long> audioBoundaries = new ArrayList<Long>();
	private long frameIndex = 0;
	/**
	 * Timestamp step per video sample, in microseconds before any speed is applied, since it is
	 * added to presentationTimeUs.
	 */
	private long sampleDuration = 0;
	private long trimMode = 0;
	/**
	 * Timestamp step per audio sample for the mode-2 audio pass, divided by the segment's
	 * audioSpeeds entry.
	 */
	private long sampleTime = 0;
	/**
	 * A true entry drops that video segment and a false entry keeps it.
	 */
	private List<Boolean> videoFlags = new ArrayList<Boolean>();
	private List<Boolean> audioFlags = new ArrayList<Boolean>();
	private int decodeMode = 1;
	private File[] files = null;
	/**
	 * Stays 1.0, so in mode 1 each video sample advances the clock by exactly sampleDuration.
	 */
	private float speed = 1.0f;
	private List<Float> videoSpeeds = null;
	private List<Float> musicSpeeds = null;
	/**
	 * Holds one music speed per kept video segment, filled by trimAndMuxWithAudioCopy and indexed
	 * in step with musicFrameCountsAccumulated.
	 */
	private List<Float> musicSpeedsAfterDel = new ArrayList<Float>();
	private List<Float> audioSpeeds = null;
	/**
	 * Running total of audio frames the kept segments need; the last entry is the number of audio
	 * samples that mode 1 writes.
	 */
	private List<Long> musicFrameCountsAccumulated = new ArrayList<Long>();

	public VideoMusicTrimmer(File[] files, long sampleDuration, long trimMode, long sampleTime, List<Long> resumeFrameCounts, List<Boolean> videoFlags,
			List<Long> audioBoundaries, List<Boolean> audioFlags, int decodeMode, List<Float> videoSpeeds, List<Float> musicSpeeds, List<Float> audioSpeeds) {
		this.files = files;
		this.sampleDuration = sampleDuration;
		this.trimMode = trimMode;
		this.sampleTime = sampleTime;
		this.resumeFrameCounts = resumeFrameCounts;
		this.audioBoundaries = audioBoundaries;
		this.videoFlags = videoFlags;
		this.audioFlags = audioFlags;
		this.decodeMode = decodeMode;
		this.videoSpeeds=videoSpeeds;
		this.musicSpeeds=musicSpeeds;
		this.audioSpeeds=audioSpeeds;
		speed = 1.0f;
	}

	/**
	 * Any decodeMode other than 1 goes to trimAndMuxWithAudioSkip, which adds audio only for mode
	 * 2, so other values give a video-only file; the boolean result is discarded.
	 */
	@Override
	public void run() {
		Log.d("SVEngine", "decodeVideoDelVAMusic run");
		if(decodeMode == 1){
			trimAndMuxWithAudioCopy(files[0].toString(), files[1].toString(), sampleDuration, trimMode, sampleTime,  resumeFrameCounts,  videoFlags,  audioBoundaries, audioFlags, decodeMode);
		}else{
			trimAndMuxWithAudioSkip(files[0].toString(), files[1].toString(), sampleDuration, trimMode, sampleTime,  resumeFrameCounts,  videoFlags,  audioBoundaries, audioFlags, decodeMode);
		}
		Log.d("SVEngine", "decodeVideoDelVAMusic finish");
	}

	/**
	 * Copies the kept video samples with a fixed step per sample, then copies the first N audio
	 * samples with a step scaled by each kept segment's music speed, where N is the audio length
	 * computed for the kept video. Returns true without writing anything when every flag is set,
	 * and false when the source or destination cannot be opened.
	 */
	@TargetApi(18)
	public boolean trimAndMuxWithAudioCopy(String srcPath, String dstPath, long sampleDuration, long trimMode, long sampleTime, List<Long> resumeFrameCounts, List<Boolean> videoFlags,
										   List<Long> audioBoundaries, List<Boolean> audioFlags, int decodeMode) {
		// When every segment is flagged nothing would survive, so no output is produced; an empty
		// flag list skips this check.
		if (videoFlags.size() > 0) {
			boolean videoListNoUse = true;
			for (int j = 0; j < videoFlags.size(); j++) {
				if (!videoFlags.get(j)) {
					videoListNoUse = false;
				}
			}
			if (videoListNoUse) {
				return true;
			}
		}
		int videoTrackIndex = 0;
		int audioTrackIndex = 0;
		int videoMuxTrack = -1;
		int audioMuxTrack = -1;
		int maxInputSize = 0;
		int bufferId = 0;
		extractor = new MediaExtractor();
		try {
			extractor.setDataSource(srcPath);
			muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (Exception e) {
			Log.e("SVEngine", "error path" + e.getMessage());
			extractor.release();
			extractor = null;
			return false;
		}
		// From here on the finally block releases both objects even if a write throws, in which
		// case stop() is not reached.
		try {
		// The last video track and the last audio track found are the ones used; a track missing a
		// key read here throws before addTrack and is left out, with the exception swallowed.
		for (int i = 0; i < extractor.getTrackCount(); i++) {
			try {
				format = extractor.getTrackFormat(i);
				mime = format.getString("mime");
				if (mime.startsWith("video/")) {
					videoTrackIndex = i;
					int width = format.getInteger("width");
					int height = format.getInteger("height");
					maxInputSize = format.getInteger("max-input-size");
					long videoDuration = format.getLong("durationUs");
					if (debug) {
						Log.i("SVEngine", "width and height is " + width + " " + height + ";maxInputSize is " + maxInputSize + ";duration is " + videoDuration);
					}

					videoMuxTrack = muxer.addTrack(format);

				} else if (mime.startsWith("audio/")) {
					audioTrackIndex = i;
					int sampleRate = format.getInteger("sample-rate");
					int channelCount = format.getInteger("channel-count");
					int maxInputSize_a = format.getInteger("max-input-size");
					long audioDuration = format.getLong("durationUs");
					if (debug) {
						Log.i("SVEngine", "sampleRate is " + sampleRate + ";channelCount is " + channelCount + ";audioMaxInputSize is " + maxInputSize_a + ";audioDuration is " + audioDuration);
					}

					audioMuxTrack = muxer.addTrack(format);

				}
				if (debug) {
					Log.i("SVEngine", "file mime is " + mime);
				}
			} catch (Exception e) {
				if (debug) {
					Log.e("SVEngine", " read error " + e.getMessage());
				}
			}
		}
		for (int i = 0; i < videoFlags.size(); i++) {
			if (debug) {
				Log.i("SVEngine", "vList " + String.valueOf(videoFlags.get(i)));
			}
		}
		for (int i = 0; i < resumeFrameCounts.size(); i++) {
			if (debug) {
				Log.i("SVEngine", "vResumeFrameCountList " + String.valueOf(resumeFrameCounts.get(i)));
			}
		}
		long aSectionFrameCount = 0;
		long aSectionFrameCountAccumulated = 0;
		// A kept segment needs (frames+1)*sampleDuration/(speed*26122) audio frames, truncated.
		// Example: boundaries 0 and 29 at sampleDuration 33333 and speed 1.0 give 30*33333/26122 =
		// 38; a second kept segment of the same length at speed 2.0 adds 19, so the totals are
		// [38, 57].
		for (int i = 0; i < videoFlags.size(); i++) {
			if (!videoFlags.get(i)) {
				musicSpeedsAfterDel.add(musicSpeeds.get(i));
				aSectionFrameCount = resumeFrameCounts.get(i + 1) - resumeFrameCounts.get(i);
				// 26122 is the audio frame duration in microseconds
				aSectionFrameCountAccumulated = aSectionFrameCountAccumulated + (long) ((aSectionFrameCount + 1) * sampleDuration / (musicSpeeds.get(i) * 26122.0F));
				if (debug) {
					Log.i("SVEngine", "mSpeedListMusicAfterDel " + String.valueOf(musicSpeeds.get(i)) + " aSectionFrameCountAccumulated " + aSectionFrameCountAccumulated + " vSampleTime " + sampleDuration + " i " + i);
				}
				musicFrameCountsAccumulated.add(aSectionFrameCountAccumulated);
			}
		}
		// The single buffer is sized from the video track's max-input-size and is reused for audio
		// samples as well.
		ByteBuffer inputBuffer = ByteBuffer.allocate(maxInputSize);
		long presentationTimeUs = 0;
		// MediaMuxer accepts no addTrack calls after start, so every track must already be added
		// by the loop above.
		muxer.start();

		// delVideo Muxer
		extractor.selectTrack(videoTrackIndex);
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		info.presentationTimeUs = 0;
		long vFrameCount = 0;
		boolean toSkip = false;
		boolean lastNeedSkip = false;
		while (true) {
			bufferId = extractor.readSampleData(inputBuffer, 0);
			if (bufferId < 0) {
				break;
			}
			// The flags must be read before advance(), which moves on to the next sample.
			int flag = extractor.getSampleFlags();
			extractor.advance();
			info.offset = 0;
			info.size = bufferId;
			info.flags = flag;
			// Counting starts at 1 to match resumeFrameCounts.
			vFrameCount++;
			toSkip = false;
			// Both ends are inclusive, so a boundary sample shared by two segments is dropped if
			// either segment is flagged.
			for (int i = 0; i < videoFlags.size(); i++) {
				if (videoFlags.get(i) && resumeFrameCounts.get(i) <= vFrameCount && vFrameCount <= resumeFrameCounts.get(i + 1)) {
					toSkip = true;
					break;
				}
			}
			if (!toSkip) {
				// After a cut, samples are dropped until one whose flags equal exactly 1, the sync
				// flag, so the kept stream resumes on a key frame that decodes without the removed
				// frames.
				if (lastNeedSkip) {
					if (flag == 1) {
						lastNeedSkip = false;
						muxer.writeSampleData(videoMuxTrack, inputBuffer, info);
						// Each written sample takes the current time, and then the clock moves on,
						// so output times run 0, 33333, 66666 for sampleDuration 33333, whatever
						// the source timestamps were.
						info.presentationTimeUs = (long) (info.presentationTimeUs + sampleDuration / speed);
						if (debug) {
							Log.i("SVEngine", "decodeVideoDelVAMusic addNewIFrame vFrameCount " + vFrameCount + " videoInfo.size " + info.size + " sampleFlag " + flag);
						}
					} else if (debug) {
						Log.i("SVEngine", "decodeVideoDelVAMusic not NewIFrame vFrameCount " + vFrameCount + " videoInfo.size " + info.size + " sampleFlag " + flag);
					}
				} else {
					muxer.writeSampleData(videoMuxTrack, inputBuffer, info);
					info.presentationTimeUs = (long) (info.presentationTimeUs + sampleDuration / speed);
					if (debug) {
						Log.i("SVEngine", "decodeVideoDelVAMusic add Frame !toSkip vFrameCount " + vFrameCount + " videoInfo.size " + info.size + " sampleFlag " + flag);
					}
				}
			} else {
				lastNeedSkip = true;
				if (debug) {
					Log.i("SVEngine", "decodeVideoDelVAMusic add Frame toSkip vFrameCount " + vFrameCount + " videoInfo.size " + info.size + " sampleFlag " + flag);
				}
			}
		}
		extractor.unselectTrack(videoTrackIndex);

		// Audio is not cut at the video boundaries: samples are taken from the start of the track
		// until the last accumulated total is reached.
		if (decodeMode == 1 && audioMuxTrack >= 0) {

			// delAudio Muxer
			extractor.selectTrack(audioTrackIndex);
			info = new MediaCodec.BufferInfo();
			info.presentationTimeUs = 0;
			long aFrameCount = 0;
			presentationTimeUs = 0;
			while (true) {
				bufferId = extractor.readSampleData(inputBuffer, 0);
				if (bufferId < 0) {
					extractor.unselectTrack(audioTrackIndex);
					break;
				}
				extractor.advance();
				info.offset = 0;
				info.size = bufferId;
				muxer.writeSampleData(audioMuxTrack, inputBuffer, info);
				// The step comes from the first kept segment whose total is still above the count;
				// with totals [38, 57], samples 0 to 37 each advance 26122 us and samples 38 to 56
				// each advance 52244 us at speed 2.0.
				for (int i = 0; i < musicFrameCountsAccumulated.size(); i++) {
					if (aFrameCount < musicFrameCountsAccumulated.get(i)) {
						presentationTimeUs = (long) (musicSpeedsAfterDel.get(i) * 26122.0F);
						break;
					}
				}
				info.presentationTimeUs += presentationTimeUs;
				aFrameCount++;
				// Stops once as many samples as the last total have been written, or earlier at
				// the end of the track.
				if (aFrameCount >= musicFrameCountsAccumulated.get(musicFrameCountsAccumulated.size() - 1)) {
					break;
				}
			}
		}
		muxer.stop();
		} finally {
			muxer.release();
			extractor.release();
			extractor = null;
		}

		return true;
	}

	/**
	 * Matches trimAndMuxWithAudioCopy on the video side, except that each kept sample's step is
	 * sampleDuration divided by its segment's videoSpeeds entry. For mode 2, audio is also cut by
	 * audioFlags over audioBoundaries and stepped by sampleTime divided by audioSpeeds. Returns as
	 * the other method does for all-flagged input or files that cannot be opened.
	 */
	@TargetApi(18)
	public boolean trimAndMuxWithAudioSkip(String srcPath, String dstPath, long sampleDuration, long trimMode, long sampleTime, List<Long> resumeFrameCounts, List<Boolean> videoFlags,
										   List<Long> audioBoundaries, List<Boolean> audioFlags, int decodeMode) {
		if (videoFlags.size() > 0) {
			boolean videoListNoUse = true;
			for (int j = 0; j < videoFlags.size(); j++) {
				if (!videoFlags.get(j)) {
					videoListNoUse = false;
				}
			}
			if (videoListNoUse) {
				return true;
			}
		}
		int videoTrackIndex = 0;
		int audioTrackIndex = 0;
		int videoMuxTrack = -1;
		int audioMuxTrack = -1;
		int maxInputSize = 0;
		int bufferId = 0;
		extractor = new MediaExtractor();
		try {
			extractor.setDataSource(srcPath);
			muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (Exception e) {
			Log.e("SVEngine", "error path" + e.getMessage());
			extractor.release();
			extractor = null;
			return false;
		}
		try {
		for (int i = 0; i < extractor.getTrackCount(); i++) {
			try {
				format = extractor.getTrackFormat(i);
				mime = format.getString("mime");
				if (mime.startsWith("video/")) {
					videoTrackIndex = i;
					int width = format.getInteger("width");
					int height = format.getInteger("height");
					maxInputSize = format.getInteger("max-input-size");
					long videoDuration = format.getLong("durationUs");
					if (debug) {
						Log.i("SVEngine", "width and height is " + width + " " + height + ";maxInputSize is " + maxInputSize + ";duration is " + videoDuration);
					}

					videoMuxTrack = muxer.addTrack(format);

				} else if (mime.startsWith("audio/")) {
					audioTrackIndex = i;
					int sampleRate = format.getInteger("sample-rate");
					int channelCount = format.getInteger("channel-count");
					int maxInputSize_a = format.getInteger("max-input-size");
					long audioDuration = format.getLong("durationUs");
					if (debug) {
						Log.i("SVEngine", "sampleRate is " + sampleRate + ";channelCount is " + channelCount + ";audioMaxInputSize is " + maxInputSize_a + ";audioDuration is " + audioDuration);
					}

					audioMuxTrack = muxer.addTrack(format);

				}
				if (debug) {
					Log.i("SVEngine", "file mime is " + mime);
				}
			} catch (Exception e) {
				if (debug) {
					Log.e("SVEngine", " read error " + e.getMessage());
				}
			}
		}
		for (int i = 0; i < videoFlags.size(); i++) {
			if (debug) {
				Log.i("SVEngine", "vList " + String.valueOf(videoFlags.get(i)));
			}
		}
		for (int i = 0; i < resumeFrameCounts.size(); i++) {
			if (debug) {
				Log.i("SVEngine", "vResumeFrameCountList " + String.valueOf(resumeFrameCounts.get(i)));
			}
		}

		ByteBuffer inputBuffer = ByteBuffer.allocate(maxInputSize);
		long presentationTimeUs = 0;
		muxer.start();

		// delVideo Muxer
		extractor.selectTrack(videoTrackIndex);
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		info.presentationTimeUs = 0;
		long vFrameCount = 0;
		boolean toSkip = false;
		boolean lastNeedSkip = false;
		while (true) {
			bufferId = extractor.readSampleData(inputBuffer, 0);
			if (bufferId < 0) {
				break;
			}
			int flag = extractor.getSampleFlags();
			extractor.advance();
			info.offset = 0;
			info.size = bufferId;
			info.flags = flag;
			vFrameCount++;
			toSkip = false;
			for (int i = 0; i < videoFlags.size(); i++) {
				if (videoFlags.get(i) && resumeFrameCounts.get(i) <= vFrameCount && vFrameCount <= resumeFrameCounts.get(i + 1)) {
					// Set on every dropped sample, so the next kept sample must be a sync sample
					// before writing resumes.
					lastNeedSkip = true;
					toSkip = true;
					break;
				}
			}
			// the step keeps its last value when no later boundary is found
			if (!toSkip) {
				// The speed lookup uses a strict bound, so with boundaries [0, 30, 60] sample 30
				// takes videoSpeeds[1]; at speed 2.0 and sampleDuration 33333 the step is 16666,
				// and it stays 0 until some boundary is found.
				for (int i = 1; i < resumeFrameCounts.size(); i++) {
					if (vFrameCount < resumeFrameCounts.get(i)) {
						presentationTimeUs = (long) (sampleDuration / videoSpeeds.get(i - 1));
						break;
					}
				}
			}
			if (!toSkip) {
				if (lastNeedSkip) {
					if (flag == 1) {
						muxer.writeSampleData(videoMuxTrack, inputBuffer, info);
						// The step is added after the write, so it sets the gap after this sample,
						// not before it.
						info.presentationTimeUs += presentationTimeUs;
						if (debug) {
							Log.i("SVEngine", "decodeVideoDelVAMusic addNewIFrame vFrameCount " + vFrameCount + " videoInfo.size " + info.size + " sampleFlag " + flag + " st " + presentationTimeUs);
						}
						lastNeedSkip = false;
					} else if (debug) {
						Log.i("SVEngine", "decodeVideoDelVAMusic not NewIFrame vFrameCount " + vFrameCount + " videoInfo.size " + info.size + " sampleFlag " + flag);
					}
				} else {
					muxer.writeSampleData(videoMuxTrack, inputBuffer, info);
					info.presentationTimeUs += presentationTimeUs;
					if (debug) {
						Log.i("SVEngine", "decodeVideoDelVAMusic add Frame !toSkip vFrameCount " + vFrameCount + " videoInfo.size " + info.size + " sampleFlag " + flag + " st " + presentationTimeUs);
					}
				}
			} else {
				if (debug) {
					Log.i("SVEngine", "decodeVideoDelVAMusic add Frame toSkip vFrameCount " + vFrameCount + " videoInfo.size " + info.size + " sampleFlag " + flag);
				}
			}
		}
		extractor.unselectTrack(videoTrackIndex);

		// Unlike mode 1, this audio pass reads to the end of the track and keeps every unflagged
		// sample.
		if (decodeMode == 2 && audioMuxTrack >= 0) {
			long aFrameNum = 0;
			for (int i = 0; i < audioFlags.size(); i++) {
				if (audioFlags.get(i)) {
					aFrameNum = aFrameNum + audioBoundaries.get(i + 1) - audioBoundaries.get(i) + 1;
				}
			}

			// delAudio Muxer
			extractor.selectTrack(audioTrackIndex);
			info = new MediaCodec.BufferInfo();
			info.presentationTimeUs = 0;
			// Counted from 1 after the increment below, like the video count, to match
			// audioBoundaries.
			long aFrameCount = 0;
			while (true) {
				bufferId = extractor.readSampleData(inputBuffer, 0);
				if (bufferId < 0) {
					break;
				}
				extractor.advance();
				info.offset = 0;
				info.size = bufferId;
				aFrameCount++;
				toSkip = false;
				// Uses the same inclusive test as the video pass, but no wait for a sync sample is
				// applied to audio.
				for (int i = 0; i < audioFlags.size(); i++) {
					if (audioFlags.get(i) && audioBoundaries.get(i) <= aFrameCount && aFrameCount <= audioBoundaries.get(i + 1)) {
						toSkip = true;
						break;
					}
				}
				if (!toSkip) {
					// On entry presentationTimeUs still holds the last video step, and it is
					// replaced once a sample lies before some boundary. Example: sampleTime 26122
					// with an audioSpeeds entry of 2.0 gives a step of 13061.
					for (int i = 1; i < audioBoundaries.size(); i++) {
						if (aFrameCount < audioBoundaries.get(i)) {
							presentationTimeUs = (long) (sampleTime / audioSpeeds.get(i - 1));
							break;
						}
					}
				}
				if (!toSkip) {
					muxer.writeSampleData(audioMuxTrack, inputBuffer, info);
					info.presentationTimeUs += presentationTimeUs;
				}
				if (debug) {
					Log.i("SVEngine", "decodeVideoDelVAMusicNON aFrameCount " + aFrameCount + " audioInfo.size " + info.size + " st " + presentationTimeUs + " toSkip " + toSkip);
				}
			}
			extractor.unselectTrack(audioTrackIndex);
		}
		muxer.stop();
		} finally {
			muxer.release();
			extractor.release();
			extractor = null;
		}
		return true;
	}

}

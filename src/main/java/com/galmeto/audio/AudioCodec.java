/*
 * Holds the parts of an audio encoding session (an extractor, a main and a backup MediaCodec, and
 * three output streams) and tears them all down in release. release closes the streams before it
 * stops the codecs, and it nulls every field it touches, so a second call does no further work.
 * stopThread raises stopRequested under the shared lock, then sleeps on that lock until another
 * thread has set both the audio and the video stopped flags and notified.
 */
package com.galmeto.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.config.Preferences;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioCodec {
	/**
	 * Read once when the class loads, so changing the preference later does not change whether
	 * this class logs.
	 */
	private static final boolean debug = Preferences.isEnabled();
	private static Muxer sharedInstance = null;
	private AudioListener listener;
	private MediaExtractor extractor;
	private MediaCodec encoder;
	private MediaCodec backupEncoder;
	private boolean audioStopped;
	private boolean videoStopped;
	private boolean stopRequested;
	/**
	 * The one monitor for the stop handshake: stopThread waits on it, so whichever thread sets
	 * audioStopped or videoStopped has to notify on this same object for the wait to end.
	 */
	private Object lock = new Object();
	private AudioSink sink;
	private FileOutputStream fileStream;
	private BufferedOutputStream outputStream;
	private BufferedOutputStream dumpStream;

	public void release() {
		if (debug)
			Log.v("SVEngine", "AudioCodec release ");
		// Flush first so buffered bytes are written out. If the flush throws, the catch closes and
		// nulls the stream and the finally then finds null; otherwise the finally does the close.
		// Either way the stream is closed once and the field ends null. The dump stream below
		// follows the same pattern.
		try {
			if (this.outputStream != null) {
				this.outputStream.flush();
			}
		}
		catch (IOException e3) {
			ThrowableExtension.printStackTrace(e3);
			if (this.outputStream != null) {
				try {
					this.outputStream.close();
				}
				catch (IOException e4) {
					ThrowableExtension.printStackTrace(e4);
				}
				finally {
					this.outputStream = null;
				}
			}
		}
		finally {
			if (this.outputStream != null) {
				try {
					this.outputStream.close();
				}
				catch (IOException e5) {
					ThrowableExtension.printStackTrace(e5);
				}
				finally {
					this.outputStream = null;
				}
			}
		}
		try {
			if (this.dumpStream != null) {
				this.dumpStream.flush();
			}
		}
		catch (IOException e6) {
			ThrowableExtension.printStackTrace(e6);
			if (this.dumpStream != null) {
				try {
					this.dumpStream.close();
				}
				catch (IOException e7) {
					ThrowableExtension.printStackTrace(e7);
				}
				finally {
					this.dumpStream = null;
				}
			}
		}
		finally {
			if (this.dumpStream != null) {
				try {
					this.dumpStream.close();
				}
				catch (IOException e8) {
					ThrowableExtension.printStackTrace(e8);
				}
				finally {
					this.dumpStream = null;
				}
			}
		}
		// Closed after the two buffered streams; the field is nulled in finally even when close
		// throws, so a later release does not try again.
		try {
			if (this.fileStream != null) {
				this.fileStream.close();
			}
		}
		catch (IOException e9) {
			ThrowableExtension.printStackTrace(e9);
		}
		finally {
			this.fileStream = null;
		}
		// Each codec is stopped, then released, then its field cleared: the backup encoder first,
		// then the main one, then the extractor.
		if (this.backupEncoder != null) {
			this.backupEncoder.stop();
			this.backupEncoder.release();
			this.backupEncoder = null;
		}
		if (this.encoder != null) {
			this.encoder.stop();
			this.encoder.release();
			this.encoder = null;
		}
		if (this.extractor != null) {
			this.extractor.release();
			this.extractor = null;
		}
		// The sink and listener are only dropped, not told about the release.
		if (this.sink != null) {
			this.sink = null;
		}
		if (this.listener != null) {
			this.listener = null;
		}
		if (debug)
			Log.v("SVEngine", "AudioCodec release");
	}
	
	/**
	 * Blocks the caller until both worker flags are true, which another thread sets and notifies
	 * on the same lock; an interrupt ends the wait early and keeps the interrupt status.
	 */
	public void stopThread() {
		synchronized (this.lock) {
			if (debug)
				Log.v("SVEngine", "AudioCodec stopThread enter");
			this.stopRequested = true;
			// wait until both the audio and the video thread have stopped
			while (!this.audioStopped || !this.videoStopped) {
				try {
					if (debug)
						Log.v("SVEngine", "AudioCodec stopThread isAThreadStopped=" + this.audioStopped + "  isVThreadStopped=" + this.videoStopped);
					this.lock.wait();
				}
				catch (InterruptedException e) {
					ThrowableExtension.printStackTrace(e);
					Thread.currentThread().interrupt();
					break;
				}
			}
			if (debug)
				Log.v("SVEngine", "AudioCodec stopThread end" + this.audioStopped + "  isVThreadStopped=" + this.videoStopped);
		}
	}

	public interface AudioSink
	{
	}
	public interface AudioListener
	{
	}
}

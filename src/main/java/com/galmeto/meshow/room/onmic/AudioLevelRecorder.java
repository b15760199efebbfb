/*
 * Captures 16-bit stereo PCM from the microphone at 44100 Hz on its own thread and hands each
 * chunk to the PushEngine with the current time in milliseconds. Each chunk also becomes a
 * smoothed loudness level from 0 to 100 for an optional listener. The constructor prepares the
 * AudioRecord and sets the running flag, and start() runs the capture loop. stopRecording() clears
 * the flag, so the loop exits and the recorder is stopped and released.
 */
package com.galmeto.meshow.room.onmic;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

import com.galmeto.engine.push.PushEngine;
import com.galmeto.kkcommon.util.DebugLog;

class AudioLevelRecorder extends Thread {

	private static String TAG = "MAudioRecord";
	private static AudioLevelRecorder instance = null;
	private AudioRecord audioRecord;
	private int sampleRate = 44100;
	private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	private int bufferMultiplier = 10;
	private int bufferSize = 8192;
	private int minBufferSize = 0;

	protected byte[] audioBuffer;

	private volatile boolean running = false;
	private boolean paused = false;
	private PushEngine pushEngine = null;
	private int level = 0;
	private LevelListener levelListener = null;

	public interface LevelListener{
		void onLevel(int level);
	}

	public AudioLevelRecorder(PushEngine pushEngine) {
		// The AudioRecord's internal buffer is ten times the platform minimum, while each read
		// asks for only 8192 bytes.
		minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		if(pushEngine != null)
			audioRecord = new AudioRecord(AudioSource.MIC, sampleRate,
					channelConfig, audioFormat, minBufferSize*bufferMultiplier);
		running = true;
		audioBuffer = new byte[bufferSize];
		this.pushEngine = pushEngine;
		instance = this;
	}

	public void stopRecording() 
	{
		paused = false;
		// The loop ends through the running flag at its next check.
		running = false;
	}

	@Override
	public void run() 
	{
		try 
		{
			// Capture starts only from the stopped state; any other state ends the thread without
			// reading anything.
			int initStatus = audioRecord.getRecordingState();
			DebugLog.error("start", "start audio record state = " + initStatus);
			if (initStatus == AudioRecord.RECORDSTATE_STOPPED)
			{
				audioRecord.startRecording();
				DebugLog.error(TAG, "----------------------------AudioRecord is start------------------------------------");
			}
			else
			{
				DebugLog.error(TAG, "AudioRecord initialized is Error!!");
				return;
			}

			int length = 0;
			while(running)
			{
				// While paused is set, the thread waits on this object's monitor, so it needs a
				// notify on the same object before it checks the flag again.
				synchronized(this)
				{
					while(paused)
					{
						wait();
					}
				}

				// read returns the number of bytes filled, or a negative error code, which skips
				// the chunk.
				if((length = audioRecord.read(audioBuffer, 0, bufferSize)) > 0)
				{
					if(pushEngine != null)
					{
						DebugLog.error("thread", "-------------------------------run length = " + length);
						pushEngine.pushAudioData(audioBuffer, length, System.currentTimeMillis());
						computeLevel(audioBuffer, length);
					}
				}
			}
			audioRecord.stop();  
			audioRecord.release();  
			audioRecord = null;
			audioBuffer = null;
			DebugLog.error(TAG, "----------------------------AudioRecord is stop------------------------------------");  
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private void computeLevel(byte[] buffer, int length)
	{
		// range counts 16-bit samples, and stepping i by 4 checks every fourth one, so 8192 bytes
		// give 1024 checks; with two interleaved channels, every check lands on the same channel.
		int range = length >> 1;
		int i;
		short value;

		short max = 0;

		for(i = 0; i< range; i+=4) {

			// The low byte is added unsigned and the high byte carries the sign; -32768 stays
			// negative after negation and is ignored.
			value = (short) ((buffer[2*i] & 0xff) + (buffer[2*i +1] << 8));
			if(value < 0)
				value = (short)(-value);
			if(max < value)
				max = value;
		}

		// The peak maps to 0–99 and is averaged with the previous level: a peak of 16384 gives
		// 1638400 >> 15 = 50, and with a previous level of 30 the new level is (50 + 30) >> 1 =
		// 40.
		level = (((max * 100) >> 15) + level) >> 1;
		level = Math.max(0, level);
		level = Math.min(100, level);

		if(levelListener != null)
			levelListener.onLevel(level);
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getChannelConfig() {
		return channelConfig;
	}

}

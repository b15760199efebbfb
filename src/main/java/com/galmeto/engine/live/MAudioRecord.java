/*
 * Captures mixed microphone and music audio through the Oriole engine on its own thread and hands
 * each PCM block to a BaseEngine for pushing. The constructor creates the engine. run configures
 * both mixer inputs, starts capture and reads blocks until stopThread clears startRecord, then
 * stops and destroys the engine and clears the shared instance. suspendThread and resumeThread
 * pause the loop by waiting on this object's monitor. Each pushed block also feeds a smoothed peak
 * level from 0 to 100 to the optional AudioInterface, and the music, gain, mute and voice calls
 * pass straight to the engine.
 */
package com.galmeto.engine.live;

import android.content.Context;
import android.media.AudioFormat;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.audioengine.Oriole;
import com.galmeto.audioengine.OrioleListener;
import com.galmeto.engine.push.BaseEngine;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MAudioRecord extends Thread implements OrioleListener{

	private static String TAG = "MAudioRecord";
	private int mSampleRate = 44100;
	private int mChannel = AudioFormat.CHANNEL_IN_STEREO;
	private int mSampBit = AudioFormat.ENCODING_PCM_16BIT;
	private int nKMallocTimes = 10;
	private int nInputAACSize = 8192;
	protected byte[] recordData ;
	public ByteBuffer outdata;
	/**
	 * Last constructed recorder, handed out by getInstance under the object lock; run clears it on
	 * exit, so the next getInstance builds a new one.
	 */
	private static MAudioRecord instance = null;
	private static Object object = new Object();
	private Oriole mKkaudio = null;
	private AudioInterface audioInterface = null;
	private volatile boolean startRecord = false;
	private boolean theadSuspend = false;
	private BaseEngine pushEngine = null;
	private int mSpectrumVolume = 0;
	private Context mContext = null;
	private boolean mIsmusicStart = false;
	
	/**
	 * Ordinals are the mixer input indices: MusicChannal is 0 and SpeechChannal is 1. setVolume
	 * and setMute take the same indices.
	 */
	public enum InputChannal {
		MusicChannal,
		SpeechChannal;
	}
	
	public MAudioRecord(BaseEngine pushEngine, Context context, int inputaacSize) {
		this.mContext = context;
		this.startRecord = true;
		this.nInputAACSize = inputaacSize;
		recordData = new byte[nInputAACSize];
		outdata = ByteBuffer.allocateDirect(nInputAACSize);
		this.pushEngine = pushEngine;
		instance = this;
		mKkaudio = Oriole.getInstance();
		mKkaudio.create(Oriole.getMobilInfo(mContext));
	}
	
	public int enableReverb(boolean enable){
		
		return mKkaudio.enableReverb(enable);
	}
	
	public static MAudioRecord getInstance(Context context, int inputaacSize) {
		synchronized (object) {
			if (instance == null) {
				instance = new MAudioRecord(null, context,inputaacSize);
			}
			return instance;
		}
	}

	public BaseEngine getPushEngine() {
		return pushEngine;
	}

	public void setPushEngine(BaseEngine pushEngine) {

		this.pushEngine = pushEngine;
	}

	/**
	 * Wakes a suspended recorder thread; the loop ends when it next checks startRecord.
	 */
	public void stopThread() {
		synchronized (this) {
			theadSuspend = false;
			startRecord = false;
			this.notify();
		}
	}
	
	public void suspendThread() {
		// The flag is checked at the top of the next loop pass, so a block already being read is
		// still pushed before the thread waits.
		theadSuspend = true;
		if (mKkaudio != null) {
			mKkaudio.stop();
		}
	}

	public void resumeThread() {
		synchronized (this) {
			if (mKkaudio != null) {
				mKkaudio.start();
			}
			theadSuspend = false;
			this.notify();
		}
	}

	@Override
	public void run() {
		// Both inputs are enabled at full gain (100) before capture starts; mode 1 set here can
		// later be changed through changedWorkMode.
		if (mKkaudio != null) {
			mKkaudio.setOrioleListener(this);
			mKkaudio.enableMixerInput(InputChannal.MusicChannal.ordinal(), true);
			mKkaudio.enableMixerInput(InputChannal.SpeechChannal.ordinal(), true);
			mKkaudio.setMixerInputGain(InputChannal.MusicChannal.ordinal(), 100);
			mKkaudio.setMixerInputGain(InputChannal.SpeechChannal.ordinal(), 100);
			mKkaudio.setMixerOutputGain(0, 100);
 			mKkaudio.changedMode(1);
		}
		
		int nOutDSize = 0;
		try {
			
			if (mKkaudio != null) {
				int res = mKkaudio.start();
				Log.d(TAG, "lzx mKkaudio.start() res = " + res);
			}
			Log.i(TAG,"----------------------------AudioRecord is start------------------------------------");
			while (startRecord) {
				synchronized (this) {
					while (theadSuspend) {
						this.wait();
					}
				}
				// Without a push engine the loop keeps cycling and reads no data until
				// setPushEngine supplies one.
				if (pushEngine == null) {
					continue;
				}

				//判断是否录到数据
				nOutDSize = mKkaudio.orioleDataBlockRead(outdata, 0, nInputAACSize);
				// Copies the whole capacity whatever was read, then clear puts the position back
				// to 0; without that, the next get would find no bytes remaining and throw
				// BufferUnderflowException.
				outdata.get(recordData, 0, recordData.length);
				((Buffer) outdata).clear();

				if (nOutDSize > 0 && pushEngine != null) {
					pushEngine.pushAudioData(recordData, nOutDSize, System.currentTimeMillis());
					//音量响度
					getVolume(recordData, nOutDSize);
				}
				
			}
		} catch (final Exception e) {
			ThrowableExtension.printStackTrace(e);
		}finally{
			// Runs on normal exit and on an exception, so the engine is stopped and destroyed and
			// the singleton cleared; a new recorder is needed afterwards.
			if (mKkaudio != null) {
				mKkaudio.stop();
				mKkaudio.destroy();
				mKkaudio = null;
			}
			recordData = null;
			pushEngine = null;
			mContext = null;
			instance = null;
			Log.i(TAG,"----------------------------AudioRecord is stop------------------------------------");
		}
	}

	/**
	 * Takes the peak absolute value of every fourth 16-bit little-endian sample in the first lenth
	 * bytes, scales it to a percentage of 32768 and averages it with the previous level.
	 */
	private void getVolume(byte[] buf,int lenth) {
		short maxSound = 0;
		int half = lenth >> 1;
		int delta = 4;
		for (int i = 0; i < half; i += delta) {
			// The low byte is added unsigned and the high byte carries the sign.
			short sour = (short) ((buf[2 * i] & 0xff) + (buf[2 * i + 1] << 8));
			if (sour < 0)
				sour = (short) -sour;

			if (maxSound < sour)
				maxSound = sour;
		}
		// Shift binds looser than plus, so this is ((peak*100 >> 15) + previous) >> 1; a peak of
		// 16384 with a previous level of 30 gives (50 + 30) >> 1 = 40.
		mSpectrumVolume = (maxSound * 100 >> 15) + mSpectrumVolume >> 1;
		mSpectrumVolume = Math.max(0, mSpectrumVolume);
		mSpectrumVolume = Math.min(100, mSpectrumVolume);

		if (audioInterface != null) {
			audioInterface.volumeChange(mSpectrumVolume);
		}

	}

	public interface AudioInterface {
		public void volumeChange(int volume);
	}

	public AudioInterface getAudioInterface() {
		return audioInterface;
	}

	public void setAudioInterface(AudioInterface audioInterface) {
		this.audioInterface = audioInterface;
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public int getChannel() {
		return mChannel;
	}

	public void resumeMusic(){
		if(mKkaudio != null){
			mIsmusicStart = true;
			mKkaudio.startMusic();
		}
	}

	public void musicStart(String musicpath) {
		if (mKkaudio != null) {
			mIsmusicStart = true;
			mKkaudio.playMusic(musicpath, Oriole.getDuration(musicpath));
		}
	}

	public void musicStop() {
		if (mKkaudio != null) {
			mIsmusicStart = false;
			mKkaudio.stopMusic();
		}
	}

	public void musicPause() {
		if (mKkaudio != null) {
			mIsmusicStart = false;
			mKkaudio.pauseMusic();
		}
	}

	public void changedWorkMode(int eMode) {
		if (mKkaudio != null) {
			mKkaudio.changedMode(eMode);
		}
	}

	public void setVolume(int inputChannal, int volume) {
		if (mKkaudio != null) {
			mKkaudio.setMixerInputGain(inputChannal, volume);
		}
	}

	public void setMute(int inputChannal,boolean isMute){
		if(mKkaudio != null){
			mKkaudio.enableMixerInput(inputChannal, !isMute);
		}
	}

	void playSoundsnap(String path){
		mKkaudio.playSoundsnap(path,Oriole.getDuration(path));
	}

	void stopSoundsnap(){
		mKkaudio.stopSoundsnap();
	}
	@Override
	public void onMusicStart() {
		mIsmusicStart = true;
		Log.d(TAG,"lzx SendMusicStartMessage");
	}

	@Override
	public void onMusicStop() {
		mIsmusicStart = false;
		Log.d(TAG,"lzx SendMusicStopMessage");
	}

	public void setAudioProcess(boolean delayOrRestore) {

	}

	public  boolean getIsmusicStart(){
		return mIsmusicStart;
	}

	/**
	 * The order disables the old voice model before it is released, and enables processing only
	 * after the model for modelId is initialised.
	 */
	public void voiceChange(int modelId){
		mKkaudio.enableVoiceChange(false);
		mKkaudio.releaseVoiceChange();
		mKkaudio.initVoiceChange(modelId);
		mKkaudio.enableVoiceChange(true);
	}

}

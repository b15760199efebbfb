/*
 * Java face of a native audio engine. getInstance loads the JNI library and hands out one shared
 * object whose native methods create, start, mix, play music, change voice and stop the engine.
 * Static helpers gather device audio settings and read a music file's duration without touching
 * the engine. A single OrioleListener set on the instance receives music start and stop through
 * the private onMusicStart and onMusicStop methods.
 */
package com.galmeto.audioengine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;

import com.galmeto.Logger;

import java.io.File;

public class Oriole {
	private static Oriole instance;
	private OrioleListener listener = null;
	private Oriole(){}

	/**
	 * The library is loaded under the class lock just before the first instance is built, so
	 * native methods are bound before anyone gets the object. The inner null check stops a thread
	 * that waited on the lock from loading and constructing a second time.
	 */
	public static Oriole getInstance(){
		if (instance == null) {
			synchronized (Oriole.class) {
				if (instance == null){
					System.loadLibrary("audioengine-oriole-jni");
					instance = new Oriole();
				}
			}

		}
		return instance;
	}
	/**
	 * 创建引擎
	 */
	public native int create(String[] args);
	/**
	 * 开始采集模式
	 */
	public native int start();
	/**
	 * 获取输入通道增益
	 */
	public native int getMixerInputGain(@OrioleConstant.InputChannel  int channel);

	/**
	 * 设置输入通道增益
	 */
	public native void setMixerInputGain(@OrioleConstant.InputChannel  int channel, int gain);

	/**
	 * 设置输出混合增益
	 */
	public native void setMixerOutputGain(int musicGain, int voiceChangeGain);

	/**
	 * 获取输出混合增益
	 */
	public native int getMixerOutputGain(@OrioleConstant.InputChannel  int channel);

	/**
	 * 获取MP3当前时间
	 */
	public native int getMp3CurrentTime();

	/**
	 * 开始播放音乐
	 */
	@Deprecated
	public native int startMusic();

	/**
	 * 停止播放音乐
	 */
	public native int stopMusic();

	/**
	 * 设置是否使用通道
	 */
	public native void enableMixerInput(int channel, boolean e);

	/**
	 * 开启混响(默认关闭)
	 */
	public native int enableReverb(boolean e);

	/**
	 * 音乐预览模式 或 副歌模式
	 */
	public native int playMusic(String path, int startPos);

	/**
	 * 音乐精调模式(开始测试)
	 */
	public native int playSoundsnap(String path, int startPos);

	/**
	 * 停止播放 音乐预览 或 音乐副歌
	 */
	public native int stopSoundsnap();

	/**
	 * 变声模式
	 */
	public native int changedMode(int model);

	/**
	 * 开启变声(默认关闭)
	 */
	public native int enableVoiceChange(boolean e);

	/**
	 * 初始化变声
	 */
	public native int initVoiceChange(int model);
	/**
	 * 释放变声
	 */
	public native int releaseVoiceChange();

	/**
	 * 关闭采集
	 */
	public native int stop();

	/**
	 * 销毁引擎
	 */
	public native int destroy();

	/**
	 * 推流数据
	 */
	public native int orioleDataBlockRead(Object buf, int offset, int datalen);

	/**
	 * 暂停播放音乐
	 */
	public native int pauseMusic();

	/**
	 * Returns six strings: storage root, brand, model, SDK level, output sample rate and frames
	 * per buffer. A reported 0 rate falls back to 44100 and 0 frames to 256.
	 */
	public static String[] getMobilInfo(Context context){
		String args[] = new String[6];
		args[0] = Environment.getExternalStorageDirectory().getAbsolutePath();
		args[1] = Build.BRAND;
		args[2] = Build.MODEL;

		int sdkVer = Build.VERSION.SDK_INT;
		args[3] = String.valueOf(sdkVer);

		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int sampleRate = Integer.parseInt(am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
		if (sampleRate == 0) sampleRate = 44100;
		args[4] = String.valueOf(sampleRate);

		int framesPerBuffer = Integer.parseInt(am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
		if ( framesPerBuffer == 0 )  framesPerBuffer = 256;
		args[5] = String.valueOf(framesPerBuffer);
		return args;
	}
	/**
	 * 获取音乐时长
	 */
	public static int getDuration(String musicPath){
		int duration;
		File file = new File(musicPath);
		if(!file.exists()||file.isDirectory()){
			throw new IllegalArgumentException("can't find file : " + musicPath);
		}
		// The retriever reports the duration in milliseconds as text, and Integer.valueOf throws
		// NumberFormatException if it is absent or not a number. The finally block still releases
		// the retriever, and it ignores any release error so that error cannot replace the result
		// or the first exception.
		MediaMetadataRetriever mMediaMetadataRetriever = new MediaMetadataRetriever();
		try {
			mMediaMetadataRetriever.setDataSource(musicPath);
			String time = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			Logger.log(time);
			duration = Integer.valueOf(time);
		} finally {
			try {
				mMediaMetadataRetriever.release();
			} catch (Exception ignored) {
			}
		}
		return duration;
	}

	public void setOrioleListener(OrioleListener l){
		this.listener = l;
	}

	/**
	 * setOrioleListener must have run first; with the default null listener this call throws
	 * NullPointerException, and the same holds for onMusicStart.
	 */
	private void onMusicStop(){
		Logger.trace();
		listener.onMusicStop();
	}


	private void onMusicStart(){
		Logger.trace();
		listener.onMusicStart();
	}

	@Deprecated
	private void onMusicReady(){
		Logger.trace();
	}


}

/*
 * Two callbacks for music playback starting and ending.
 */
package com.galmeto.audioengine;

public interface OrioleListener {

	void onMusicStop(); //音乐结束

	void onMusicStart(); //音乐开始播放
}

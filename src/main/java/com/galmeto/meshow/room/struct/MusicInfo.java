/*
 * A mutable record for one music track: name, author, tag and download url, plus a load state,
 * downloaded and playing flags and an index set by the caller. equals matches tracks by url alone,
 * so list lookups such as contains or indexOf find a track whatever its other fields hold.
 */
package com.galmeto.meshow.room.struct;

public class MusicInfo {
    private String musicName;

    private String musicAuthor;

    private String musicTag;

    private String url;

    private int loadState;

    private boolean loaded;// 是否下载好

    private boolean playing;// 当前是否在播放

    private int index;// 索引值

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicAuthor() {
        return musicAuthor;
    }

    public void setMusicAuthor(String musicAuthor) {
        this.musicAuthor = musicAuthor;
    }

    public String getMusicTag() {
        return musicTag;
    }

    public void setMusicTag(String musicTag) {
        this.musicTag = musicTag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    
    @Override
    public boolean equals(Object object) {
    	// The argument is cast without a check, and a null url on this object throws
    	// NullPointerException; entries with equal urls are equal even when their load or play
    	// state differs.
    	return url.equals(((MusicInfo)object).getUrl());
    }
    
    @Override
    public String toString() {
    	return String.valueOf("[musicName:" + musicName + ",musicAuthor:" + musicAuthor 
    			+ ",musicTag:" + musicTag+ ",loadState:" + loadState + ",url:" + url+ "]");
    }
}

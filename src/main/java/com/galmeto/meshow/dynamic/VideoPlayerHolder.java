/*
 * Lets callers get, set and release a TextureVideoPlayer and query its position, autoplay and
 * attachment.
 */
package com.galmeto.meshow.dynamic;

public interface VideoPlayerHolder {

    TextureVideoPlayer getVideoPlayer();

    void setVideoPlayer(TextureVideoPlayer videoPlayer, long currTimestamp);

    long getPosition();

    void release();
    
    boolean canAutoPlay();

    boolean isAttached();
}

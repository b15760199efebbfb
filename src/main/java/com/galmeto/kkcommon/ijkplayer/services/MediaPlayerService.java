package com.galmeto.kkcommon.ijkplayer.services;

import tv.danmaku.ijk.media.player.KkIMediaPlayer;

/**
 * Holds the one player of the process, so that it can be reached when no video view is attached.
 * Setting another player releases the one held before.
 */
public class MediaPlayerService {

    private static KkIMediaPlayer mediaPlayer;

    public static void setMediaPlayer(KkIMediaPlayer player) {
        if (mediaPlayer != null && mediaPlayer != player) {
            mediaPlayer.release();
        }
        mediaPlayer = player;
    }

    public static KkIMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}

/*
 * Plays the bundled ring sound through a MediaPlayer on the music stream, tracking progress in an
 * int state. The first play call prepares the player asynchronously, and onPrepared starts it.
 * Later calls restart it with start(), which after completion plays again from the beginning.
 */
package com.galmeto.meshow.room.one.room;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;

import java.io.IOException;

public class SimpleRingPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    /**
     * 0 means unprepared, 1 preparing, and 2 prepared, whether playing or finished.
     */
    private int state;
    private MediaPlayer player;

    public SimpleRingPlayer(Context context) {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);

        // The URI points at the raw ring resource inside this app's package.
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.kk_1v1_ring);
        try {
            player.setDataSource(context, uri);
        } catch (IOException e) {
            // A data source failure is only printed; the constructor still returns normally.
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        state = 2;

        DebugLog.info("1v1_SimpleRingPlayer", "ring onCompletion");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback begins here, so the first play() is silent until the async prepare finishes.
        mp.start();

        state = 2;
    }

    public void play() {
        try {
            if (state == 0) {
                player.prepareAsync();
                state = 1;

                DebugLog.info("1v1_SimpleRingPlayer", "ring prepareAsync");
            } else if (state == 2) {
                player.start();

                DebugLog.info("1v1_SimpleRingPlayer", "ring start");
            } else if (state == 1){
                DebugLog.info("1v1_SimpleRingPlayer", "ring playing");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        // The state is not reset, and the MediaPlayer cannot be used after release.
        player.release();
    }
}

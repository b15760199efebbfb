// Stand-in for the ijkplayer AndroidMediaPlayer (here KkAndroidMediaPlayer): a KkIMediaPlayer that hands every call on to android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

public class KkAndroidMediaPlayer implements KkIMediaPlayer {
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    private String dataSource;
    private long prepareUptime;
    private long firstPicTime;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public KkAndroidMediaPlayer() {
        Relay relay = new Relay();
        mediaPlayer.setOnPreparedListener(relay);
        mediaPlayer.setOnCompletionListener(relay);
        mediaPlayer.setOnBufferingUpdateListener(relay);
        mediaPlayer.setOnVideoSizeChangedListener(relay);
        mediaPlayer.setOnErrorListener(relay);
        mediaPlayer.setOnInfoListener(relay);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mediaPlayer.setDataSource(context, uri, headers);
        dataSource = uri.toString();
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void prepareAsync() {
        prepareUptime = SystemClock.uptimeMillis();
        firstPicTime = 0;
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        mediaPlayer.seekTo((int) msec);
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * Frees the player and drops the listeners; the object cannot be used afterwards.
     */
    @Override
    public void release() {
        mediaPlayer.release();
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public long getFirstPicTime() {
        return firstPicTime;
    }

    /**
     * Always null: MediaPlayer does not tell which server address it reads from.
     */
    @Override
    public String getPullIp() {
        return null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    /**
     * Passes MediaPlayer's events on to this player's listeners, with this player as the source.
     */
    private class Relay implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            OnPreparedListener listener = onPreparedListener;
            if (listener != null) {
                listener.onPrepared(KkAndroidMediaPlayer.this);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            OnCompletionListener listener = onCompletionListener;
            if (listener != null) {
                listener.onCompletion(KkAndroidMediaPlayer.this);
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            OnBufferingUpdateListener listener = onBufferingUpdateListener;
            if (listener != null) {
                listener.onBufferingUpdate(KkAndroidMediaPlayer.this, percent);
            }
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            OnVideoSizeChangedListener listener = onVideoSizeChangedListener;
            if (listener != null) {
                listener.onVideoSizeChanged(KkAndroidMediaPlayer.this, width, height, 1, 1);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            OnErrorListener listener = onErrorListener;
            return listener != null && listener.onError(KkAndroidMediaPlayer.this, what, extra);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && firstPicTime == 0) {
                firstPicTime = SystemClock.uptimeMillis() - prepareUptime;
            }
            OnInfoListener listener = onInfoListener;
            return listener != null && listener.onInfo(KkAndroidMediaPlayer.this, what, extra);
        }
    }
}

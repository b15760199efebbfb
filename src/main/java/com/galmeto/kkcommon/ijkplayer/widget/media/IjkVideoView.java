package com.galmeto.kkcommon.ijkplayer.widget.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.galmeto.kkcommon.ijkplayer.services.MediaPlayerService;
import com.galmeto.kkcommon.k.LayoutType;
import com.galmeto.kkcommon.util.DebugLog;

import tv.danmaku.ijk.media.player.KkIMediaPlayer;
import tv.danmaku.ijk.media.player.KkIjkMediaPlayer;

/**
 * Plays one stream into a SurfaceView that it holds. The surface is sized from a LayoutType; the
 * view itself fills the space its parent gives it. Playback events go to one PlaybackListener.
 */
public class IjkVideoView extends FrameLayout {

    private static final String TAG = "IjkVideoView";

    /**
     * Playback events: the load failed, buffering progress in percent, preparing the stream
     * started, and the first picture of the stream was drawn.
     */
    public interface PlaybackListener {
        void onLoadFailed();

        void onBufferLoading(int progress);

        void onPrepared();

        void onStreamGot();
    }

    /**
     * The same events under the names the one-to-one tiles use: failed, buffering percent, load
     * start and render start.
     */
    public interface PlayStateListener {
        void onPlayFailed();

        void onBufferingUpdate(int percent);

        void onLoadStart();

        void onRenderStart();
    }

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private KkIMediaPlayer player;
    private String videoPath;
    private boolean prepared;
    private boolean targetPlaying;
    private PlaybackListener listener;
    private KkIMediaPlayer.OnCompletionListener completionListener;
    private LayoutType layoutType;
    private boolean layoutPending;
    private LayoutType layoutBeforeVr;
    private int gameHeight;
    protected int videoWidth;
    protected int videoHeight;

    public IjkVideoView(Context context) {
        super(context);
        initVideoView();
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView();
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView();
    }

    /**
     * Creates the drawing surface once; later calls keep the one there is.
     */
    public void initVideoView() {
        if (surfaceView != null) {
            return;
        }
        surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (player != null) {
                    player.setSurface(holder.getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                surfaceHolder = holder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (player != null) {
                    player.setSurface(null);
                }
            }
        });
        addView(surfaceView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        if (layoutType != null) {
            applyLayout();
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setOnCompletionListener(KkIMediaPlayer.OnCompletionListener l) {
        completionListener = l;
        if (player != null) {
            player.setOnCompletionListener(l);
        }
    }

    /**
     * Stores the path and opens a new player for it; the stream plays once start() is called.
     */
    public void setVideoPath(String path) {
        videoPath = path;
        openVideo();
    }

    private void openVideo() {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        release(false);
        initVideoView();
        final KkIMediaPlayer mp = new KkIjkMediaPlayer();
        player = mp;
        prepared = false;
        mp.setOnPreparedListener(new KkIMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(KkIMediaPlayer p) {
                if (p != player) {
                    return;
                }
                prepared = true;
                if (targetPlaying) {
                    p.start();
                }
            }
        });
        mp.setOnBufferingUpdateListener(new KkIMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(KkIMediaPlayer p, int percent) {
                if (listener != null) {
                    listener.onBufferLoading(percent);
                }
            }
        });
        mp.setOnVideoSizeChangedListener(new KkIMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(KkIMediaPlayer p, int width, int height, int sarNum, int sarDen) {
                onVideoSize(width, height);
            }
        });
        mp.setOnInfoListener(new KkIMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(KkIMediaPlayer p, int what, int extra) {
                // 3: the first picture is on the surface
                if (what == 3) {
                    onRenderStart();
                }
                return false;
            }
        });
        mp.setOnErrorListener(new KkIMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(KkIMediaPlayer p, int what, int extra) {
                DebugLog.error(TAG, "play error " + what + "," + extra + " url=" + videoPath);
                prepared = false;
                if (listener != null) {
                    listener.onLoadFailed();
                }
                return true;
            }
        });
        if (completionListener != null) {
            mp.setOnCompletionListener(completionListener);
        }
        MediaPlayerService.setMediaPlayer(mp);
        try {
            mp.setDataSource(getContext(), Uri.parse(videoPath), null);
            if (surfaceHolder != null) {
                mp.setSurface(surfaceHolder.getSurface());
            }
            mp.setScreenOnWhilePlaying(true);
            mp.prepareAsync();
            if (listener != null) {
                listener.onPrepared();
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "open " + videoPath + " failed: " + e);
            if (listener != null) {
                listener.onLoadFailed();
            }
        }
    }

    protected void onVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (layoutPending && layoutType != null) {
            applyLayout();
        }
    }

    /**
     * The first picture is on the surface: a view kept INVISIBLE until then (as BaseKKRoom.initVideoView keeps it)
     * shows; one hidden (GONE, BaseKKRoom.hideVideo) stays hidden.
     */
    protected void onRenderStart() {
        if (getVisibility() == INVISIBLE) {
            setVisibility(VISIBLE);
        }
        if (listener != null) {
            listener.onStreamGot();
        }
    }

    public void start() {
        targetPlaying = true;
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        targetPlaying = false;
        if (player != null && prepared) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void stopPlayback() {
        release(true);
    }

    /**
     * Releases the player. With clearTargetState the wish to play is dropped too, so a stream
     * opened later waits for start().
     */
    public void release(boolean clearTargetState) {
        if (player != null) {
            KkIMediaPlayer mp = player;
            player = null;
            prepared = false;
            if (MediaPlayerService.getMediaPlayer() == mp) {
                MediaPlayerService.setMediaPlayer(null);
            } else {
                mp.release();
            }
        }
        if (clearTargetState) {
            targetPlaying = false;
        }
    }

    /** Releases the player and keeps the path, so that setVideoPath can open it again. */
    public void suspend() {
        release(false);
    }

    /** Puts a fresh surface in place, so that the last picture of a stopped stream goes away. */
    public void resetView() {
        if (surfaceView != null) {
            removeView(surfaceView);
            surfaceView = null;
            surfaceHolder = null;
        }
        initVideoView();
    }

    /** Stops sending events; playback itself goes on. */
    public void detach() {
        listener = null;
        setOnCompletionListener(null);
    }

    /** Releases the player; its views, which only the main thread may touch, go there (it may run on a worker). */
    public void destroy() {
        detach();
        release(true);
        videoPath = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                surfaceView = null;
                surfaceHolder = null;
            }
        });
    }

    public void setSurfaceVisible(boolean visible) {
        setSurfaceVisible(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSurfaceVisible(int visibility) {
        if (surfaceView != null) {
            surfaceView.setVisibility(visibility);
        }
    }

    /**
     * Sizes the surface after the layout type: at once when applyNow is set, else when the next
     * video size arrives.
     */
    public void setLayout(LayoutType type, boolean applyNow) {
        layoutType = type;
        if (applyNow) {
            applyLayout();
        } else {
            layoutPending = true;
        }
    }

    /** Render mode of the VR show: the picture takes the VR layout. */
    public static final int RENDER_MODE_VR = 13;

    /**
     * RENDER_MODE_VR lays the picture out for VR; any other mode (12, the plain picture) brings
     * back the layout it had before.
     */
    public void setRenderMode(int mode) {
        if (mode == RENDER_MODE_VR) {
            if (layoutType != LayoutType.TYPE_VERT_VR) {
                layoutBeforeVr = layoutType;
                setLayout(LayoutType.TYPE_VERT_VR, true);
            }
        } else if (layoutType == LayoutType.TYPE_VERT_VR && layoutBeforeVr != null) {
            setLayout(layoutBeforeVr, true);
        }
    }

    /** Height of the surface in the game layout (TYPE_VERT_GAME); 0 keeps the layout's own. */
    public void setGameHeight(int height) {
        gameHeight = height;
        if (layoutType == LayoutType.TYPE_VERT_GAME) {
            applyLayout();
        }
    }

    private void applyLayout() {
        layoutPending = false;
        if (surfaceView == null || layoutType == null || layoutType.width <= 0 || layoutType.height <= 0) {
            return;
        }
        int width = layoutType.width;
        int height = layoutType.height;
        if (layoutType == LayoutType.TYPE_VERT_GAME && gameHeight > 0) {
            width = (int) (width * (1f * gameHeight) / height);
            height = gameHeight;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.topMargin = layoutType.topMargin;
        lp.leftMargin = layoutType.extraOffset;
        lp.gravity = layoutType.extraOffset > 0 ? Gravity.LEFT | Gravity.TOP : Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        surfaceView.setLayoutParams(lp);
    }
}

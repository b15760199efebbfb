/*
 * A FrameLayout that shows video: a black container holds a TextureView for the picture and a
 * controller overlay on top, and a KkIMediaPlayer plays into the view's texture. The start methods
 * all run prepareMediaPlayer. It either takes over the player held by BackPlayControl when that
 * player is on the same feed item, or builds a new player and video view and opens the source once
 * both a player and a surface texture exist. Player callbacks move `state` through preparing,
 * prepared, playing, buffering, completed and error, and each change goes to the controller
 * through dispatchEvent. reset releases the player. stopPlayback instead hands the player to
 * BackPlayControl and then clears the view back to idle. The `suspended` flag, set by the deferred
 * start methods, keeps the current player instance and leaves background playback alone.
 */
package com.galmeto.meshow.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.util.CommonUtil;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.KkAndroidMediaPlayer;
import tv.danmaku.ijk.media.player.KkIMediaPlayer;
import tv.danmaku.ijk.media.player.KkIjkMediaPlayer;

/**
 * Acts as its own SurfaceTextureListener, so texture creation and destruction on the video view
 * are handled by the methods of this class.
 */
public class TextureVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener, DynamicVideoController {

    //播放器的各种状态
    public static final int STATE_ERROR              = -1;         //播放错误
    public static final int STATE_IDLE               = 0;          //播放未开始 正常条件下的初始条件
    public static final int STATE_PREPARING          = 1;          //初始化缓冲---对底缓冲
    public static final int STATE_PREPARED           = 2;          //初始化缓冲---底缓冲已完成，可以开始播放
    public static final int STATE_PLAYING            = 3;          //播放中
    public static final int STATE_PAUSED             = 4;          //暂停播放
    public static final int STATE_BUFFERING_PLAYING  = 5;          //播放中后续缓冲
    public static final int STATE_BUFFERING_PAUSED   = 6;          //暂停后续缓冲
    public static final int STATE_COMPLETED          = 7;          //播放结束

    private static final String TAG = TextureVideoPlayer.class.getSimpleName();

    //播放器内核类型
    public static final int IJK_KKPLAYER             = 111;
    public static final int ANDROID_KKPLAYER         = 222;
    /**
     * Read only when createMediaPlayer builds a new player. ANDROID_KKPLAYER selects
     * KkAndroidMediaPlayer and any other value selects the ijk player, so changing it never
     * affects a player that already exists.
     */
    private int playerType = IJK_KKPLAYER;

    //非播放器的各种状态
    public static final int STATE_NORMAL             = 10;
    public static final int STATE_FULL_SCREEN        = 11;

    /**
     * Holds one of the STATE_ values. Start methods act only from IDLE, ERROR or COMPLETED. pause
     * acts from PREPARING, PREPARED, PLAYING or BUFFERING_PLAYING, and resume only from PAUSED or
     * BUFFERING_PAUSED.
     */
    protected int state = STATE_IDLE;
    /**
     * STATE_NORMAL or STATE_FULL_SCREEN. It is sent with every dispatchEvent and picks center crop
     * or fit center in updateVideoLayout.
     */
    protected int screenMode = STATE_NORMAL;
    /**
     * While false, each newly created player is muted. While true, onPrepared and the volume and
     * ringer broadcasts set the volume again through restoreVolume.
     */
    private boolean volumeOpen = false;

    /**
     * Taken from the extra value of info code 10001 and passed to the scaling calls in
     * updateVideoLayout.
     */
    private int rotation = 0; //旋转角度

    protected FrameLayout containerLayout; //视频外层容器布局，全屏及小屏均保持该布局
    protected DynamicVideoLayout controller; //视频播放控制器容器，控制局添加到该视图
    protected VideoScaleTextureView videoView;
    /**
     * Applied in onPrepared after start. It is cleared on completion, on error and in resetPlayer,
     * so a later start begins from the beginning.
     */
    private long seekPosition = 0; //开始播放时跳转到的进度
    private int bufferPercentage; //缓冲百分比
    /**
     * The first texture the video view delivers is kept here and handed to any later video view.
     * Whether it is null decides if rebuildPlayer can open the source at once; only resetPlayer
     * releases it.
     */
    private SurfaceTexture surfaceTexture;

    private String url;
    private Map<String, String> headers;
    private AudioManager audioManager;
    private BroadcastReceiver volumeReceiver;

    private Context context;
    /**
     * May be the instance owned by BackPlayControl. prepareMediaPlayer compares it with
     * getBackPlayer before releasing it.
     */
    private KkIMediaPlayer mediaPlayer;
    private FeedInfo userNews;

    /**
     * True after playDeferred or playFromDeferred. While set, prepareMediaPlayer neither releases
     * a finished player nor adopts the background player, rebuildPlayer keeps the current
     * instance, and releaseMediaPlayer leaves BackPlayControl alone. It is cleared only when
     * releaseMediaPlayer releases a non-null player.
     */
    private boolean suspended;

    /**
     * Stays 0 until the size callback reports a non-zero width and height. Both must be non-zero
     * before layout scaling or the scale callback runs.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private OnScaleListener scaleListener;

    /**
     * Called from onPrepared with the video size and its width/height ratio. For 1280x720 the
     * ratio is 1280/720 ≈ 1.78. Nothing is sent if the size is still unknown when preparation
     * ends.
     */
    public interface OnScaleListener{
        /**
         * 缩放回调
         * @param srcWidth
         * @param srcHeight
         * @param scaleNum
         */
        public void onScaleChanged(float srcWidth, float srcHeight, float scaleNum);
    }

    public TextureVideoPlayer(Context context) {
        this(context, null);
    }

    /**
     * The container is built here, at once, so setController and attachVideoView always have a
     * parent to add into.
     */
    public TextureVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initContainer();
    }

    public void setScaleListener(OnScaleListener listener){
        scaleListener = listener;
    }

    /**
     * The container fills this view. The video view is later inserted at index 0, below the
     * controller.
     */
    private void initContainer() {
        containerLayout = new FrameLayout(context);
        containerLayout.setBackgroundColor(Color.BLACK);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        this.addView(containerLayout, params);
        suspended = false;
    }

    /**
     * set url
     *
     * @param url     视频地址
     * @param headers header
     */
    public void setSource(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public void setUserNews(FeedInfo userNews) {
        this.userNews = userNews;
    }

    /**
     * get the current url
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * set controller
     */
    public void setController(DynamicVideoLayout controller) {
        // The argument must be non-null. It is detached from any earlier parent (cast to
        // FrameLayout), the previous controller is reset and removed, and the new one is linked
        // back to this player before being added full size.
        if(controller.getParent() !=null)
            ((FrameLayout)controller.getParent()).removeView(controller);
        if(this.controller != null)
            this.controller.reset();
        containerLayout.removeView(this.controller);
        this.controller = controller;
        this.controller.setDynamicVideoPlayer(this);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        containerLayout.addView(this.controller, params);
    }

    /**
     * Takes effect only the next time a player is created, after the current one is released or
     * dropped.
     */
    public void setPlayerType(int type) {
        playerType = type;
    }

    /**
     * get current state
     */
    public int getCurrentState() {
        return state;
    }

    /**
     * get current player state
     */
    public int getPlayerState() {
        // Returns the screen mode, STATE_NORMAL or STATE_FULL_SCREEN, not the playback state that
        // getCurrentState returns.
        return screenMode;
    }

    //关注状态变化
    public interface PlayerStatusListener {

        void onPreparing();
        void onCompleted(KkIMediaPlayer mp);
        void onPlaying();
        void onReset();
    }

    private PlayerStatusListener playerStatusListener = null;

    public void setVideoPlayerStatusListener(PlayerStatusListener listener) {
        this.playerStatusListener = listener;
    }

   /*****************************************************************************
    *                                 核心暂停播放方法
    ****************************************************************************/

    /**
     * 开始播放
     */
    @Override
    public void start() {
        // From any other state this does nothing, so repeated calls while preparing or playing
        // never build a second player.
        if (state == STATE_IDLE || state == STATE_ERROR || state == STATE_COMPLETED) {
            prepareMediaPlayer();
        }
    }

    /**
     * 开始播放，保留当前的播放器实例
     */
    public void playDeferred() {
        // suspended is set before preparing, so prepareMediaPlayer goes straight to rebuildPlayer.
        // That keeps any existing mediaPlayer and does not close background playback.
        if (state == STATE_IDLE || state == STATE_ERROR || state == STATE_COMPLETED) {
            suspended = true;
            prepareMediaPlayer();
        }
    }

    /**
     * 从指定位置播放
     */
    public void playFrom(long position) {
        if (state == STATE_IDLE || state == STATE_ERROR || state == STATE_COMPLETED) {
            // A position of 0 or less leaves any seekPosition stored earlier unchanged.
            if (position > 0) {
                seekPosition = position;
            }
            prepareMediaPlayer();
        }
    }

    /**
     * 从指定位置播放，保留当前的播放器实例
     */
    public void playFromDeferred(long position) {
        if (state == STATE_IDLE || state == STATE_ERROR || state == STATE_COMPLETED) {
            if (position > 0) {
                seekPosition = position;
            }
            // Same path as playDeferred, with the seek applied once preparation finishes.
            suspended = true;
            prepareMediaPlayer();
        }
    }
    /**
     * 准备播放器，对得到的播放器进行状态检查，避免播放器的重复创建
     */
    private void prepareMediaPlayer() {
        // A completed or failed player of this view that is not the background player is released
        // before another one is taken.
        if (!suspended && (state == STATE_COMPLETED || state == STATE_ERROR)
                && mediaPlayer != null && mediaPlayer != BackPlayControl.getBackPlayer()) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // A deferred start, or a feed item whose status check fails, always builds a player. Only
        // the normal path may take over background playback.
        if(suspended ||!CommonUtil.isStatusOk(userNews)) {
            rebuildPlayer();
        } else{
            //后台播放处理
            mediaPlayer = BackPlayControl.getBackPlayer();
            // Adopting skips preparation entirely: state moves straight to playing and the
            // progress timer starts. The completion listener is rebound so that the end of
            // playback updates this view rather than the player's earlier owner.
            if (mediaPlayer != null && BackPlayControl.isSameItem(userNews)) {
                //更新controller上面的状态
                onPlaybackStarted();
                if(controller != null && controller instanceof  DynamicVideoControlView){
                    ((DynamicVideoControlView)controller).startProgressTimer();
                }
                mediaPlayer.setOnCompletionListener(completionListener);//重置监听到当前
            } else
                rebuildPlayer();
        }

        ImLogger.info("xlg","init mMediaPlayer => "+mediaPlayer);
    }

    /**
     * 重新创建播放器
     */
    private void rebuildPlayer() {
        // On a normal start, background playback is closed and the reference dropped, so
        // createMediaPlayer makes a new instance.
        if (!suspended) {
            BackPlayControl.checkAndCloseBackPlay();
            mediaPlayer = null;
        }
        // Read before createMediaPlayer runs. Only a newly built player gets openSource; a player
        // kept by a deferred start is not given its source again.
        boolean fresh = mediaPlayer == null;
        createMediaPlayer();
        createVideoView();
        attachVideoView();
        // If the view has not produced a texture yet, openSource runs later from
        // onSurfaceTextureAvailable instead.
        if (fresh && surfaceTexture != null) {
            openSource();
        }
    }

    /**
     * 继续播放
     */
    @Override
    public void resume() {
        // The first branch sets PLAYING, so the second branch cannot also run in the same call.
        // Both branches use mediaPlayer and controller without null checks.
        if (state == STATE_PAUSED) {
            mediaPlayer.start();
            state = STATE_PLAYING;
            controller.dispatchEvent(screenMode, state);
            if(playerStatusListener != null)
                playerStatusListener.onPlaying();
            ImLogger.verbose(TAG,"STATE_PLAYING");
        }
        if (state == STATE_BUFFERING_PAUSED) {
            mediaPlayer.start();
            state = STATE_BUFFERING_PLAYING;
            controller.dispatchEvent(screenMode, state);
            if(playerStatusListener != null)
                playerStatusListener.onPlaying();
            ImLogger.verbose(TAG,"STATE_BUFFERING_PLAYING");
        }
    }

    /**
     * 暂停播放
     */
    @Override
    public void pause() {
        ImLogger.info("xlg","pause mMediaPlayer => "+mediaPlayer);
        // PREPARING, PREPARED and PLAYING become PAUSED. After that the second check no longer
        // matches, so only BUFFERING_PLAYING reaches BUFFERING_PAUSED. For example, a pause during
        // PREPARING leaves PAUSED, and onPrepared later pauses again right after start.
        if (state == STATE_PREPARING || state == STATE_PREPARED || state == STATE_PLAYING) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
            controller.dispatchEvent(screenMode, state);
            ImLogger.verbose(TAG,"STATE_PAUSED");
        }
        if (state == STATE_PREPARING || state == STATE_PREPARED || state == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            state = STATE_BUFFERING_PAUSED;
            controller.dispatchEvent(screenMode, state);
            ImLogger.verbose(TAG,"STATE_BUFFERING_PAUSED");
        }
    }

    /**
     * 指定跳转播放位置播放
     *
     * @param pos
     */
    @Override
    public void seekTo(long pos) {
        // Seeks at once, unlike playFrom, which stores the position until preparation ends.
        // Without a player it does nothing.
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    /**
     * 播放器是否处于未开始状态
     *
     * @return
     */
    @Override
    public boolean isPlaying() {
        // BUFFERING_PLAYING reports false here; isBufferingPlaying covers that state.
        return state == STATE_PLAYING;
    }

    @Override
    public boolean isCompleted() {
        return state == STATE_COMPLETED;
    }

    @Override
    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    @Override
    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    @Override
    public boolean isPrepared() {
        return state == STATE_PREPARED;
    }

    @Override
    public boolean isBufferingPlaying() {
        return state == STATE_BUFFERING_PLAYING;
    }

    @Override
    public boolean isBufferingPaused() {
        return state == STATE_BUFFERING_PAUSED;
    }

    @Override
    public boolean isError() {
        return state == STATE_ERROR;
    }

    @Override
    public long getDuration() {
        // Returns 0 when no player exists, e.g. after reset.
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * The last percentage the player reported. It is not cleared by reset.
     */
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    /**
     * 创建出MediaPlayer并添加监听回调
     */
    private void createMediaPlayer() {
        // Everything below runs only when a player is built. An adopted background player gets no
        // listeners here apart from the completion listener that prepareMediaPlayer sets.
        if (mediaPlayer == null) {
            switch (playerType) {
                case IJK_KKPLAYER:
                    mediaPlayer = new KkIjkMediaPlayer();
                    break;
                case ANDROID_KKPLAYER:
                    mediaPlayer = new KkAndroidMediaPlayer();
                    break;
                default:
                    mediaPlayer = new KkIjkMediaPlayer();
                    break;
            }
            //对不同的状态设置监听
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(getOnInfoListener());
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);

            // New players start silent unless setVolumeOpen(true) was called first.
            if( !volumeOpen ) {
                mute();
            }

            // The receiver object is made once. It is registered again on each player creation and
            // unregistered in releaseMediaPlayer.
            if(volumeReceiver == null){
                volumeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // Volume is set again only when sound is wanted. A ringer change counts
                        // only when the mode returns to normal, so a muted player stays muted.
                        if("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                            if( volumeOpen ) {
                                restoreVolume();
                            }
                        }else if("android.media.RINGER_MODE_CHANGED".equals(action)) {
                            if( getAudioManager().getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                                    && volumeOpen ) { //当前为正常模式
                                restoreVolume();
                            }
                        }
                    }
                };
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            filter.addAction("android.media.RINGER_MODE_CHANGED");

            context.registerReceiver(volumeReceiver, filter);
        }
    }

    /**
     * 创建VideoView并添加监听回调
     */
    protected void createVideoView() {
        // Built only once until resetPlayer or resetPlayerView drops it. The global layout
        // listener reruns updateVideoLayout on every layout pass, so scaling follows size changes.
        if (videoView == null) {
            videoView = new VideoScaleTextureView(context);
            videoView.setSurfaceTextureListener(this);
            videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateVideoLayout();
                }
            });
        }
    }

    /**
     * Builds a fresh video view for a player moved into another row. The new view takes the kept
     * texture over in onSurfaceTextureAvailable, so playback goes on without reopening the source.
     */
    public void resetPlayerView() {
        // Does nothing when no video view exists yet.
        if (videoView != null) {
            containerLayout.removeView(videoView);
            videoView = null;
            createVideoView();
            attachVideoView();
        }
    }

    /**
     * Tells the controller the current state again, so a paused player moved into a new row shows
     * its paused frame with the paused controls.
     */
    public void showPausedFrame() {
        if (controller != null) {
            controller.dispatchEvent(screenMode, state);
        }
    }

    /**
     * Removing first makes repeated calls safe against adding the view twice. Index 0 keeps the
     * video below the controller.
     */
    protected void attachVideoView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        containerLayout.removeView(videoView);
        containerLayout.addView(videoView, 0, params);
    }

    /********************************************************************************************
     *                                 几种播放器状态的监听
     ********************************************************************************************/

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        ImLogger.verbose(TAG,"onSurfaceTextureAvailable");
        // The first texture is kept and the source opened. A default controller is made if none
        // was set, so the dispatchEvent calls that follow have a target.
        if (surfaceTexture == null) {
            surfaceTexture = surface;
            if (controller == null) {
                controller = new DynamicVideoLayout(context);
            }
            openSource();
        } else {
            // Later views get the kept texture instead of their own, so the Surface given to the
            // player stays valid. A failure is only logged.
            try {
                videoView.setSurfaceTexture(surfaceTexture);
            }catch (Exception ex){
                ImLogger.error("TextureVideoPlayer","Exception e:"+ ex.toString());
            }
        }
    }

    /**
     * 打开数据源并异步准备播放
     */
    private void openSource() {
        // Needs both a player and a non-empty url. If an IOException is thrown, state becomes
        // STATE_ERROR and the controller is told.
        if (mediaPlayer != null && !TextUtils.isEmpty(url)) {
            try {
                mediaPlayer.setDataSource(context.getApplicationContext(), Uri.parse(url), headers);
                // The Surface wraps the kept texture, so views that later take it over draw the
                // same output.
                mediaPlayer.setSurface(new Surface(surfaceTexture));
                mediaPlayer.prepareAsync();

                state = STATE_PREPARING;
                controller.dispatchEvent(screenMode, state);
                if(playerStatusListener != null){
                    playerStatusListener.onPreparing();
                }
                ImLogger.verbose(TAG,"STATE_PREPARING");
            }catch (IOException e){
                e.printStackTrace();
                ImLogger.verbose(TAG,"\u6253\u5f00\u64ad\u653e\u5668\u53d1\u751f\u9519\u8bef---"+e);
                state = STATE_ERROR;
                controller.dispatchEvent(screenMode, state);
            }

        }
    }

    /**
     * 手动设置当前状态
     */
    @Override
    public void setStateCode(int stateCode) {
        // Overwrites the state without telling the controller or touching the player.
        state = stateCode;
    }

    //不静音
    public void setVolumeOpen(boolean volumeOpen) {
        // Only stores the flag. The volume changes at the next prepare, broadcast or player
        // creation, not now.
        this.volumeOpen = volumeOpen;
    }

    /**
     * Sets both channels to 0. Does nothing before a player exists.
     */
    public void mute(){
        if(mediaPlayer != null){
            mediaPlayer.setVolume(0.0f,0.0f);
        }
    }

    public void restoreVolume(){
        if(mediaPlayer != null){
            AudioManager audioManager = getAudioManager();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    /**
     * Looked up once from the context and cached.
     */
    private AudioManager getAudioManager(){
        if(audioManager == null)
            audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        ImLogger.verbose(TAG,"onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        ImLogger.verbose(TAG,"onSurfaceTextureDestroyed");
        // While a texture is kept, returning false keeps TextureView from releasing it, so another
        // view can take it over. After resetPlayer nulls it, returning true lets the view release
        // its texture.
        return surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /********************************************************************************************
     *                                       自定义回调处理
     ********************************************************************************************/

    private KkIMediaPlayer.OnPreparedListener preparedListener = new KkIMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(KkIMediaPlayer mediaPlayer) {
            // Runs once the asynchronous prepare finishes. Playback always starts first, then the
            // pending pause, seek and volume are applied.
            final KkIMediaPlayer player = mediaPlayer;
            //异步prepare完成后，开始播放视频
            player.start();

            // If pause was asked for during preparing, start is undone at once and the paused
            // state is kept. The seek is still applied; this returns before the volume restore.
            if (state == STATE_PAUSED || state == STATE_BUFFERING_PAUSED) {
                player.pause();
                if (seekPosition > 0) {
                    player.seekTo(seekPosition);
                }
                controller.dispatchEvent(screenMode, state);
                return;
            }

            // The seek follows start, so playback begins at the stored position.
            if (seekPosition > 0) {
                player.seekTo(seekPosition);
            }

            if(volumeOpen){
                restoreVolume();
            }

            // PREPARED is dispatched first. onPlaybackStarted then moves to PLAYING only if the
            // feed status check passes; otherwise the state stays PREPARED.
            state = STATE_PREPARED;
            //更新点播播放器状态
            controller.dispatchEvent(screenMode, state);
            onPlaybackStarted(); //这样更新的话，就不会存在准备的状态，直接开始播放了
            notifyScaleChanged();
        }

        // Needs a known video size. The ratio is width divided by height as floats, e.g. 720x1280
        // gives 0.5625.
        protected void notifyScaleChanged(){
            if (videoWidth != 0 && videoHeight != 0) {
                float scale = ((float)videoWidth / videoHeight);
                if (scaleListener != null) {
                    scaleListener.onScaleChanged(videoWidth,videoHeight,scale);
                }
            }
        }

    };


    private KkIMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new KkIMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(KkIMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // Zero sizes are ignored, so an earlier valid size stays in use.
            if(width != 0 && height != 0){
                videoWidth = width;
                videoHeight = height;
                updateVideoLayout();
            }
        }
    };

    private KkIMediaPlayer.OnCompletionListener completionListener = new KkIMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(KkIMediaPlayer mediaPlayer) {
            // COMPLETED lets start run again, and prepareMediaPlayer then releases this player
            // unless BackPlayControl owns it.
            state = STATE_COMPLETED;
            controller.dispatchEvent(screenMode, state);
            if(playerStatusListener != null){
                playerStatusListener.onCompleted(mediaPlayer);
            }
            seekPosition = 0;
            ImLogger.verbose(TAG,"onCompletion \u2014\u2014> STATE_COMPLETED");
        }
    };

    private KkIMediaPlayer.OnErrorListener errorListener = new KkIMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(KkIMediaPlayer kkIMediaPlayer, int what, int extra) {
            // Moves to ERROR so a new start is allowed. Returning true reports the error as
            // handled to the player.
            state = STATE_ERROR;
            seekPosition = 0;
            controller.dispatchEvent(screenMode, state);
            ImLogger.verbose(TAG,"onError \u2014\u2014> STATE_ERROR \u2014\u2014\u2014\u2014 what\uff1a"+what);
            return true;
        }
    };

    private KkIMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new KkIMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(KkIMediaPlayer mediaPlayer, int percent) {
            bufferPercentage = percent;
        }
    };

    private void onPlaybackStarted() {
        // When the status check fails nothing changes, including the state and the listener.
        if(CommonUtil.isStatusOk(userNews)){
            state = STATE_PLAYING;
            controller.dispatchEvent(screenMode, state);
            if(playerStatusListener != null){
                playerStatusListener.onPlaying();
            }
        }
    }


    /**
     * 按当前屏幕模式调整视频尺寸
     */
    private void updateVideoLayout() {
        // Returns early until both the video size and the video view exist. Full screen crops to
        // fill; normal mode fits the whole picture.
        if (videoWidth == 0 || videoHeight == 0 || videoView == null) {
            return;
        }
        //全屏时使用视频占比小的方向填充一边，另一边超出屏幕使视频全屏
        if (screenMode == STATE_FULL_SCREEN) {
            videoView.applyCenterCrop(videoWidth, videoHeight, rotation);
        } else {
            videoView.applyFitCenter(videoWidth, videoHeight, rotation);
        }
    }

    /**
     * The mode changes at once, but the rescale runs 100 ms later through one reused runnable. The
     * controller is not told of the new mode here.
     */
    public void setPlayerFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            screenMode = STATE_FULL_SCREEN;
        } else {
            screenMode = STATE_NORMAL;
        }
        if (fullScreenRunnable == null) {
            fullScreenRunnable = new Runnable() {
                @Override
                public void run() {
                    updateVideoLayout();
                }
            };
        }
        postDelayed(fullScreenRunnable, 100);
    }

    private Runnable fullScreenRunnable = null;

    /**
     * A new listener is made on each call, and subclasses may override it. Every code is reported
     * as handled by returning true.
     */
    protected KkIMediaPlayer.OnInfoListener getOnInfoListener() {
        return new KkIMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(KkIMediaPlayer mp, int what, int extra) {
                // Rendering start sets PLAYING whatever the prior state was.
                if (what == 3) {
                    // 视频开始渲染
                    state = STATE_PLAYING;
                    controller.dispatchEvent(screenMode, state);
                    if(playerStatusListener != null)
                        playerStatusListener.onPlaying();
                    ImLogger.verbose(TAG,"onInfo \u2014\u2014> MEDIA_INFO_VIDEO_RENDERING_START\uff1aSTATE_PLAYING");
                } else if (what == 701) {
                    // MediaPlayer暂时不播放，以缓冲更多的数据
                    if (state == STATE_PAUSED || state == STATE_BUFFERING_PAUSED) {
                        state = STATE_BUFFERING_PAUSED;
                        ImLogger.verbose(TAG,"onInfo \u2014\u2014> MEDIA_INFO_BUFFERING_START\uff1aSTATE_BUFFERING_PAUSED");
                    } else {
                        state = STATE_BUFFERING_PLAYING;
                        ImLogger.verbose(TAG,"onInfo \u2014\u2014> MEDIA_INFO_BUFFERING_START\uff1aSTATE_BUFFERING_PLAYING");
                    }
                    controller.dispatchEvent(screenMode, state);
                } else if (what == 702) {
                    // 填充缓冲区后，MediaPlayer恢复播放/暂停
                    if (state == STATE_BUFFERING_PLAYING) {
                        state = STATE_PLAYING;
                        controller.dispatchEvent(screenMode, state);
                        if(playerStatusListener != null)
                            playerStatusListener.onPlaying();
                        ImLogger.verbose(TAG,"onInfo \u2014\u2014> MEDIA_INFO_BUFFERING_END\uff1a STATE_PLAYING");
                    }
                    if (state == STATE_BUFFERING_PAUSED) {
                        state = STATE_PAUSED;
                        controller.dispatchEvent(screenMode, state);
                        ImLogger.verbose(TAG,"onInfo \u2014\u2014> MEDIA_INFO_BUFFERING_END\uff1a STATE_PAUSED");
                    }
                } else if (what == 10001) {
                    // The rotation is stored only while a video view exists, and is used at the
                    // next updateVideoLayout.
                    if (videoView != null) {
                        // 视频旋转了extra度
                        ImLogger.verbose(TAG,"onInfo \u2014\u2014> MEDIA_INFO_VIDEO_ROTATION_CHANGED\uff1a rotate = "+ rotation);
                        rotation = extra;
                    }
                }
                return true;
            }
        };
    }

    @Override
    public void reset() {
        // Full teardown: the player is released as well as the view.
        ImLogger.verbose(TAG,"release");
        resetPlayer(true);
    }

    /**
     * The player and feed item go to BackPlayControl first. resetPlayer(false) then clears the
     * view without releasing the player, so mediaPlayer and the volume receiver stay set.
     */
    public void stopPlayback(){
        BackPlayControl.startBackPlay(mediaPlayer, userNews);
        resetPlayer(false);
    }

    /**
     * The listener hears onReset before anything is torn down. The kept texture is released and
     * the view dropped, so the next start builds a new view and waits for a new texture. The state
     * ends at IDLE in both paths.
     */
    private void resetPlayer(boolean value){
        if(playerStatusListener != null)
            playerStatusListener.onReset();
        seekPosition = 0;
        if(value)
            releaseMediaPlayer();
        containerLayout.removeView(videoView);
        if(surfaceTexture != null){
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if(videoView != null){
            videoView = null;
        }
        if(controller != null)
            controller.reset();
        state = STATE_IDLE;
    }

    /**
     * 释放MediaPlayer及关闭音量广播监听
     */
    private void releaseMediaPlayer() {
        // On a normal, non-deferred player, background playback of the same item is closed too.
        // suspended is cleared only when a player was actually released.
        if(!suspended)
            BackPlayControl.closeIfSameItem(userNews);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            suspended = false;
        }

        if(volumeReceiver != null){
            context.unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only cancels a pending full-screen rescale. The player and receiver are left as they are
        // until reset or stopPlayback runs.
        super.onDetachedFromWindow();
        if(fullScreenRunnable != null){
            removeCallbacks(fullScreenRunnable);
            fullScreenRunnable = null;
        }
    }

}

/*
 * Video view built on FrameLayout that plays a URL with request headers, using one of two player
 * cores. play() creates the player and a ScaledTextureView and adds the view as the bottom child.
 * When its surface texture becomes available, prepareMediaPlayer binds the URL and surface and
 * prepares asynchronously, and onPrepared starts playback. Player callbacks move playState between
 * the STATE_ values and scale the texture for fullscreen crop or normal fit. release tears
 * everything down and returns to idle, which lets play() start over. setDataSource must be called
 * before play().
 */
package com.galmeto.meshow.room.screencapture;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.galmeto.kkcommon.util.DebugLog;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.KkAndroidMediaPlayer;
import tv.danmaku.ijk.media.player.KkIMediaPlayer;
import tv.danmaku.ijk.media.player.KkIjkMediaPlayer;

public class TextureVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener{

	private static final String TAG = "kdev";
	private static final String TAG_UPLOAD_VIDEO = "uploadVideo";

	/**
	 * Player core choices for createMediaPlayer; any other value falls through to the ijk player.
	 */
	private static final int PLAYER_TYPE_IJK_MEDIA_PLAYER = 111;
	private static final int PLAYER_TYPE_ANDROID_MEDIA_PLAYER = 222;

	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_BUFFERING_PLAYING = 5;
	private static final int STATE_BUFFERING_PAUSED = 6;
	private static final int STATE_COMPLETED = 7;

	/**
	 * Display mode chooses between crop and fit when the video size arrives.
	 */
	private static final int MODE_NORMAL = 10;
	private static final int MODE_FULLSCREEN = 11;

	private Context context;

	private String url;
	private Map<String, String> headers;
	private int playerType = PLAYER_TYPE_IJK_MEDIA_PLAYER;
	private KkIMediaPlayer mediaPlayer;

	private boolean autoReplay;
	private int playState = STATE_IDLE;
	/**
	 * Fullscreen by default, and release resets it to fullscreen.
	 */
	private int displayMode = MODE_FULLSCREEN;

	protected ScaledTextureView textureView;
	private SurfaceTexture surfaceTexture;
	private Surface surface;

	private int bufferPercent;
	/**
	 * Taken from the rotation-change info event and applied at the next video size change.
	 */
	private int rotation = 0;
	/**
	 * Position sought in onPrepared when above zero; completion, error and release reset it to 0.
	 */
	private long resumePosition = 0L;


    private TextureVideoPlayer.PlayerStatusListener statusListener = null;
	
	public TextureVideoPlayer(Context context) {
		this(context, null);
	}

	public TextureVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setBackgroundColor(Color.BLACK);
	}

	/**
	 * 设置视频地址
	 */
	public void setDataSource(String url, Map<String, String> headers){
		this.url = url;
		this.headers = headers;
	}

	/**
	 * 设置是否循环播放
	 */
	public void setAutoReplay(boolean agoPlay){
		this.autoReplay = agoPlay;
	}

	/**
	 * 获取视频播放地址
	 */
	public String getUrl(){
		return url;
	}

	/**
	 * 设置播放核心类型
	 */
	public void setPlayerType(int playerType){
		this.playerType = playerType;
	}

	/**
	 * 获取当前播放状态
	 */
	public int getCurrentState(){
		return playState;
	}


    /**
     * 设置播放监听
     */
    public void setVideoPlayerStatusListener(TextureVideoPlayer.PlayerStatusListener listener){
        statusListener = listener;
    }


	public void play(){
		// Only starts from idle, error or completed, and calls in any other state are ignored.
		// Preparing waits until the texture surface exists. An ended or failed player is released
		// first, so that a new one is prepared on a new texture; the display mode is kept.
		if (playState == STATE_IDLE || playState == STATE_ERROR || playState == STATE_COMPLETED) {
			if (playState != STATE_IDLE) {
				int mode = displayMode;
				release();
				displayMode = mode;
			}
			createMediaPlayer();
			createTextureView();
			addTextureView();
		}
	}


	/**
	 * Returns 0 when no player exists, before play or after release.
	 */
	public long getDuration() {
		if(mediaPlayer != null) {
			return mediaPlayer.getDuration();
		} else {
			return 0;
		}
	}

	public long getCurrentPosition() {
		if(mediaPlayer != null) {
			return mediaPlayer.getCurrentPosition();
		} else {
			return 0;
		}
	}

	public int getBufferPercentage() {
		return bufferPercent;
	}

	private void createMediaPlayer(){
		// A player is built only once and kept until release, so setPlayerType after play has no
		// effect until then.
		if (mediaPlayer == null) {
			switch (playerType) {
			case PLAYER_TYPE_ANDROID_MEDIA_PLAYER:
				mediaPlayer = new KkAndroidMediaPlayer();
				break;
			case PLAYER_TYPE_IJK_MEDIA_PLAYER:
			default:
				mediaPlayer = new KkIjkMediaPlayer();
				break;
			}
			// Starts on the music stream; startPlayback later switches the player to the system
			// stream.
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnErrorListener(errorListener);
			mediaPlayer.setOnInfoListener(infoListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
		}
	}

	/**
	 * 创建自己的TextureView,并设置SurfaceTexture回调
	 */
	private void createTextureView(){
		// The view is reused until release nulls it; the listener is this player, so surface
		// events drive preparation.
		if(textureView == null){
			textureView = new ScaledTextureView(context);
			textureView.setSurfaceTextureListener(this);
		}
	}
	
	/**
	 * 添加到播放器容器中
	 */
	private void addTextureView(){
		// Removing first avoids adding a view that already has a parent. Index 0 keeps it beneath
		// any other children.
		removeView(textureView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(textureView, 0, params);
	}
	

	/****************** start Listener *******************/
	/**
	 * 监听播放器准备完毕；播放器初始化工作做完之后，可以开始播放
	 */
	private KkIMediaPlayer.OnPreparedListener preparedListener = new KkIMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(KkIMediaPlayer iMediaPlayer) {
			DebugLog.info(TAG_UPLOAD_VIDEO, "onPrepared start=");
			// Starts before the optional seek, and startPlayback then calls start again after
			// setting the stream and volume.
			iMediaPlayer.start();
			if (resumePosition > 0) {
				iMediaPlayer.seekTo(resumePosition);
			}
			startPlayback();
			// Set after starting; the rendering-start info event later moves it to STATE_PLAYING.
			playState = STATE_PREPARED;
			DebugLog.verbose(TAG_UPLOAD_VIDEO, "onPrepared ——> STATE_PREPARED");
		}
	};

	/**
	 * 播放器的大小改变事件监听
	 */
	private KkIMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new KkIMediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(KkIMediaPlayer iMediaPlayer, int width, int height, int surfaceWidth, int surfaceHeight) {
			DebugLog.verbose(TAG_UPLOAD_VIDEO, "onVideoSizeChanged ——> width=" + width + " height=" + height);
			// Sizes with a zero dimension are ignored, and so is any size that arrives after the
			// texture view has been released.
			if (width != 0 && height != 0 && textureView != null) {
				if(displayMode == MODE_FULLSCREEN){//铺满全屏
					textureView.setCropTransform(width, height, rotation);
				}else{//包含全屏
					textureView.setFitTransform(width, height, rotation);
				}
			}
			DebugLog.verbose(TAG_UPLOAD_VIDEO, "onVideoSizeChanged ——> end ");
		}
	};

	/**
	 * 播放完成后回调
	 */
	private KkIMediaPlayer.OnCompletionListener completionListener = new KkIMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(KkIMediaPlayer iMediaPlayer) {
			// The listener sees STATE_COMPLETED. With autoReplay, the state then becomes
			// STATE_PLAYING and playback restarts from 0.
			playState = STATE_COMPLETED;
            if (statusListener != null){
                statusListener.onCompleted(iMediaPlayer);
            }
			resumePosition = 0L;
			if (autoReplay){//循环播放
				playState = STATE_PLAYING;
				iMediaPlayer.seekTo(0L);
				iMediaPlayer.start();
			}
			DebugLog.verbose(TAG, "onCompletion ——> STATE_COMPLETED");
		}
	};

	/**
	 * 播放错误监听
	 */
	private KkIMediaPlayer.OnErrorListener errorListener = new KkIMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(KkIMediaPlayer iMediaPlayer, int what, int extra) {
			playState = STATE_ERROR;
			resumePosition = 0L;
			DebugLog.verbose(TAG, "onError ——> STATE_ERROR ———— what：" + what);
			return true;
		}
	};

	/**
	 * 播放信息监听
	 */
	private KkIMediaPlayer.OnInfoListener infoListener = new KkIMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(KkIMediaPlayer iMediaPlayer, int what, int extra) {
			if (what == 3) {//播放器开始渲染
				playState = STATE_PLAYING;
                if (statusListener != null){
                    statusListener.onPlaying();
                }
				DebugLog.verbose(TAG, "onInfo ——> MEDIA_INFO_VIDEO_RENDERING_START：STATE_PLAYING");
			} else if (what == 701) {//MediaPlayer暂时不播放，以缓冲更多的数据
				// A buffering start while paused keeps the paused form, so the buffering end
				// returns to paused rather than playing.
				if (playState == STATE_PAUSED || playState == STATE_BUFFERING_PAUSED) {
					playState = STATE_BUFFERING_PAUSED;
					DebugLog.verbose(TAG, "onInfo ——> MEDIA_INFO_BUFFERING_START：STATE_BUFFERING_PAUSED");
				} else {
					playState = STATE_BUFFERING_PLAYING;
					DebugLog.verbose(TAG, "onInfo ——> MEDIA_INFO_BUFFERING_START：STATE_BUFFERING_PLAYING");
				}
			} else if (what == 702) {//填充缓冲区后，MediaPlayer恢复播放/暂停
				// The two checks run in sequence, but a state changed by the first one no longer
				// matches the second.
				if (playState == STATE_BUFFERING_PLAYING) {
					playState = STATE_PLAYING;
					DebugLog.verbose(TAG, "onInfo ——> MEDIA_INFO_BUFFERING_END： STATE_PLAYING");
				}
				if (playState == STATE_BUFFERING_PAUSED) {
					playState = STATE_PAUSED;
					DebugLog.verbose(TAG, "onInfo ——> MEDIA_INFO_BUFFERING_END： STATE_PAUSED");
				}
			} else if (what == 10001) {//视频旋转角度改变
				if (textureView != null) {
					// The log runs before the assignment, so it prints the previous angle.
					DebugLog.verbose(TAG, "onInfo ——> MEDIA_INFO_VIDEO_ROTATION_CHANGED： rotate = " + rotation);
					rotation = extra;
				}

			}
			return true;
		}
	};

	/**
	 * 网络视频流加载缓冲百分比监听
	 */
	private KkIMediaPlayer.OnBufferingUpdateListener bufferingListener = new KkIMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(KkIMediaPlayer iMediaPlayer, int percent) {
			// Stored only for getBufferPercentage.
			bufferPercent = percent;
		}
	};
	

	/**************** start TextureView Listener *************************/
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		DebugLog.info(TAG_UPLOAD_VIDEO, "onSurfaceTextureAvailable start");
		// The first availability triggers preparation. Later ones, such as after the view is
		// reattached, put the kept SurfaceTexture back so the video continues on the same texture.
		if (surfaceTexture == null) {// 刚进来时surface引用为空   需要准备mediaPlayer
			surfaceTexture = surface;
			prepareMediaPlayer();
		} else {//不为空   复用之前的SurfaceTexture
			textureView.setSurfaceTexture(surfaceTexture);
		}
		DebugLog.info(TAG_UPLOAD_VIDEO, "onSurfaceTextureAvailable end");
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returns false while a texture is held, so the TextureView does not release it and it can
		// be reattached. It returns true only after release has cleared it.
		return surfaceTexture == null;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}


	/******************** 播放准备工作 *********************/
	private void prepareMediaPlayer() {
		// Does nothing without a player. url must already be set, since it is parsed here.
		if(mediaPlayer != null) {
			try {
				mediaPlayer.setDataSource(context.getApplicationContext(), Uri.parse(url), headers);

				// The Surface wraps the kept texture and is released in release.
				surface = new Surface(surfaceTexture);
				mediaPlayer.setSurface(surface);
				mediaPlayer.prepareAsync();

				playState = STATE_PREPARING;
				DebugLog.verbose(TAG, "STATE_PREPARING");
			} catch(IOException e) {
				e.printStackTrace();
				DebugLog.verbose(TAG, "打开播放器发生错误---" + e);
				playState = STATE_ERROR;
			}
		}
	}
	
	private void startPlayback() {
		if(mediaPlayer != null) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
			mediaPlayer.setVolume(am.getStreamVolume(AudioManager.STREAM_SYSTEM), am.getStreamVolume(AudioManager.STREAM_SYSTEM));

			mediaPlayer.start();
		}
	}


	/**
	 * 设置播放模式，全屏 or 窗口
	 * @param isFullScreen true     全屏播放器视频
	 *                     false    窗口播放器视频
	 */
	protected void setPlayerFullScreen(boolean isFullScreen){
		// Read only when the video size arrives. play() keeps it across a restart, but release
		// resets it to fullscreen.
		if (isFullScreen){
			displayMode = MODE_FULLSCREEN;
		}else{
			displayMode = MODE_NORMAL;
		}
	}

    /**
     * onCompleted fires at each completion before any auto replay, onPlaying fires when rendering
     * starts, and onReleased fires at the start of release.
     */
    public interface PlayerStatusListener{
        void onCompleted(KkIMediaPlayer mp);
        void onPlaying();
        void onReleased();
    }

	public void release(){
		DebugLog.verbose(TAG,  "release");
		// The listener is told before anything is torn down, while the player still exists.
		if (statusListener != null){
			statusListener.onReleased();
		}
		resumePosition = 0L;

		// Releases the player, detaches the view, then frees the texture and surface. The fields
		// are nulled so the next play() builds new ones.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (textureView != null) {
			removeView(textureView);
			textureView = null;
		}

		if (surfaceTexture != null) {
			surfaceTexture.release();
			surfaceTexture = null;
		}

		if (surface != null) {
			surface.release();
			surface = null;
		}

		// Returning to idle lets play() start from scratch without another release.
		playState = STATE_IDLE;
		displayMode = MODE_FULLSCREEN;
	}

}

/*
 * Full-screen player for a single video whose URL, poster image, duration and type arrive as
 * intent extras. A MediaPlayerController drives playback and reports back through playerListener,
 * while this activity keeps the controls in step. A Handler is shared by the touch, seek and play
 * paths. Message 2 hides the bottom control bar three seconds after it is shown, and
 * progressRunnable re-posts itself to refresh the seek bar and remaining time. The position saved
 * in onPause is restored in onPrepared, after playback restarts.
 */
package com.galmeto.meshow.dynamic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.room.audio.AudioFocusManager;
import com.galmeto.meshow.util.MediaPlayerController;
import com.galmeto.meshow.util.PlayerEvents.PlayState;
import com.galmeto.meshow.util.PlayerEvents.PlayerListener;
import com.galmeto.meshow.util.widget.AnimLoadingBar;

import java.util.Formatter;
import java.util.Locale;

public class NewsVideoPlayerActivity extends BaseActivity {

	ImageView smallPlayButton;
	/**
	 * Initial value is replaced in onCreate by the "mediaDur" extra, which defaults to 0, so the
	 * time text first shows that extra.
	 */
	int mediaDuration = 1000000;
	String mediaUrl = "";
	String imgUrl = "";
	int mediaType;

	MediaPlayerController mediaPlayer;

	SurfaceView videoSurface;
	RelativeLayout videoBaseLayout;
	StringBuilder formatBuilder;
	Formatter formatter;

	private View bottomView;
	private View bigPlayButton;
	private View refreshView;
	private TextView refreshText;
	private SeekBar progressBar;
	private TextView timeText;
	private AnimLoadingBar loadingBar;
	private ImageView posterView;

	private int savedPosition = 0;

	/**
	 * Set by the close button so error and completion callbacks that arrive after closing leave
	 * the views alone.
	 */
	boolean closed = false;

	/**
	 * A tap taken more than 300 ms after the last counted tap toggles the bottom bar, and
	 * scheduling the auto-hide only when showing it. A faster second tap toggles playback instead.
	 */
	protected View.OnTouchListener rootTouchListener = new View.OnTouchListener() {
		private long lastTapTime;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					handler.removeMessages(2);
					long curTime = System.currentTimeMillis();
					if (curTime - lastTapTime > 300) {
						lastTapTime = curTime;
						if (bottomView.getVisibility() == View.GONE) {
							bottomView.setVisibility(View.VISIBLE);
							handler.sendEmptyMessageDelayed(2, SHOW_CONTROL_DELAY_TIME);
						} else {
							bottomView.setVisibility(View.GONE);
						}
					} else {
						// second tap within 300 ms toggles playback
						lastTapTime = 0;
						onVideoPlayClick(null);
					}
					break;
			}
			return ret;
		}
	};

	private PlayerListener playerListener = new PlayerListener() {

		@Override
		public boolean onError(String errorMessage) {
			if (!NewsVideoPlayerActivity.this.closed) {
				smallPlayButton.setImageDrawable(getResources()
						.getDrawable(R.drawable.kk_small_play_btn_selector));
				refreshText.setText(R.string.kk_video_error_replay);
				refreshView.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.INVISIBLE);
				loadingBar.hideLoading();
			}
			return false;
		}

		@Override
		public boolean onBufferingEnd() {
			loadingBar.setVisibility(View.INVISIBLE);
			loadingBar.hideLoading();
			return false;
		}

		@Override
		public boolean onBufferingStart() {
			loadingBar.setVisibility(View.VISIBLE);
			loadingBar.showLoading();
			return false;
		}

		@Override
		public void onPrepared() {
			// The poster is hidden here only for media type 3; for other types it stays as set in
			// initViews.
			if (mediaType == 3) {
				posterView.setVisibility(View.GONE);
			}
			loadingBar.setVisibility(View.INVISIBLE);
			loadingBar.hideLoading();
			// onVideoPlayClick toggles, starting playback when the controller is not in the
			// Playing state.
			onVideoPlayClick(null);
			// Restores the position captured in onPause, then clears it so a later prepare starts
			// from the beginning.
			if (savedPosition != 0) {
				mediaPlayer.seekTo(savedPosition);
				savedPosition = 0;
			}
		}

		@Override
		public void onVideoSizeChanged(int videoWidth, int videoHeight) {
			NewsVideoPlayerActivity.this.setVideoSize(videoWidth, videoHeight);
		}

		@Override
		public void onCompletion() {
			// Completion is ignored while the loading bar is visible.
			if (loadingBar.getVisibility() != View.VISIBLE) {
				handler.removeCallbacks(progressRunnable);
				if (!NewsVideoPlayerActivity.this.closed) {
					smallPlayButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.kk_small_play_btn_selector));
					refreshView.setVisibility(View.VISIBLE);
					progressBar.setProgress(0);
					timeText.setText(formatTime(mediaPlayer.getDuration()));
					// Rewinds and stops progress polling, and cancels the hide message so the bar
					// stays visible with the replay view and the full duration.
					mediaPlayer.seekTo(0);
					handler.removeMessages(2);
					bottomView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private int progressIntervalMs = 50;

	private static final int SHOW_CONTROL_DELAY_TIME = 3000;

	/**
	 * Message 2 is the only message handled; it hides the control bar. Every path that shows the
	 * bar removes any pending 2 before deciding whether to send a new one.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				bottomView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Polls every progressIntervalMs (50 ms) and shows the remaining time, duration minus
	 * position. It stops re-posting once onDestroy nulls mediaPlayer, and is also removed in
	 * onPause and onCompletion.
	 */
	Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			if (mediaPlayer != null) {
				progressBar.setMax(mediaPlayer.getDuration());
				int curPos = mediaPlayer.getCurrentPosition();
				progressBar.setProgress(curPos);
				int left = mediaPlayer.getDuration() - curPos;
				timeText.setText(formatTime(left));
				handler.postDelayed(this, progressIntervalMs);
			}
		}
	};

	SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only drags by the user seek; the progress set by progressRunnable also fires this
			// callback with fromUser false.
			if (fromUser) {
				handler.removeMessages(2);
				mediaPlayer.seekTo(progress);
				handler.sendEmptyMessageDelayed(2, SHOW_CONTROL_DELAY_TIME);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			mediaDuration = getIntent().getIntExtra("mediaDur", 0);
			mediaUrl = getIntent().getStringExtra("mediaUrl");
			imgUrl = getIntent().getStringExtra("imgUrl");
			mediaType = getIntent().getIntExtra("mediaType", -1);
		}

		setContentView(R.layout.kk_news_video_player);
		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());
		initViews();

		// Paired with notifyVideoLiveResumed in onDestroy.
		AudioFocusManager.getInstance().notifyVideoLivePaused();
	}

	private void initViews() {
		findViewById(R.id.root_view).setOnTouchListener(rootTouchListener);
		bottomView = findViewById(R.id.bottom_view);
		videoSurface = (SurfaceView) findViewById(R.id.video_area);
		ImageView closeButton = (ImageView) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closed = true;
				mediaPlayer.stop();
				mediaPlayer.release();
				finish();
			}
		});

		smallPlayButton = (ImageView) findViewById(R.id.small_videoplay);
		smallPlayButton.setImageDrawable(getResources().getDrawable(
				R.drawable.kk_video_stop_btn_selector));

		bigPlayButton = findViewById(R.id.big_videoplay);
		refreshView = findViewById(R.id.refresh_view);
		refreshView.setVisibility(View.GONE);
		refreshText = (TextView) findViewById(R.id.refresh_text);
		progressBar = (SeekBar) findViewById(R.id.video_progress);
		progressBar.setOnSeekBarChangeListener(seekListener);
		timeText = (TextView) findViewById(R.id.video_player_time);
		timeText.setText(formatTime(mediaDuration));

		videoBaseLayout = (RelativeLayout) findViewById(R.id.video_base);
		mediaPlayer = new MediaPlayerController();
		// The controller is the surface holder's callback, so it receives the surface's create,
		// change and destroy events.
		videoSurface.getHolder().addCallback(mediaPlayer);
		mediaPlayer.setPlayerListener(playerListener);
		mediaPlayer.setVideoPath(mediaUrl);

		loadingBar = new AnimLoadingBar(this, AnimLoadingBar.defaultViewType);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingBar.setLayoutParams(params);
		// Starts visible while the video prepares; onPrepared and onBufferingEnd hide it.
		loadingBar.setVisibility(View.VISIBLE);
		videoBaseLayout.addView(loadingBar);

		posterView = (ImageView) findViewById(R.id.poster);
		if (!TextUtils.isEmpty(imgUrl)) {
			posterView.setVisibility(View.VISIBLE);
			Glide.with(this).load(imgUrl).asBitmap().into(posterView);
		} else {
			posterView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved before stop and release so onPrepared can seek back to it.
		savedPosition = mediaPlayer.getCurrentPosition();
		// A GONE SurfaceView gives up its surface, and onResume makes it visible again so a new
		// surface is created.
		videoSurface.setVisibility(View.GONE);
		mediaPlayer.stop();
		mediaPlayer.release();
		if (handler != null) {
			handler.removeCallbacks(progressRunnable);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		videoSurface.setVisibility(View.VISIBLE);
		AudioFocusManager.getInstance().requestFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AudioFocusManager.getInstance().notifyVideoLiveResumed();

		if (handler != null) {
			handler.removeCallbacks(progressRunnable);
		}
		// Nulling the field also stops any progressRunnable still queued from re-posting.
		mediaPlayer.destroy();
		mediaPlayer = null;
	}

	public void onVideoPlayClick(View sender) {
		// Any pending hide is cancelled first. When pausing, the bar stays up with no timer; when
		// playing, a fresh three-second timer is set.
		handler.removeMessages(2);
		if (mediaPlayer.getPlayState() == PlayState.Playing) {
			smallPlayButton.setImageDrawable(getResources().getDrawable(
					R.drawable.kk_small_play_btn_selector));
			mediaPlayer.pause();
			bigPlayButton.setVisibility(View.VISIBLE);
			if (bottomView.getVisibility() == View.GONE) {
				bottomView.setVisibility(View.VISIBLE);
			}
		} else {
			smallPlayButton.setImageDrawable(getResources().getDrawable(
					R.drawable.kk_video_stop_btn_selector));
			mediaPlayer.play(mediaUrl);
			handler.postDelayed(progressRunnable, progressIntervalMs);
			bigPlayButton.setVisibility(View.GONE);
			refreshView.setVisibility(View.GONE);
			refreshText.setText(R.string.kk_video_replay);
			handler.sendEmptyMessageDelayed(2, SHOW_CONTROL_DELAY_TIME);
		}
	}

	/**
	 * Scales the video by whichever dimension ratio to the screen is larger, so it fits inside the
	 * display with its aspect kept. For a 1000x2000 screen and a 500x250 video, wRate is 0.5 and
	 * hRate is 0.125. The else branch then gives w=ceil(500/0.5)=1000 and h=ceil(250/0.5)=500,
	 * centered.
	 */
	private void setVideoSize(int videoWidth, int videoHeight) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float wRate = (float) videoWidth / (float) dm.widthPixels;
		float hRate = (float) videoHeight / (float) dm.heightPixels;
		int h, w;
		if (hRate > wRate) {
			h = (int) Math.ceil(videoHeight / hRate);
			w = (int) Math.ceil(videoWidth / hRate);
		} else {
			h = (int) Math.ceil(videoHeight / wRate);
			w = (int) Math.ceil(videoWidth / wRate);
		}
		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(w, h);
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoSurface.setLayoutParams(videoParams);
	}

	/**
	 * Integer division drops the milliseconds. For 3725000 ms the result is totalSeconds 3725,
	 * hours 1, minutes 2 and seconds 5, giving "-1:02:05". For 65000 ms there are no hours, giving
	 * "-01:05".
	 */
	private String formatTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		// The formatter appends into the shared formatBuilder, so it must be cleared or each
		// result would contain all earlier ones.
		formatBuilder.setLength(0);
		return hours > 0 ? formatter.format("-%d:%02d:%02d", hours, minutes, seconds).toString()
				: formatter.format("-%02d:%02d", minutes, seconds).toString();
	}
}

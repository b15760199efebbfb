/*
 * Singleton that drives one IjkVideoView: it gathers a stream URL from preview requests, the room
 * cache or socket results, and hands it to setVideoSource, which plays it on the main handler.
 * preparePlayer must supply the view first; it also subscribes this object to TaskManager as
 * "VideoLive", and through that subscription socket data, call states and pause or resume statuses
 * reach onResult. Preview and socket results compete for videoUrl under previewLock. The flags
 * waiting and socketUrlApplied, and any videoUrl already set, decide which result wins.
 */
package com.galmeto.kkcommon.ijkplayer;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.ijkplayer.services.MediaPlayerService;
import com.galmeto.kkcommon.ijkplayer.widget.media.IjkVideoView;
import com.galmeto.kkcommon.k.LayoutType;
import com.galmeto.kkcommon.room.parser.LiveRoomInfo;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.SocketUrlRequest;
import com.galmeto.kkcommon.net.manager.callback.UserSeqRequest;
import com.galmeto.kkcommon.net.manager.callback.VideoListRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.parser.LiveStreamParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.RoomSocketParser;
import com.galmeto.kkcommon.room.RoomInfoCache;
import com.galmeto.kkcommon.struct.VideoInfoBean;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.util.UrlRewriter;

import java.util.Map;

import tv.danmaku.ijk.media.player.KkIMediaPlayer;
import tv.danmaku.ijk.media.player.KkIjkMediaPlayer;

public class PlayerManager implements ResultCallback<BaseParser> {

	private static final String TAG = PlayerManager.class.getSimpleName();
	static volatile PlayerManager instance;
	Context context;

	LayoutType layoutType;

	PlayerListener listener;
	private IjkVideoView playerView;
	String videoUrl;
	protected String previewUrl;
	private String[] hosts;
	private int hostIndex = 0;
	private boolean autoPlay = true;
	Object previewLock = new Object();
	/**
	 * Created without a looper argument, so it posts to the looper of the thread that first calls
	 * getInstance; every playback change runs there.
	 */
	private Handler mainHandler = new Handler();
	/**
	 * When true, applyPreviewUrl and applySocketResult ignore results, and tasks that
	 * setVideoSource has already posted do nothing when they run.
	 */
	private boolean waiting = false;
	private int roomType;
	private int viewMode;
	/**
	 * Set by preparePlayer. A value of 0 (after reset) makes applySocketResult ignore socket URLs,
	 * and the test roomCode == 2 is passed as a flag to UrlRewriter.
	 */
	private int roomCode = 2;
	public long roomId = 0;
	boolean hungUp;
	/**
	 * Non-null means this object is subscribed to TaskManager; reset unregisters the subscription
	 * and clears the field.
	 */
	String gameSubscription;
	private boolean socketFlag;
	private String cachedUrl;
	private boolean interrupted;
	/**
	 * Set when a socket response passes shouldDrop; after that, preview URLs are ignored until
	 * onRoomResume clears it.
	 */
	private boolean socketUrlApplied;
	private boolean usePreviewCache = false;
	String savedUrl = null;
	Object sourceLock = new Object();

	long actorId = 0;
	/**
	 * Run once and then cleared when a preview callback returns or requestPreview hits the cache;
	 * releaseAsync and reset drop it without running it.
	 */
	DelayedTask pendingTask = null;

	public boolean isInterrupted() {
		return interrupted;
	}

	private PlayerManager() {

	}

	public static PlayerManager getInstance() {
		if (instance == null) {
			synchronized (PlayerManager.class) {
				if (instance == null) {
					instance = new PlayerManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Must run before playback: it loads the native player libraries once and starts native
	 * profiling, which reset ends.
	 */
	public void init(Context c) {
		context = c;
		KkIjkMediaPlayer.loadLibrariesOnce(null);
		KkIjkMediaPlayer.native_profileBegin("libijkplayer.so");
	}

	public void restartPlayback(long id, int rty) {
		waiting = false;
		preparePlayer(playerView, viewMode, roomType, id, rty);
	}

	/**
	 * With fromPreview, the first entry of a video-list request is played and kept in cachedUrl
	 * for requestPreview to reuse. Otherwise a UserSeqRequest result goes through applyPreviewUrl.
	 * Either way, pendingTask runs after the result is handled.
	 */
	public void switchRoom(long id, int rty, boolean fromPreview) {
		usePreviewCache = fromPreview;
		waiting = false;

		if (listener != null) {
			listener.onPreviewStart();
		}

		if (usePreviewCache) {
			ResultCallback callback = new ResultCallback<GenericParser<VideoInfoBean>>() {
				@Override
				public void onResult(GenericParser<VideoInfoBean> aq) throws Exception {
					// A nonzero code or an empty list leaves both the source and pendingTask
					// untouched.
					if (aq.getCode() == 0 && aq.getData().getVideoInfoList().size() > 0) {
						cachedUrl = aq.getData().getVideoInfoList().get(0).getVideoUrl();
						setVideoSource(cachedUrl);
						if (pendingTask != null) {
							pendingTask.run();
							pendingTask = null;
						}
					}
				}
			};
			VideoListRequest task = new VideoListRequest(id, 0, 1, callback);
			TaskRegistry.getInstance().submit(task);

		} else {

			DebugLog.debug("hsw", "room time node request preview " + System.currentTimeMillis() % 100000);
			final long roomId = id;
			final ResultCallback callback = new ResultCallback<LiveStreamParser>() {
				@Override
				public void onResult(LiveStreamParser ac) {
					applyPreviewUrl(ac, roomId);
					if (pendingTask != null) {
						pendingTask.run();
						pendingTask = null;
					}
				}
			};

			final UserSeqRequest task = new UserSeqRequest(id, roomType, callback);
			TaskRegistry.getInstance().submitToTag(task, "BaseKKRoom");
		}


		preparePlayer(playerView, viewMode, roomType, id, rty);

	}

	/**
	 * Stores the view mode, room type and room code but not roomId, so onRoomSwitch fires whenever
	 * id differs from roomId. Room code 17 with an existing view first calls reset, which nulls
	 * the listener and the view. In that case no onRoomSwitch is sent, and a view exists again
	 * only if player is non-null.
	 */
	public void preparePlayer(IjkVideoView player, int v2, int rt, long id, int rty) {
		roomType = rt;
		viewMode = v2;
		waiting = false;
		roomCode = rty;
		actorId = 0;

		if (roomCode == 17 && playerView != null) {
			reset();
		}

		if (roomId != id && listener != null) {
			listener.onRoomSwitch();
		}

		if (player != null) {
			playerView = player;
			playerView.initVideoView();
		}

		ensureGameSubscription();
	}

	private void ensureGameSubscription() {
		if (gameSubscription == null) {
			gameSubscription = TaskManager.getInstance().registerWithAlias(this, "VideoLive");
		}
	}

	public boolean isHungUp() {
		return hungUp;
	}

	/**
	 * Acts only while playing: it suspends the view and drops cachedUrl, so a later requestPreview
	 * falls back to the room cache.
	 */
	public synchronized void hangUp(long id) {

		DebugLog.debug("hsw", "=====> hangup roomid=" + id);
		if (isPlaying()) {
			hungUp = true;
			usePreviewCache = false;
			cachedUrl = null;
			stopPlayer();
		}
	}

	public synchronized void resumeFromHangup() {

		DebugLog.debug("hsw", "=====> resume hangup roomid=" + roomId);
		if (hungUp) {
			hungUp = false;
		}
	}

	public boolean isPlaying() {
		return (playerView == null) ? false : playerView.isPlaying();
	}

	/**
	 * Room type 10 takes "level10" and any other type takes "level7"; a missing or empty entry
	 * keeps videoUrl. For example, room type 10 with only a "level7" entry leaves the media
	 * address in place.
	 */
	private void applyLevelUrls(Map<String, String> addresses) {
		if (addresses != null && addresses.size() > 0) {
			switch (roomType) {
				case 10:
					if (!TextUtils.isEmpty(addresses.get("level10"))) {
						videoUrl = addresses.get("level10");
					}
					break;
				default:
					if (!TextUtils.isEmpty(addresses.get("level7"))) {
						videoUrl = addresses.get("level7");
					}
			}
		}
	}

	/**
	 * Results that are not ParseResult are ignored. Status -65514 carries a call state in
	 * intParam: idle resumes, ringing pauses and off-hook changes nothing. -65503 pauses and also
	 * sets interrupted, which nothing in this class clears.
	 */
	@Override
	public void onResult(BaseParser r) {
		if (r == null || !(r instanceof ParseResult)) {
			return;
		}

		ParseResult t = (ParseResult) r;
		switch (t.getStatus()) {
			case -65535:
				applySocketResult(t);
				break;
			case -65514:
				switch (((ParseResult) r).getIntParam()) {
					case TelephonyManager.CALL_STATE_IDLE:
						DebugLog.debug("hsw", "CALL_STATE_IDLE");
						resumePlay();
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						DebugLog.debug("hsw", "CALL_STATE_RINGING");
						pausePlay();
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						DebugLog.debug("hsw", "CALL_STATE_OFFHOOK");
						break;
				}
				break;
			case -65513:
				pausePlay();
				break;
			case -65512:
				resumePlay();
				break;
			case -65503:
				pausePlay();
				interrupted = true;
				break;
		}
	}

	/**
	 * Without a view, the player held by MediaPlayerService is used instead; with neither, nothing
	 * happens.
	 */
	public void resumePlay() {
		if (playerView != null) {
			playerView.start();
		} else {
			KkIMediaPlayer plr = MediaPlayerService.getMediaPlayer();
			if (plr != null) {
				plr.start();
			}
		}
	}

	public void pausePlay() {
		if (playerView != null) {
			playerView.pause();
		} else {
			KkIMediaPlayer plr = MediaPlayerService.getMediaPlayer();
			if (plr != null) {
				plr.pause();
			}
		}
	}

	public void setLayout(LayoutType lt) {
		layoutType = lt;
		if (playerView != null) {
			playerView.setLayout(layoutType, true);
		}
	}

	public void setLayoutSilent(LayoutType lt) {
		layoutType = lt;
		if (playerView != null) {
			playerView.setLayout(layoutType, false);
		}
	}

	public void setStateListener(IjkVideoView.PlaybackListener sl) {
		if (playerView != null) {
			playerView.setListener(sl);
		}
	}

	public void setPlayerListener(PlayerListener l) {
		listener = l;
	}

	/**
	 * Nulls the listener and detaches the view but keeps the playerView reference.
	 */
	public void release() {
		listener = null;
		if (playerView != null) {
			playerView.detach();
		}
	}

	/**
	 * Posted rather than run directly, so a setVideoSource call made right after this one queues
	 * its task behind the stop.
	 */
	public void reloadPlayer() {
		if (playerView != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					stopPlayback();
				}
			});
		}
	}

	public void stopPlayback() {
		if (playerView != null) {
			playerView.stopPlayback();
			playerView.release(true);
			playerView.resetView();
		}
	}

	private void stopPlayer() {
		if (playerView != null) {
			playerView.suspend();
		}
	}

	/**
	 * videoUrl and previewUrl are cleared when the posted task runs, not at call time.
	 */
	public void clearPlayback() {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (playerView != null) {
					if (GlobalConfig.versionCode == 1) {
					}
					playerView.stopPlayback();
					playerView.release(true);
					playerView.resetView();
				}
				videoUrl = null;
				previewUrl = null;
			}
		});

	}

	/**
	 * Runs off the main thread; release nulls the listener, then the view is destroyed and
	 * dropped. A null playerView here is skipped.
	 */
	public void releaseAsync() {
		// Cleared at once on the calling thread, so a preview result that arrives before the
		// background task runs cannot fire it.
		pendingTask = null;
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				release();
				resetState();
				if (PlayerManager.this.playerView != null) {
					PlayerManager.this.playerView.destroy();
				}
				PlayerManager.this.playerView = null;
			}
		});

	}

	/**
	 * resetState runs after reset, so roomId ends at -1 rather than 0.
	 */
	public void stopAll() {
		release();
		reset();
		resetState();
	}

	private void resetState() {

		hungUp = false;
		roomId = -1;
		actorId = 0;
	}

	/**
	 * Full teardown. It clears room state and URLs, unregisters from TaskManager and drops the
	 * listener and pendingTask. It then destroys the view, or clears MediaPlayerService's player
	 * if there is no view.
	 */
	public synchronized void reset() {
		roomId = 0;
		roomCode = 0;
		actorId = 0;
		videoUrl = null;
		previewUrl = null;
		pendingTask = null;
		if (gameSubscription != null) {
			TaskManager.getInstance().unregister(gameSubscription);
			gameSubscription = null;
		}
		listener = null;
		if (playerView != null) {
			stopPlayback();
			playerView.destroy();
			playerView = null;
		} else {
			MediaPlayerService.setMediaPlayer(null);
		}

		KkIjkMediaPlayer.native_profileEnd();
	}

	public void saveUrl() {
		savedUrl = videoUrl;
	}

	public void hideSurface() {
		if (playerView != null) {
			playerView.setSurfaceVisible(false);
		}
	}

	public void showSurface() {
		if (playerView != null) {
			playerView.setSurfaceVisible(true);
		}
	}

	/**
	 * videoUrl is stored at once, even when empty, but only a non-empty URL posts a task. That
	 * task does nothing if waiting is set by the time it runs; otherwise it stops current playback
	 * and plays the URL if a view exists. On completion the same player is started again, so
	 * playback loops.
	 */
	public void setVideoSource(final String url) {
		DebugLog.debug(TAG, "===setVideoSource = " + waiting + " === url = " + url + " MainThread=" + CommonUtil.isMainThread());

		videoUrl = url;
		if (!TextUtils.isEmpty(videoUrl)) {
			final Runnable task = new Runnable() {
				@Override
				public void run() {
					synchronized (sourceLock) {
						if (waiting) {
							return;
						}

						if (isPlaying()) {
							stopPlayback();
						}

						if (playerView != null) {
							DebugLog.debug("hsw", "room time node setVideoPath " + System.currentTimeMillis() % 100000);
							playerView.setSurfaceVisible(View.VISIBLE);
							playerView.setVideoPath(url);
							playerView.start();

							//循环播放
							playerView.setOnCompletionListener(new KkIMediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(KkIMediaPlayer player) {
									DebugLog.info(TAG, "IJK RESTARTvideo url = " + cachedUrl);
									player.start();
								}
							});
						}
					}
				}
			};

			mainHandler.post(task);
		}
	}

	/**
	 * Playback is cleared and the socket URI is requested for every room code. A preview is also
	 * requested unless the code is 13, 14, 16, 17 or of isKindEight's kind. Unlike onRoomResume,
	 * this leaves socketUrlApplied unchanged.
	 */
	public void changeRoom(long userId, long id, int rty) {
		videoUrl = null;
		previewUrl = null;
		roomId = id;
		clearPlayback();
		requestRoomUri(userId, id, rty);
		onRoomLeave(id);
		if (rty != 13 && !RoomConstants.RoomModes.isKindEight(rty)
				&& rty != 14 && rty != 17
				&& rty != 16) {
			requestPreview(id, rty);
		}
	}

	/**
	 * Clears socketUrlApplied so that preview URLs can apply again, and requests the preview
	 * before the socket URI.
	 */
	public void onRoomResume(long userId, long id, int rty) {
		videoUrl = null;
		previewUrl = null;
		roomId = id;
		socketUrlApplied = false;
		if (rty != 13 && !RoomConstants.RoomModes.isKindEight(rty)
				&& rty != 14 && rty != 17
				&& rty != 16) {
			requestPreview(id, rty);
		}

		requestRoomUri(userId, id, rty);
	}

	/**
	 * 换人直播
	 *
	 * @param aid 请求地址的房间号
	 * @param lid 房间的房间号
	 */
	public void onActorChanged(long aid, long lid, int rty) {
		DebugLog.info(TAG, "========== onProgRoomActorChanged");
		if (actorId != aid) {
			actorId = aid;
			roomId = lid;
			videoUrl = null;
			previewUrl = null;
			clearPlayback();
			if (rty != 13) {
				requestPreview(aid, rty);
			}
		}
	}

	/**
	 * With upgrade, roomId stays unchanged and only playback is cleared, the URLs included, by the
	 * posted task.
	 */
	public void onRoomRefresh(boolean upgrade, long id, int rty) {
		if (upgrade) {
			clearPlayback();
		} else {
			roomId = id;
			videoUrl = null;
			previewUrl = null;
			onRoomLeave(id);
			clearPlayback();
			if (rty != 13) {
				requestPreview(id, rty);
			}
		}
	}

	public void onRoomLeave(long id) {

	}

	/**
	 * shouldDrop is checked against the id and room code captured here; when it holds,
	 * socketUrlApplied is set and onRoomInfo is reported. Otherwise a non-empty wsUrl goes to
	 * onUrlReady, with its host replaced by an IP when GlobalConfig.isIdle is set. A failed
	 * response reports its code to onFailed.
	 */
	public void requestRoomUri(long userId, long id, int rty) {

		DebugLog.debug("hsw", "room time node socket request uri " + System.currentTimeMillis() % 100000);
		if (listener != null) {
			listener.onRequestStart();
		}
		final long roomId = id;
		final int roomType = rty;
		ResultCallback callback = new ResultCallback<RoomSocketParser>() {
			@Override
			public void onResult(RoomSocketParser response) {
				if (response != null) {
					DebugLog.debug("hsw", "room time node socket get uri " + System.currentTimeMillis() % 100000);
				}
				// A null response is logged around and then ignored.
				if (response == null) {
					return;
				}
				if (response.isSuccess()) {
					if (response.shouldDrop(roomId, roomType)) {
						socketUrlApplied = true;
						if (listener != null) {
							listener.onRoomInfo(response.roomId, response.roomSource, response.screenType);
						}
					} else {
						if (listener != null) {
							listener.onStreamInfo(response.roomSource, response.screenType);
						}

						if (!TextUtils.isEmpty(response.wsUrl)) {
							if (GlobalConfig.isIdle) {
								response.wsUrl = CommonUtil.replaceHostWithIp(response.wsUrl, context);
							}

							if (listener != null) {
								listener.onUrlReady(response.wsUrl);
							}
						}
					}
				} else {
					if (listener != null) {
						listener.onFailed(response.getCode());
					}
				}
			}
		};

		final SocketUrlRequest task = new SocketUrlRequest(context, userId, callback);
		TaskRegistry.getInstance().submitToTag(task, "BaseKKRoom");
	}

	/**
	 * A cache hit plays at once and then runs pendingTask, bypassing applyPreviewUrl's checks. It
	 * uses cachedUrl when usePreviewCache is set and cachedUrl is non-empty, otherwise the cached
	 * room's URL. A miss sends a UserSeqRequest built with the current roomType field.
	 */
	public void requestPreview(long id, int rty) {

		if (listener != null) {
			listener.onPreviewStart();
		}

		final long roomId = id;

		final ResultCallback callback = new ResultCallback<LiveStreamParser>() {
			@Override
			public void onResult(LiveStreamParser ac) {
				applyPreviewUrl(ac, roomId);
				if (pendingTask != null) {
					pendingTask.run();
					pendingTask = null;
				}
			}
		};

		DebugLog.debug("hsw", "room time node request preview " + System.currentTimeMillis() % 100000);

		if (RoomInfoCache.getInstance().hasRoom(roomId)) {
			DebugLog.debug("hsw", "room time  request preview  from cache " + System.currentTimeMillis() % 100000);

			if (!TextUtils.isEmpty(cachedUrl) && usePreviewCache) {
				setVideoSource(cachedUrl);
			} else {
				setVideoSource(RoomInfoCache.getInstance().getRoom(roomId).videoUrl);
			}
			if (pendingTask != null) {
				pendingTask.run();
				pendingTask = null;
			}

		} else {
			DebugLog.debug("hsw", "room time node request preview " + System.currentTimeMillis() % 100000);
			final UserSeqRequest task = new UserSeqRequest(id, roomType, callback);
			TaskRegistry.getInstance().submitToTag(task, "BaseKKRoom");

		}
	}

	/**
	 * Ignored once a socket URL has been applied or while waiting, and only code 0 counts.
	 * previewUrl is then stored, but it is played only if videoUrl is still empty, so a socket URL
	 * takes precedence.
	 */
	private void applyPreviewUrl(LiveStreamParser ac, long id) {
		synchronized (previewLock) {
			DebugLog.debug("hsw", "room time node got preview url" + System.currentTimeMillis() % 100000);
			if (!socketUrlApplied && !waiting) {
				if (ac != null && ac.getCode() == 0) {
					previewUrl = ac.getLiveStream();
					DebugLog.debug(TAG, "==========1202 PreviewUrl = " + previewUrl);
					if (!TextUtils.isEmpty(videoUrl)) {
						DebugLog.debug(TAG, "======513 ip already got from socket");
					} else {
						DebugLog.debug(TAG, "======513 ip  redirect");
						setVideoSource(previewUrl);
					}
				}
			}
		}
	}

	/**
	 * Skipped while waiting and for room codes 0, 14, 16, 17 and isKindEight's kind. The socket
	 * URL replaces the current one only when none is set or the result's flag is true. With the
	 * flag, reloadPlayer posts a stop before setVideoSource posts the new path, so the old stream
	 * ends first.
	 */
	private void applySocketResult(ParseResult t1) {
		synchronized (previewLock) {
			if (waiting || roomCode == 0 || RoomConstants.RoomModes.isKindEight(roomCode)
					|| roomCode == 14 || roomCode == 17
					|| roomCode == 16) {
				return;
			} else {
				socketFlag = t1.isFlag();
			}

			if (videoUrl == null || socketFlag) {
				DebugLog.debug("hsw", "room time node got video url from socket " + System.currentTimeMillis() % 100000);
				LiveRoomInfo roomInfo = (LiveRoomInfo) t1.getData();
				videoUrl = roomInfo.getMediaAddress();
				DebugLog.debug("hsw", "VideoManager getUrl " + videoUrl);
				applyLevelUrls(roomInfo.getAddressMap());
				roomInfo.clearAddressMap();
				if (!TextUtils.isEmpty(videoUrl)) {
					if (hosts != null && hosts.length > 0) {
						// The URL is rewritten with the host at hostIndex when hosts has entries;
						// an empty rewrite keeps the original.
						String url = UrlRewriter.rewriteUrl(hosts[hostIndex], videoUrl, roomCode == 2);
						if (!TextUtils.isEmpty(url)) {
							videoUrl = url;
						}
					}
					DebugLog.debug(TAG, "==========1202 KKType.AppMessageType.TYPE_ROOM_URL = " + videoUrl);
					if (socketFlag) {
						reloadPlayer();
					}
					setVideoSource(videoUrl);
				}
			}
		}
	}

	public void setGameHeight(int height) {
		if (playerView != null) {
			playerView.setGameHeight(height);
		}
	}

	/**
	 * Also checked when posted tasks run, so setting it cancels source changes still waiting in
	 * the handler queue.
	 */
	public void setWaiting(boolean w) {
		waiting = w;
	}

	public void setPendingTask(DelayedTask t) {
		pendingTask = t;
	}

	/**
	 * Set by setPlayerListener and cleared by release and reset, after which no callbacks are
	 * sent.
	 */
	public interface PlayerListener {
		void onRequestStart();

		void onStreamInfo(int streamType, int viewMode);

		void onFailed(long error);

		void onRoomInfo(long id, int srcType, int viewMode);

		void onUrlReady(String url);

		void onRoomSwitch();

		void onPreviewStart();
	}

}

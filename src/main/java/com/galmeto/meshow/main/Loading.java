/*
 * Runs the launch screen: it starts the login requests, may show a splash image or video, and then
 * routes to MainActivity or the login screen. Routing goes through a Handler, where message 3 does
 * the final navigation, 4 re-queues 3 after 1.5 s, and 5 opens login. Message 3 comes from a timer
 * set by splash type, the skip button, video completion, or a successful login response arriving
 * through MessageCenter. Safe-login and blocked-number responses remove it, holding the user here.
 * The static loadingLaunched flag and the per-instance ownsLaunch let only one instance run the
 * setup while it is alive.
 */
package com.galmeto.meshow.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.ChannelType;
import com.galmeto.kkcommon.ChatKeys;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.OpenPageManager;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.apply.ApplyLiveHelper;
import com.galmeto.kkcommon.cache.ConfigMap;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.download.MediaCache;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.UserTask;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.kkcommon.struct.OpenPageBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DeviceUtils;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.UpdateManager;
import com.galmeto.meshow.account.LoginDatabase;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.util.IntentUtils;
import com.galmeto.statistics.StatService;

import java.io.Serializable;

import tv.danmaku.ijk.media.player.KkIMediaPlayer;

/**
 * 欢迎界面
 */
public class Loading extends BaseActivity implements MessageCenter.MessageListener {
	private final static String TAG = Loading.class.getSimpleName();
	/**
	 * Set by the instance that runs the setup and cleared in onDestroy only by that same instance.
	 */
	public static boolean loadingLaunched = false;
	/**
	 * Marks this instance as the one that set loadingLaunched, so a duplicate that finished at
	 * once cannot clear the flag while the real instance is still alive.
	 */
	private boolean ownsLaunch = false;

	private String listenerKey;
	
	private NotifyInfo notifyInfo;
	private boolean networkTip;
	private String enterFrom;
	
	private ImageView loadingImage;
	private TextureVideoPlayer videoPlayer;
	private ImageView splashImage;

	private RelativeLayout loadingBg;
	private ImageView backImage;
	private Bitmap bitmap;
	private Dialog dialog;
	private View skipButton;

	/**
	 * Link and title of the splash jump button, stored as the application attribute "loading_jump"
	 * when that button is clicked.
	 */
	static class JumpParams {
		String linkUrl;
		String title;
	}

	private View jumpBtnLayout;
	private TextView jumpButton;
	private View bottomCover;

	/**
	 * The login class is resolved by name at run time; on success this screen finishes so back
	 * does not return to it, and on failure a toast appears and the screen stays open.
	 */
	private void startUserLogin() {
		try {
			Intent intent = new Intent(this, Class.forName("com.galmeto.meshow.account.UserLogin"));
			intent.putExtra(UserLogin.loginFromKey, Loading.class.getSimpleName());
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			CommonUtil.showShortToast(this, "UserLogin not found");
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				// A logged-in user goes straight to main. A visitor goes to main only if login was
				// shown before and the channel is not CHANNEL_70452; otherwise login is marked as
				// shown and opened, so outside that channel a visitor is sent to login only once.
				case 3: {
					if (!AppSettings.getInstance().isVisitor()) {
						goToMain();
					} else {
						if (CommonSettings.getInstance().hasShownLogin() && !ChannelType.CHANNEL_70452.matchesChannelId(AppSettings.getInstance().getChannelId())) {
							goToMain();
						} else {
							CommonSettings.getInstance().setLoginShown(true);
							startUserLogin();
						}
					}
					break;
				}
				case 4: {
					// Re-queues the navigation after a fixed 1500 ms delay.
					handler.sendEmptyMessageDelayed(3, 1500);
					break;
				}
				case 5: {
					startUserLogin();
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.info(TAG, ">>123=== onCreate start MainActivity.isLaunched = " +
				MainActivity.isRunning + ", Loading.isLaunched = " + loadingLaunched);
		// Started through the launcher, so the process was not restored by the system: screens
		// resumed from here on need not restart the app (KKCommonApplication.enabled, which
		// BaseActivity checks as the "recycled by system" flag).
		KKCommonApplication.enabled = false;
		super.onCreate(savedInstanceState);
        // Only an instance started while MainActivity is not running and no other launch is active
        // does the setup; any other instance finishes at once.
        if(!MainActivity.isRunning && !loadingLaunched) {
			// Computed once per process, only while the value is still 0.
			if (AppConfig.gridWidth == 0) {
				AppConfig.gridWidth = CommonUtil.getStatusBarHeight(this);
			}
			
			loadingLaunched = true;
			ownsLaunch = true;
			// The returned key is kept so that onDestroy can unregister this listener.
			listenerKey = MessageCenter.getInstance().registerListener(this);
			DebugLog.info(TAG, ">>123=== onCreate >>>>>>>>>>>>>>Loading<<<<<<<<<<<<<<<<");
			setContentView(R.layout.kk_loading);
			loadingBg = (RelativeLayout) findViewById(R.id.loading_bg);

			skipButton = findViewById(R.id.skip);
			// The pending message 3 is removed first, so navigation happens once now instead of a
			// second time when the timer fires.
			skipButton.setOnClickListener(v -> {
				handler.removeMessages(3);
				handler.sendEmptyMessage(3);
			});

			loadingImage = (ImageView) findViewById(R.id.loadingimage);
			jumpBtnLayout = findViewById(R.id.jump_btn_layout);
			jumpButton = (TextView) findViewById(R.id.jump_btn);
			bottomCover = findViewById(R.id.bottom_cover);
			backImage = (ImageView) findViewById(R.id.backimage);
			// Makes sure the application is initialised before the login and splash code below
			// uses it.
			if (!((MeshowApp) getApplication()).isInitialized()) {
				((MeshowApp) getApplication()).initialize(getApplication());
			}
			// The shortcut is created at most once; the stored flag stops repeats on later
			// launches.
			if (AppSettings.getInstance().shouldCreateShortcut()) {
				if (!AppSettings.getInstance().isShortcutCreated()) {
					IntentUtils.createShortcut(this, Loading.class);
					AppSettings.getInstance().setShortcutCreated(true);
				}
			}
			// Extras are read before any navigation can fire, because goToMain forwards them.
			readIntentExtras();
			int type = this.setupSplash();
			// Type 0 waits 1.5 s and type 1 waits 3 s. Type 2 (video) sets no timer, and the login
			// response also skips navigation while a player exists, so a video splash ends through
			// completion, skip or the jump button.
			if (type == 0) {
				handler.sendEmptyMessageDelayed(3, 1500);
			} else if (type == 1) {
				handler.sendEmptyMessageDelayed(3, 3000);
			}
			// Channel decoration runs only when the extra info differs from the NONE channel id
			// and the resolved channel has the same account and a decorator.
			if (!TextUtils.equals(CommonSettings.getInstance().getExtraInfo(), ChannelType.NONE.channelId)) {
				ChannelType channel = ChannelType.fromChannelId(CommonSettings.getInstance().getAppChannel());
				if (CommonUtil.isSameAccount(channel.channelId) && channel.decorator != null) {
					channel.decorator.decorate(this);
				}
			}
			autoLogin();
			
			StatService.getInstance().setStopped(false);
			// A network type of 0 only shows a toast; the launch flow carries on.
			if (CommonUtil.getNetworkType(this) == 0) {
				CommonUtil.showShortToastById(this, R.string.kk_error_no_network);
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		DebugLog.info(TAG, ">>123=== onResume >>>>>>>>>>>>>>Loading<<<<<<<<<<<<<<<<");
        BaseActivityCallback.pageName = "1";
		if (videoPlayer != null) {
			videoPlayer.resume();
		}
		KKCommonApplication.getInstance().isBackground = false;
		super.onResume();
	}

	private void autoLogin() {
		AppSettings.getInstance().setSunshineEnabled(true);
		// The three checks below are independent, so a visitor with a user id above 0 and no
		// stored visitor id triggers both visitor requests.
		if (AppSettings.getInstance().isVisitor()
				&& AppSettings.getInstance().getUserId() > 0) {
			// 游客登陆
			DebugLog.info(TAG, "GuestLogin (Loading)");
			HttpManager.getInstance().requestGuestLogin();
		}

		if (AppSettings.getInstance().isVisitor() && ConfigMap.getInstance().getValue(ChatKeys.VisitorKeys.VISITOR_ID) == null) {
			HttpManager.getInstance().requestAccountBalance();
		}
		
		// 帐号登陆
		if (!AppSettings.getInstance().isVisitor()) {
			// A registered login type of -1 means the stored login token is used; any other type
			// goes through the open-platform request.
			if (AppSettings.getInstance().getRegisteredLoginType() != -1) {
				// 开放平台帐号
				int registeredLoginType = AppSettings.getInstance().getRegisteredLoginType();

				// Type 20 is the only type that also sends the stored platform extra.
				if (20 == registeredLoginType) {
					HttpManager.getInstance().buildChatRequestWithExtra(registeredLoginType, AppSettings.getInstance().getOpenPlatformId(),
							AppSettings.getInstance().getOpenPlatformExtra(), null);
				} else {
					HttpManager.getInstance().buildChatRequest(registeredLoginType, AppSettings.getInstance().getOpenPlatformId(), null);
				}
				DebugLog.info(TAG, "openPlatformLogin");
			} else {
				HttpManager.getInstance().requestFollowStatus(AppSettings.getInstance().getLoginToken(), false);
				DebugLog.info(TAG, "SAFE_LOGIN");
			}
		}
	}
	
	/**
	 * 前往首页
	 */
	private void goToMain() {
		// The notification, network tip and entry source are forwarded only when a notification
		// arrived; "from" is always set.
		AppSettings.getInstance().setFirstEnter(false);
		if (AppSettings.getInstance().isVisitor()) {
			AppSettings.getInstance().setVisitorEntered(true);
		}

		Intent intent = new Intent(this, MainActivity.class);
		if(notifyInfo != null) {
			intent.putExtra("mesObject", notifyInfo);
			intent.putExtra("networkTip", networkTip);
			if (enterFrom != null) {
				intent.putExtra("enterFrom", enterFrom);
			}
		}
		intent.putExtra("from", Loading.class.getSimpleName());
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 100 matches the openSafeLoginForResult call in onMsg; any result other than
		// RESULT_OK sends message 5, which opens the login screen.
		if(requestCode == 100) {
			if(resultCode != RESULT_OK) {
				handler.sendEmptyMessage(5);
			}
		}
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		networkTip = intent.getBooleanExtra("networkTip", false);
		// notifyInfo stays null when the extra is absent, which makes goToMain skip the forwarded
		// extras.
		Serializable serializable = intent.getSerializableExtra("mesObject");
		if(serializable != null) {
			notifyInfo = (NotifyInfo) serializable;
		}
		enterFrom = intent.getStringExtra("enterFrom");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.debug("splash", "Loading destroy");
		// Only the instance that claimed the launch releases it, so a later launch can run the
		// setup again.
		if (ownsLaunch) {
			loadingLaunched = false;
		}
		
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		UpdateManager.getInstance().onCheckComplete();
		// Removing all pending messages stops a queued navigation from firing after destroy;
		// handler is nulled, and the video listener checks it for null.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		MessageCenter.getInstance().unregisterListener(listenerKey);
		listenerKey = null;
		loadingImage = null;
		if(backImage !=null){
			backImage.setBackgroundResource(0);
		}
		if (videoPlayer != null) {
			videoPlayer.reset();
			videoPlayer = null;
		}
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
		}
		backImage = null;
		DeviceUtils.clearEncryptContentResolver();
	}

	/**
	 *
	 * @return 1 splash image 2 splash video 0 nothing
	 */
	private int setupSplash() {
		// Video takes priority over the image. If a video URL exists but its cached path is empty,
		// the method returns 0 without trying the image, and the default 1.5 s timer is used.
		jumpBtnLayout.setVisibility(View.GONE);
		final OpenPageBean bean = OpenPageManager.getInstance().getCurrentOpenPage();
		if (bean != null) {
			String imgUrl = bean.getPageImgAndr();
			String videoUrl = bean.getPageVideo();
			if (imgUrl != null || videoUrl != null) {
				if (videoUrl != null) {
					MediaCache mediaCache = new MediaCache();
					// An empty or null path counts as not ready and falls through to the final
					// return 0.
					String videoPath = mediaCache.load(videoUrl);
					if(!TextUtils.isEmpty(videoPath)){
						DebugLog.debug("splash", "play video");
						if (videoPlayer == null) {
							videoPlayer = (TextureVideoPlayer) findViewById(R.id.splash_video);
							videoPlayer.setVolumeOpen(false);
							videoPlayer.setPlayerFullScreen(true);
							videoPlayer.setVideoPlayerStatusListener(new TextureVideoPlayer.PlayerStatusListener() {
								@Override
								public void onCompleted(KkIMediaPlayer mp) {
									// Guards against a completion callback arriving after
									// onDestroy has nulled the handler.
									if (handler != null) {
										handler.sendEmptyMessage(3);
									}
								}

								@Override
								public void onPlaying() {

								}

								@Override
								public void onPreparing() {

								}

								@Override
								public void onReset() {

								}
							});
						}
						backImage.setVisibility(View.GONE);
						loadingImage.setVisibility(View.GONE);
						View logo = findViewById(R.id.logo);
						logo.setVisibility(View.GONE);
						videoPlayer.setVisibility(View.VISIBLE);
						showJumpButton(bean);
						videoPlayer.setSource(videoPath, null);
						videoPlayer.start();
						// Returning 2 sets no timer; the completion listener above sends the
						// navigation message.
						return 2;
					}
				} else if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
					splashImage = (ImageView) findViewById(R.id.backimagesplash);
					showJumpButton(bean);
					backImage.setVisibility(View.GONE);
					loadingImage.setVisibility(View.GONE);
					View logo = findViewById(R.id.logo);
					logo.setVisibility(View.GONE);
					splashImage.setVisibility(View.VISIBLE);
					Glide.with(this)
							.load(imgUrl)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(splashImage);
					return 1;
				}
			}
		}
		return 0;
	}

	private void showJumpButton(final OpenPageBean bean) {
		jumpBtnLayout.setVisibility(View.VISIBLE);
		jumpButton.setVisibility(View.GONE);
		// The layout is shown for every splash, but the jump button only appears when the bean has
		// a non-empty H5 link.
		if (bean != null && !TextUtils.isEmpty(bean.getLinkH5Addr())) {
			jumpButton.setVisibility(View.VISIBLE);
			jumpButton.setText(bean.getButtonWord());
			jumpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(CommonUtil.allowClick()) {
						KKCommonApplication.getInstance().putIntAttribute(RoomConstants.ExtraKeys.AUTO_IN_ROOM, 2);
						DebugLog.debug("splash", "jump click");
						// Removing message 3 keeps the timer from navigating a second time, since
						// goToMain is called directly here.
						handler.removeMessages(3);
						JumpParams jumpParams = new JumpParams();
						jumpParams.linkUrl = bean.getLinkH5Addr();
						jumpParams.title = bean.getPageTitle();
						KKCommonApplication.getInstance().putAttribute("loading_jump", jumpParams);
						goToMain();
					}
				}
			});
		}
	}

	@Override
	public void onMsg(AppMessage msg) {
		switch (msg.getMessageType()) {
			// Acts only when rc is 0 and the parsed user id is above 0. Device info is sent at
			// most until it is marked as sent, and then guest login is requested.
			case 40000016:
				if (msg.getRc() == 0) {
					long userId = Long.parseLong(msg.getHParam());
					if (userId > 0) {
						DebugLog.info(TAG, "get userId =" + userId);
						if (!AppSettings.getInstance().isDeviceInfoSent()) {
							DebugLog.info(TAG, "sendDeviceInfo HTTP_GET_MOBILE_GUEST_USER");
							HttpManager.getInstance().sendDeviceInfo(new DeviceInfo(this));
						}
						// 游客登陆
						DebugLog.info(TAG, "GuestLogin (AainActivity)");
						HttpManager.getInstance().requestGuestLogin();
					} else {
						DebugLog.error(TAG, "get userId error=" + userId);
					}
				} else {
					DebugLog.error(TAG, "error tag=" + msg.getMessageType() + ",return =" + msg.getRc());
				}
				break;
			case 10008006:
				if (msg.getRc() == 0) {
					AppSettings.getInstance().setConfigVersion(msg.getLParam());
					// The config value is parsed and stored only in config mode 3; the version,
					// advisory and param are stored for every rc of 0.
					if (AppSettings.getInstance().getConfigMode() == 3) {
						AppSettings.getInstance().setConfigValue(Integer.parseInt(msg.getLParamStr()));
					}
					int advisory = (Integer) msg.getData();

					AppSettings.getInstance().setAdvisory(advisory);
					AppSettings.getInstance().setConfigParam(msg.getHParam());
				}
				break;
			case 10007006:
				DebugLog.info(TAG, "GuestLogin rc=" + msg.getRc());
				break;				
			// These three message types share the same handling of the login result.
			case 10001013:
			case 40000021:
			case 40000022:
				long rc = msg.getRc();
				// With rc 402101 and this activity on top, safe login opens with request code 100
				// and the pending navigation is cancelled. The early return skips the saving
				// below, and onActivityResult decides what happens next.
				if (rc == 402101 && CommonUtil.isActivityTop(this)) {//需要安全认证
					RoomCommonUtils.openSafeLoginForResult(this, (AbnormalLoginParam) msg.getData(), 100);

					handler.removeMessages(3);
					return;
				}
				if (rc == 0) {
					if (ConfigHolder.getInstance().getConfig().getAutoRequestFlag() == 1) {
						TaskRegistry.getInstance().submit(new UserTask(this, 10000027L));
					}
					ApplyLiveHelper.getInstance().refreshNow();
					// Navigates only when there is no video player and no message 3 is already
					// queued, so a video splash is not cut short and no second navigation is
					// queued.
					if (videoPlayer == null && !handler.hasMessages(3)) {
						handler.sendEmptyMessage(3);
					}
				}
				// Everything below is skipped when saving the login is marked as skipped.
				if (!AppSettings.getInstance().isLoginSaveSkipped()) {
					// For rc 1130110 both pending messages are cancelled and a dialog is shown;
					// its OK button opens login and then logs the account out.
					if (msg.getRc() == 1130110L) {
						DebugLog.debug(TAG, " ==1122 LOGIN_PHONENUM_BLACK ");
						//手机号黑名单
						handler.removeMessages(4);
						handler.removeMessages(3);
						CommonUtil.showDialog(this, ErrorMessages.getErrorMessage(msg.getRc()),
								new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, int which) {
										dialog.dismiss();
										startUserLogin();
										AppSettings.getInstance().logout();
									}
								}, false);
					} else if (msg.getRc() == 0) {
						// On success the current login token is saved in the login database.
						LoginDatabase.getInstance(getApplicationContext()).saveLoginAsync(
								null, AppSettings.getInstance().getLoginToken(), 0, 4);
					}
				}
				break;
		}
	}

	@Override
	protected void onPause() {
		if (videoPlayer != null) {
			// The video is paused here and resumed in onResume, so playback follows the activity's
			// visibility.
			videoPlayer.pause();
		}
		super.onPause();
		StatService.getInstance().sendNow();
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Back is ignored so the user cannot leave while launch routing is still pending.
	 */
	@Override
	public void onBackPressed() {
	}
}

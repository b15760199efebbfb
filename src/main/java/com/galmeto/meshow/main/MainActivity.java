/*
 * Hosts the app's main tabbed home screen. onCreate reads launch and push-notification extras,
 * builds the tab bar and fires startup and post-login network requests; after the first layout
 * pass it adds the background-playback views. The activity listens on the app-wide MessageCenter
 * and TaskManager, and onMsg and onResult turn login, download, share, task-reward, password and
 * count messages into tab badges, dialogs, toasts and settings writes. Two handlers defer work on
 * the main thread: countHandler re-broadcasts count refresh messages, and delayHandler runs the
 * delayed guide steps. Listener registrations made in initViews are undone in onDestroy.
 */
package com.galmeto.meshow.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TabHost;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.igexin.sdk.PushManager;
import com.galmeto.bang1.R;
import com.galmeto.bangim.app.unread.UnreadCounter;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.ChannelType;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.ActivityCallback;
import com.galmeto.kkcommon.activity.BaseFragmentActivity;
import com.galmeto.kkcommon.activity.CallbackBuilder;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.event.AnimationAdapter;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.message.db.MessageDatabase2;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.download.DownloadRequest;
import com.galmeto.kkcommon.download.DownloadTask;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ChannelIdParser;
import com.galmeto.kkcommon.parser.CheckCountParser;
import com.galmeto.kkcommon.parser.GameListParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.VersionCheckParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.manager.callback.TimedTask;
import com.galmeto.kkcommon.net.manager.callback.UserTask;
import com.galmeto.kkcommon.net.manager.callback.VersionRequest;
import com.galmeto.kkcommon.net.message.RoomSocketManager;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.struct.ChannelItem;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.ListState;
import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.util.AnimationHelper;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DeviceUtils;
import com.galmeto.kkcommon.util.JumpDispatcher;
import com.galmeto.kkcommon.util.Md5Util;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.ScanUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.cache.BitmapCache;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.CrashHandler;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.UpdateManager;
import com.galmeto.meshow.account.LoginDatabase;
import com.galmeto.meshow.dynamic.DynamicDetailDialog;
import com.galmeto.meshow.dynamic.TopicActivity;
import com.galmeto.meshow.dynamic.VideoPickHandler;
import com.galmeto.meshow.main.bonus.BonusGuideManager;
import com.galmeto.meshow.main.more.SettingActivity;
import com.galmeto.meshow.main.playtogether.config.PlayTogetherSecondaryConfig;
import com.galmeto.meshow.pushserver.GexinReceiver;
import com.galmeto.meshow.pushserver.PushService;
import com.galmeto.meshow.room.mode.ChatMessageManager;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.httpparser.PostersParser;
import com.galmeto.meshow.room.sns.httpparser.ReceiveTypeParser;
import com.galmeto.meshow.room.sns.request.SettingsRequest2;
import com.galmeto.meshow.room.sns.request.SnsConfigRequest;
import com.galmeto.meshow.room.sns.request.SnsInfoRequest;
import com.galmeto.meshow.room.struct.PosterItem;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.ActivityInfo;
import com.galmeto.meshow.tab.KKFragmentTabHost;
import com.galmeto.meshow.tab.NavigationTabBar;
import com.galmeto.meshow.tab.NavigationTabManager;
import com.galmeto.meshow.util.NoticeDialogHelper;
import com.galmeto.meshow.util.PromoHelper;
import com.galmeto.meshow.util.StartupBannerHelper;
import com.galmeto.statistics.StatService;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.Serializable;

/**
 * Both Handlers below are anonymous inner classes that hold this activity. delayHandler's queue is
 * emptied in onDestroy, so its posted logout runnables and delayed guide messages cannot run after
 * the activity is gone.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseFragmentActivity implements MessageCenter.MessageListener, ResultCallback<BaseParser> {

	private final static String TAG = "MainActivity";
	/**
	 * Window in milliseconds between two back presses that quits the app: 2 * 1000 = 2000 ms.
	 */
	private final static long KEY_DOUBLE_CLICK_TO_QUIT = 2 * 1000;
	/**
	 * Static, so it is shared by every instance. It is set true in onCreate before super.onCreate
	 * runs, and set false in onDestroy and in protectApp.
	 */
	public static boolean isRunning;

	/**
	 * Kept in a field so that a new login failure does not stack a second retry dialog: the
	 * failure branch checks isShowing before building another one.
	 */
	private CustomDialog.AlertDialogBuilder retryDialog;
	/**
	 * Created by the retry dialog's Retry button. It is dismissed when the next login result
	 * (10001013, 40000021 or 40000022) reaches onMsg. While it is showing, the retry dialog's
	 * dismiss listener skips the logout.
	 */
	private CustomProgressDialog loadingDialog;

	private RelativeLayout rootView;
	private NavigationTabManager tabController;
	/**
	 * Every use of this controller is guarded by a null check.
	 */
	private CasualModePanel contentController;
	private BonusGuideManager bonusController;
	/**
	 * Created only inside initDelayed's posted runnable, so the tab-change listener can fire while
	 * it is still null; that is why the listener checks for null.
	 */
	private BackPlayView hostController;
	private AudioBackPlayView secondaryController;
	/**
	 * Closed and cleared when a set-password result succeeds and in onDestroy; only hidden when
	 * the result fails.
	 */
	private CommentInputDialog passwordDialog = null;
	private RelativeLayout tipLayout;
	private PlayTogetherSecondaryConfig playTogetherHelper;
	private StartupBannerHelper bannerHelper;

	/**
	 * Filled by handleIntent from the "mesObject" extra, or set to null when the extra is missing
	 * or is not a NotifyInfo. It drives the default tab and every gotoNotifyTarget branch.
	 */
	private NotifyInfo notifyInfo;
	/**
	 * Its category and count lists are cleared, and the reference dropped, on a successful
	 * 10001025 message; onDestroy also clears it.
	 */
	ListState pendingData = null;
	ChannelItem pendingRequest = null;
	/**
	 * Added to the stored money when task 10000001 with tag "1" succeeds.
	 */
	private int taskReward;

	private boolean loginFailed;        // 是否是登录失败点重试过来的
	private boolean networkTip;
	/**
	 * Set only when a pushed notification has type "signin".
	 */
	private boolean signinPending;
	private boolean showLoginError = false;

	private int screenWidth;

	/**
	 * Initialised to "" but overwritten in initViews by the "from" extra, which can be null.
	 */
	private String fromSource = "";

	/**
	 * What-codes for delayHandler. msgThree is sent 5 s after creation while the casual guide is
	 * not yet marked shown; onDestroy removes all three codes.
	 */
	private final int msgOne = 1;
	private final int msgThree = 3;
	private final int msgFour = 4;
	private long startTime = 0;
	/**
	 * Registration ids returned in initViews. onDestroy uses them to unregister and then nulls
	 * them, so a second unregister is skipped.
	 */
	private String msgListenerId, httpListenerId;
	private RelativeLayout guideOverlay;
	private RelativeLayout backPlayTipLayout;
	/**
	 * Becomes true on the first onPause, so the back-play tip in onResume never shows on the first
	 * resume after creation.
	 */
	private boolean wasPaused = false;
	private boolean bonusShown = false;


	/**
	 * Time of the last back press that only showed the toast. It starts at 0, so the first press
	 * always gives a difference far above 2000 ms.
	 */
	long lastBackTime;

	/**
	 * Read from the "enterFrom" extra and passed on when a push opens a live room.
	 */
	private String enterFrom;

	/**
	 * Order matters here. The pending jump runs before any view exists, push is set up, and
	 * isRunning is raised before super.onCreate. initViews inflates the layout, so the scan button
	 * lookup must come after it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The jump attribute is removed from the application object, so a given jump fires only
		// once. The boolean result is not used.
		handleLoadingJump();
		if (AppSettings.getInstance().isDefaultEnabled()) {
			PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
			// 注册 push 服务
			PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GexinReceiver.class);
		}
		isRunning = true;
		super.onCreate(savedInstanceState);
		initViews();
		// findViewById can only find this button after setContentView inside initViews has run.
		findViewById(R.id.toScan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScanUtil.startScan(MainActivity.this);
			}
		});
	}

	/**
	 * Registers with MessageCenter and TaskManager first, so that replies to the requests fired
	 * later in this method reach onMsg and onResult. Intent extras are read before the layout is
	 * inflated, because notifyInfo decides the default tab.
	 */
	private void initViews() {
		msgListenerId = MessageCenter.getInstance().registerListener(this);
		httpListenerId = TaskManager.getInstance().registerWithAlias(this, "MainActivity");
		loginFailed = getIntent().getBooleanExtra("com.galmeto.meshow.main.MainActivity.LoginFailed", false);
		showLoginError = getIntent().getBooleanExtra("loginNumberName", false);
		fromSource = getIntent().getStringExtra("from");

		// 得到宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		// Must run before the default-tab check and before gotoNotifyTarget, both of which read
		// notifyInfo.
		handleIntent(getIntent());

		setContentView(R.layout.kk_main2);

		rootView = (RelativeLayout) findViewById(R.id.main_activity_root_view);

		// notify 跳转立即选择对应tab
		String defaultTab = "live";
		// Example: a push of type "topic" makes the first selected tab "dis" instead of "live".
		// Other types keep "live".
		if (notifyInfo != null && (notifyInfo.type.equals("dynamic") || notifyInfo.type.equals("topic"))) {
			defaultTab = "dis";    // notify 推送了动态，默认选中动态 tab
		}

		View line = findViewById(R.id.line);
		KKFragmentTabHost tabhost = (KKFragmentTabHost) findViewById(android.R.id.tabhost);
		NavigationTabBar navBar = (NavigationTabBar) findViewById(R.id.tablayout);
		tabController = new NavigationTabManager(this, tabhost, navBar, line, defaultTab);
		// Every tab switch is broadcast as an AppMessage carrying the tab tag in all three string
		// slots. The host playback view is told about the new scene only when the ignore flag is
		// on.
		tabController.setOnTabChangeListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tag) {
				DebugLog.info(TAG, "TabChangedListener tabId = " + tag);
				AppMessage tabChangeMsg = new AppMessage(-65472, 0L, 0, tag, tag, tag);
				MessageCenter.getInstance().dispatch(tabChangeMsg);

				if (hostController != null && AppSettings.getInstance().isIgnoreFlag()) {
					hostController.onSceneChanged(tag);
				}
			}
		});

		playTogetherHelper = new PlayTogetherSecondaryConfig();

		bonusController = new BonusGuideManager(this);
		bannerHelper = new StartupBannerHelper(this);

		// 判断推送消息跳转类型
		gotoNotifyTarget();

		// Seeds the "news" badge from the count saved in settings, before any network refresh.
		tabController.setTabCount("news", AppSettings.getInstance().getNewsCount());

		// Badge requests for the "me" tab run at startup only when this flag is active. They run
		// again after every successful login in onMsg.
		if (AppSettings.getInstance().isRoomFlagActive()) {
			requestTabRedDots();
		}

		// Sends a VersionRequest whose parser yields the game list. The list is stored only when
		// the code is 0.
		requestUserInfo();

		UpdateManager.getInstance().onCreateListen(this);

		if (AppSettings.getInstance().isSpecialSunShown()) {
			UpdateManager.getInstance().checkVersion(false, this);
		}

		// If, 5 seconds later, a room has been opened, msgThree marks the casual guide as shown.
		if (!AppSettings.getInstance().isHasShowCasualGuide()) {
			delayHandler.sendEmptyMessageDelayed(msgThree, 5000);
		}

		// 有公告且在公告时间内，弹出公告框
		if (!AppSettings.getInstance().isVisitor() && !AppSettings.getInstance().isNoticeShown() && !TextUtils.isEmpty(ConfigHolder.getInstance().getConfig().getNoticeUrl())
				&& CommonUtil.isInTimeRange(ConfigHolder.getInstance().getConfig().getNoticeStartTime(),
				ConfigHolder.getInstance().getConfig().getNoticeEndTime())) {
			NoticeDialogHelper noticeDialogHelper = new NoticeDialogHelper(this);
			noticeDialogHelper.show();
		}

		// 特定渠道，并在活动期间显示活动页面
		if (ChannelType.CHANNEL_70515.matchesChannelId(AppSettings.getInstance().getChannelId())
				&& !CommonSettings.getInstance().hasShowTencent()
				&& CommonUtil.isInTimeRange(ConfigHolder.getInstance().getConfig().getPromoStartTime(),
				ConfigHolder.getInstance().getConfig().getPromoEndTime())){
			PromoHelper promoHelper = new PromoHelper(this);
			promoHelper.show();
		}

		// 其余操作放在initViews最后
		initDelayed();
	}

	/**
	 * Fire-and-forget: the callback writes the game list into AppSettings only on code 0. Any
	 * other code leaves the previously stored list unchanged.
	 */
	private void requestUserInfo() {
		VersionRequest gameInfoRequest = new VersionRequest(this, new ResultCallback<GameListParser>() {
			@Override
			public void onResult(GameListParser parser) throws Exception {
				if (parser.getCode() == 0L) {
					AppSettings.getInstance().setGameInfoList(parser.games);
				}
			}
		});
		TaskRegistry.getInstance().submit(gameInfoRequest);
	}

	/**
	 * Pops the "loading_jump" object left by the Loading screen and casts it to
	 * Loading.JumpParams. When its link is non-empty, JumpDispatcher routes the link to a room, a
	 * user card or a web page. Returns true only in that case; with no object, or an empty link,
	 * nothing happens and it returns false.
	 */
	private boolean handleLoadingJump() {
		Object jumpObj = KKCommonApplication.getInstance().removeAttribute("loading_jump");
		if (jumpObj != null) {
			final Loading.JumpParams params = (Loading.JumpParams) jumpObj;
			if(!TextUtils.isEmpty(params.linkUrl)) {
				JumpDispatcher.dispatch(params.linkUrl, new JumpDispatcher.JumpCallback() {
					@Override
					public void onRoomJump(long roomId, int fromType, int streamMode) {
						// The dispatched room id is passed as both id arguments of enterRoomFresh.
						CommonUtil.enterRoomFresh(MainActivity.this, roomId, roomId, fromType, streamMode);
					}

					@Override
					public void onUserJump(long uId) {
						CommonUtil.startUserCard(MainActivity.this, uId, false, false, "", true);
					}

					@Override
					public void onWebJump(String url) {
						// This branch builds the ActionWebview intent from params.linkUrl and
						// params.title.
						Intent intent = new Intent(MainActivity.this, ActionWebview.class);
						intent.putExtra("ActionWebview.url", params.linkUrl);
						intent.putExtra("ActionWebview.title", params.title);
						startActivity(intent);
					}
				});
				return true;
			}
		}
		return false;
	}
	/**
	 * method on initViews, for delayed init
	 */
	private void initDelayed() {
		// view initialized
		rootView.post(new Runnable() {
			@Override
			public void run() {

				TaskManager.getInstance().deliverEvent("TransReceiver", new BaseRequest() {
					@Override
					public int getId() {
						return -65482;
					}
				});

				// Both playback controllers attach to rootView. onDestroy calls onEnd on each one
				// that exists.
				hostController = new BackPlayView(MainActivity.this, rootView);
				secondaryController = new AudioBackPlayView(MainActivity.this, rootView);

				loadStartupData();
				// 加载登录里的数据
				loadLoginData(true);

				logPayVersion();
			}
		});

	}

	/**
	 * When device info has not yet been uploaded, a logged-in user (id > 0) sends a DeviceInfo.
	 * Without a user id it requests the account balance instead, and device info is sent later
	 * from the 40000016 guest-id reply. Crash reports are sent on every call.
	 */
	private void loadStartupData() {
		if (!AppSettings.getInstance().isDeviceInfoUploaded()) {
			if (AppSettings.getInstance().getUserId() > 0) {
				HttpManager.getInstance().sendDeviceInfo(new DeviceInfo(this));
			} else {
				HttpManager.getInstance().requestAccountBalance();
			}
		}

		CrashHandler.getInstance().sendCrashReports();
	}

	/**
	 * Starts a new login only when the sign-in screen is not showing and there is no login token.
	 * Login type -1 goes through requestFollowStatus with the session token. Type 20 adds the
	 * open-platform extra; any other type uses the plain builder with the saved account.
	 */
	private void requestDeviceData(boolean loggingStart) {
		if (!AppSettings.getInstance().isSignInShown()
				&& AppSettings.getInstance().getLoginToken() == null) {
			if (AppSettings.getInstance().getLoginType() != -1) {
				int mLoginType = AppSettings.getInstance().getLoginType();
				if (20 == mLoginType) {
					HttpManager.getInstance().buildChatRequestWithExtra(mLoginType,
							AppSettings.getInstance().getLoginAccount(),
							AppSettings.getInstance().getOpenPlatformExtra(), null);
				} else {
					HttpManager.getInstance().buildChatRequest(mLoginType,
							AppSettings.getInstance().getLoginAccount(), null);
				}
			} else {
				HttpManager.getInstance().requestFollowStatus(AppSettings.getInstance().getSessionToken(), loggingStart);
			}
		}
	}

	/**
	 * Runs on the background executor, because constructing PayTask and reading its version
	 * happens off the UI thread here. The result is only logged.
	 */
	private void logPayVersion() {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String payVer = null;
				payVer = new PayTask(MainActivity.this).getVersion();
				DebugLog.debug(TAG,"PayTask version = " + payVer);
			}
		});
	}


	/**
	 * method on onCreate,  get the notify type and goto notifyActivity.
	 */
	private void gotoNotifyTarget() {
		if (notifyInfo != null) {
			String msType = notifyInfo.type;
			DebugLog.verbose(TAG, "gotoActivity , msType: " + msType);
			if (!TextUtils.isEmpty(msType)) {
				if (msType.equals("activity")) {  // 进入活动页
					Intent intent = new Intent(this, ActionWebview.class);
					intent.putExtra("ActionWebview.url", notifyInfo.url);
					intent.putExtra("ActionWebview.title", getString(R.string.activity_notify));
					startActivity(intent);
					// Records a stat remark carrying the notification's actId.
					StatRemark.insertRemarkArgs("96", "9601", new String[]{"actId", notifyInfo.actId});
				} else if (msType.equals("private")) {           // 聊天页
					tabController.selectTab("news");
				} else if (msType.equals("playing") || msType.equals("new") || msType.equals("star") || msType.equals("peer")) {   // 进入直播间
					// All four live-related types ("playing", "new", "star", "peer") open the same
					// room path; enterPushRoom tells "playing" apart from the rest.
					enterPushRoom();
				} else if (notifyInfo.type.equals("dynamic")) { // 进入动态详情页
					openDynamicPage();
				} else if (notifyInfo.type.equals("topic")) {  //进入话题
					openTopicPage();
				} else if (msType.equalsIgnoreCase("bindBack")) {
					//进入设置页面
					Intent intent = new Intent(this, SettingActivity.class);
					startActivity(intent);
				} else if (!msType.equalsIgnoreCase("resetPw") && notifyInfo.type.equals("signin")) {
					//进入签到
					signinPending = true;
				}
			}
		}
	}

	/**
	 * 打开话题页
	 */
	private void openTopicPage() {
		if (notifyInfo != null && notifyInfo.topicId != 0) {
			Intent intent = new Intent(this, TopicActivity.class);
			ActivityInfo activityInfo = new ActivityInfo();
			activityInfo.startTime = notifyInfo.topicId;
			activityInfo.title = notifyInfo.topicName;
			intent.putExtra("key_data", activityInfo);
			startActivity(intent);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The tab manager saves its own state rather than writing into outState; onResume also
		// calls restoreState.
		if (tabController != null) {
			tabController.saveState();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (tabController != null) {
			tabController.restoreState();
		}
	}

	/**
	 * Does nothing unless dynamicId is non-zero. The id is carried in FeedInfo.timestamp to the
	 * detail dialog.
	 */
	private void openDynamicPage() {
		if (notifyInfo != null && notifyInfo.dynamicId != 0) {
			FeedInfo feedInfo = new FeedInfo();
			feedInfo.timestamp = notifyInfo.dynamicId;
			new DynamicDetailDialog(this).createDialog(feedInfo).show2();
		}
	}

	@Override
	public void onBackPressed() {

		long curTime = System.currentTimeMillis();
		// Example: lastBackTime 10000 and a press at 11500 gives 1500 < 2000, so the app quits. A
		// press at 12500 gives 2500, which shows the toast again and resets lastBackTime to 12500.
		if (curTime - lastBackTime < KEY_DOUBLE_CLICK_TO_QUIT) {
			StatRemark.insertPage(this, "41", "97");
			// The app-wide quit runs before this activity finishes. The return skips the timestamp
			// update below.
			MeshowApp.getInstance().quit();
			finish();
			return;
		} else {
			CommonUtil.showShortToast((Context) this, getString(R.string.quit_again_toast));
		}
		lastBackTime = curTime;
	}

	/**
	 * On the background executor: saves a login record with null account data and type 5, then
	 * broadcasts 2007, 2035 and 2036; onMsg handles 2036 by leaving tab index 2 and clearing
	 * unread counts. Finally it clears chat messages, the login state and the settings.
	 */
	private void refreshAccountData() {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				LoginDatabase.getInstance(getApplicationContext()).saveLoginAsync(null, null, 0, 5);
				MessageCenter.getInstance().dispatch(
						new AppMessage(2007, 0L,
								0, null, null, null));
				MessageCenter.getInstance().dispatch(
						new AppMessage(2035, 0L, 0,
								null, null, null));
				MessageCenter.getInstance().dispatch(
						new AppMessage(2036, 0L, 0, null,
								null, null));
				ChatMessageManager.getInstance().clearMessages();
				AppSettings.getInstance().clearLoginState();
				AppSettings.getInstance().resetSettings();
			}
		});
	}

	/**
	 * Pushes with a user id of 0 or less are logged and dropped. AppConfig.loginCount becomes 1
	 * for "playing" and 2 for the other types.
	 */
	private void enterPushRoom() {
		if (notifyInfo != null) {
			long userId = notifyInfo.userId;
			if (userId <= 0) {
				DebugLog.error(TAG, "push message has an error no roomid");
				return;
			}

			try {
				// 正在直播为 1, 其余为 2
				if (notifyInfo.type.equals("playing")) {
					AppConfig.loginCount = 1;
				} else{
					AppConfig.loginCount = 2;
				}

				Intent intent = CommonUtil.enterRoomById(this, userId, userId,
						notifyInfo.roomSource, notifyInfo.streamType, enterFrom);
				// AppConfig.lastUpdateTime holds the last pushed room. Example: stored 0 and a
				// push for 500 stores 500 and adds no flag; a second push for 500 adds
				// REORDER_TO_FRONT; a push for 600 then adds SINGLE_TOP and stores 600.
				if (AppConfig.lastUpdateTime != 0){
					if (AppConfig.lastUpdateTime == userId){
						// 同一个房间
						AppConfig.lastUpdateTime = userId;
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					} else if (AppConfig.lastUpdateTime != userId){
						// 另一个房间
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						AppConfig.lastUpdateTime = userId;
					}
				} else {
					AppConfig.lastUpdateTime = userId;
				}
				CommonUtil.enterRoom(this, intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		// Tab state is restored on every resume, not only after a saved-state restore.
		super.onResume();

		if (tabController != null) {
			tabController.restoreState();
		}

		// One-shot: the intent flag read in initViews shows the wrong-password toast, wipes the
		// stored account off the UI thread, and is then cleared so later resumes skip it.
		if (showLoginError) {
			CommonUtil.showLongToast(this,
					getString(R.string.kk_id_pwd_wrong));
			refreshAccountData();
			showLoginError = false;
		}

		if (contentController != null) {
			contentController.show();
		}
		if (tabController != null) {
			tabController.refreshTabs();
		}

		// Once the casual guide is marked shown, any tip layout still attached is taken off the
		// root view.
		if (tipLayout != null && AppSettings.getInstance().isHasShowCasualGuide()) {
			rootView.removeView(tipLayout);
		}

		CommonSettings.getInstance().setKeyShowGuideBonus(false);

		if (CommonSettings.getInstance().isKeyShowGuideBonus() && !bonusShown && bonusController != null) {
			// 领取红包指引
			bonusController.show();
		}

		// 是否弹出后台回播提示
		if (wasPaused && !AppSettings.getInstance().isHasShowBackPlay() && AppSettings.getInstance().isHasOpenRoom() && contentController != null &&contentController.isShowing()) {
			showBackPlayTip();
		}

		// bonusController is created in initViews, so it is non-null by the first onResume.
		bonusController.onLoginReturned();

		StatService.getInstance().sendNow();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (contentController != null)
			contentController.pause();

		// Read by onResume's back-play tip check.
		wasPaused = true;
	}


	@Override
	protected void onNewIntent(Intent intent) {
		DebugLog.debug(TAG, "===1229  mainactivity onNewIntent");
		super.onNewIntent(intent);
		// A new intent replaces notifyInfo and routes it again; the default tab is not re-chosen.
		if (intent != null) {
			handleIntent(intent);
			gotoNotifyTarget();
		}
	}

	private void handleIntent(Intent intent) {
		// getSerializableExtra can return null or another type; both cases reset notifyInfo to
		// null, so a stale notification is never routed twice.
		Serializable obj = intent.getSerializableExtra("mesObject");
		if (obj != null && obj instanceof NotifyInfo) {
			notifyInfo = (NotifyInfo) obj;
		} else {
			notifyInfo = null;
		}
		enterFrom = intent.getStringExtra("enterFrom");
		networkTip = intent.getBooleanExtra("networkTip", false);
	}

	/**
	 * Submits the UserTask with this fixed id only when the configured bind-guide flag is exactly
	 * 1.
	 */
	private void requestRoomCheck() {
		if (ConfigHolder.getInstance().getConfig().getBindGuideFlag() == 1) {
			UserTask userTask = new UserTask(this, 10000027L);
			TaskRegistry.getInstance().submit(userTask);
		}
	}

	/**
	 * method on initViews . To load the data works after login
	 * 
	 */
	private void loadLoginData(boolean loggingStart) {

		if (!TextUtils.isEmpty(AppSettings.getInstance().getLoginToken())) {
			HttpManager.getInstance().requestSyncData();
			HttpManager.getInstance().requestUnreadNotify(false);

			HttpManager.getInstance().buildLogoutRequest();

			HttpManager.getInstance().requestGiftSummary();

			HttpManager.getInstance().requestRoomTag(
					AppSettings.getInstance().getUserId());

			HttpManager.getInstance().requestDefaultInfo();

			HttpManager.getInstance().createLogoutRequest();

			// The ping is sent only for bound accounts that are not visitors.
			if(AppSettings.getInstance().isAccountBound() && !AppSettings.getInstance().isVisitor()){
				HttpManager.getInstance().requestPing();
			}

			AppSettings.getInstance().resetClientIdIfChanged();

			// The context has to be set before loadMessages, which reads stored chat messages.
			ChatMessageManager.getInstance()
					.setContext(getApplicationContext());
			ChatMessageManager.getInstance().loadMessages();

			SnsInfoRequest receiveStatReq = new SnsInfoRequest(this,
					new ResultCallback<ReceiveTypeParser>() {

						@Override
						public void onResult(ReceiveTypeParser receiveParser) {
							// A zero from the server is stored as 1 for each of the three values.
							// Example: receiveType 0 and richLevel 5 store 1 and 5. Non-zero codes
							// store nothing.
							if (receiveParser.getCode() == 0L) {
								AppSettings
										.getInstance()
										.setReceiveType(
												receiveParser.receiveType == 0 ? 1
														: receiveParser.receiveType);
								AppSettings
										.getInstance()
										.setActorLevel(
												receiveParser.actorLevel == 0 ? 1
														: receiveParser.actorLevel);
								AppSettings
										.getInstance()
										.setRichLevel(
												receiveParser.richLevel == 0 ? 1
														: receiveParser.richLevel);
							}
						}
					});
			TaskRegistry.getInstance().submit(receiveStatReq);

			// 请求渠道ID和appId
			if (CommonSettings.getInstance().getProfileH() == 1) {
				setMessageCountFor(AppSettings.getInstance().getUserId(), 9);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown: dialogs and tabs are released first, then isRunning drops, then the listeners
		// are unregistered so that late replies no longer reach this instance.
		DebugLog.debug(TAG, "===1229  mainactivity onDestroy");

		super.onDestroy();

		// close dialog
		if (passwordDialog != null) {
			passwordDialog.close();
			passwordDialog = null;
		}

		if (tabController != null) {
			tabController.release();
		}

		isRunning = false;

		if (msgListenerId != null) {
			MessageCenter.getInstance().unregisterListener(msgListenerId);
			msgListenerId = null;
		}

		if (httpListenerId != null) {
			TaskManager.getInstance().unregister(httpListenerId);
			httpListenerId = null;
		}

		MessageDatabase2.release();

		UpdateManager.getInstance().release(this);
		// removeCallbacksAndMessages(null) also drops any logout runnables posted from onMsg that
		// have not yet run.
		delayHandler.removeMessages(msgThree);
		delayHandler.removeMessages(msgFour);
		delayHandler.removeMessages(msgOne);
		delayHandler.removeCallbacksAndMessages(null);

		if (hostController != null) {
			hostController.onEnd();
		}

		if (secondaryController != null) {
			secondaryController.onEnd();
		}

		if (contentController != null) {
			contentController.onEnd();
		}

		if (pendingData != null) {
			pendingData.clearAll();
			pendingData = null;
		}

		// 释放图片缓存
		BitmapCache.getInstance(this).clear();
		Glide.with(getApplicationContext()).onLowMemory();

		DeviceUtils.clearInputMethodViews(this);
	}

	/**
	 * The rc checks come before the switch on message type. Token-invalid codes 30001005 and
	 * 30001007 show the relogin dialog, and 20001006 shows the update dialog, only while this
	 * activity is on top. When it is not on top, the same codes fall through to the type switch.
	 */
	@Override
	public void onMsg(AppMessage msg) {
		DebugLog.verbose(TAG, "onMsg:" + msg);
		if (CommonUtil.isActivityTop(this) && (msg.getRc() == 30001005L || msg.getRc() == 30001007L)) {
			// account id invalid , the user then must show relogin dialog.
			if (!MainActivity.this.isFinishing() && msg.getMessageType() != 10001025) {
				CommonUtil.showReloginDialog(this, getString(R.string.app_name), getString(R.string.kk_error_http_invalid_token), false);
			}
		} else if (msg.getRc() == 20001006L && CommonUtil.isActivityTop(this)) {
			CommonUtil.showUpdateDialog(this);
		} else {
			switch (msg.getMessageType()) {
				case -65469: {
					if (tabController != null)
						tabController.selectTab("videochat");
				}
				break;

				// On rc 0 the install prompt appears only when the finished task's URL is the
				// update download URL.
				case 202: {
					// 下载完毕 弹出 安装窗口
					if (msg.getRc() == 0L) {

						DownloadTask task = (DownloadTask) msg.getData();
						if (UpdateManager.getInstance().isDownloadUrl(
								task.getUrl()))
							UpdateManager.getInstance().onApkDownloadComplete(
									this);
					}
				}
				break;

				case 204:
					// On rc 0, a finished request with id 4 has the file at its URL path deleted.
					if (msg.getRc() == 0L) {
						DownloadRequest request = (DownloadRequest) msg.getData();
						if (request != null
								&& request.getId() == 4) {
							File f = new File(request.getUrl());
							f.delete();
						}
					}
					break;

				// A count of -2 moves to tab index 0 and leaves the badges alone. Example: hParam
				// "news" with lParam 5 sets the news count to 5. -2 is sent by the 10001025 branch
				// and by onResult's -65516 status.
				case 2017: {
					AppMessage countInitMessage = msg;
					String tabId = countInitMessage.getHParam();
					int count = countInitMessage.getLParam();
					if (tabController != null) {
						if (count == -2) {
							tabController.setCurrentIndex(0);
						} else {
							tabController.setTabCount(tabId, count);
						}
					}
				}
				break;

				case 2018: {
					AppMessage countSetMessage = msg;
					String tabId = countSetMessage.getHParam();
					int count = countSetMessage.getLParam();
					if (tabController != null)
						tabController.setTabBadge(tabId, count);

				}
				break;

				// Leaves tab index 2 for "live" when it is current, then clears all unread counts.
				// Nothing happens without a tab controller.
				case 2036:
					if (tabController != null) {
						if (tabController.getCurrentIndex() == 2) {
							tabController.selectTab("live");
						}
						UnreadCounter.initInstance().clearAllUnread();
					}
					break;

				// The data slot must hold an Integer; a null would throw when unboxed. After the
				// download starts, this activity is brought back to the front.
				case 2044: {
					String str = msg.getHParam();
					UpdateManager.getInstance().startDownload(this, str,
							msg.getLParam(), ((Integer) msg.getData()).intValue());
					Intent intent = new Intent(this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
				break;

				case 10082:
				case 10083:
				case 10084:
				case 10085:
				case 10086:
					// Every share success is reported. Only 10085 and 10086 also show a success
					// toast; the other three codes stay silent.
					if (msg.getRc() == 0L) {
						ShareContent share = (ShareContent) msg.getData();
						RoomCommonUtils.reportShare(this, msg.getMessageType(), msg.getLParam(), share.userId, share.shareType,
								share.title, share.url);
						if (msg.getMessageType() == 10085) {
							CommonUtil.showShortToast((Context) this, ResUtil.getString("kk_room_share_qq") + ResUtil.getString("kk_room_share_success"));
							break;
						}
						if (msg.getMessageType() == 10086) {
							CommonUtil.showShortToast((Context) this, ResUtil.getString("kk_room_share_qqkj") + ResUtil.getString("kk_room_share_success"));
						}
					}
					break;

				// Updates the saved password under the last account, plus under the user id string
				// for account type -3 or the bound account for -4. Example: with user id 0 and
				// data 12345L the login record is saved for 12345; with user id 777 it is saved
				// for 777 whatever the data.
				case 10001005:
					if (msg.getRc() == 0L) {
						if (!TextUtils.isEmpty(msg.getLParamStr())) {
							CommonUtil.showShortToastById(this, R.string.kk_reset_pwd_success_tip);
						}
						String password = msg.getHParam();
						CommonUtil.updateSavedPassword(AppSettings.getInstance().getLastAccount(), password);
						if (AppSettings.getInstance().getAccountType() == -3) {
							CommonUtil.updateSavedPassword("" + AppSettings.getInstance().getUserId(), password);
						} else if (AppSettings.getInstance().getAccountType() == -4) {
							CommonUtil.updateSavedPassword(AppSettings.getInstance().getBoundAccount(), password);
						}
						long currentUserId = AppSettings.getInstance().getUserId();
						long loginUserId = currentUserId <= 0L && msg.getData() != null ? ((Long) msg.getData()).longValue() : currentUserId;
						requestRoomCheck();
						LoginDatabase.getInstance(getApplicationContext()).saveLoginAsync(loginUserId, null, 0, 3);
					}
					break;

				case 10001006:
				case 40000010:
				case 40001011:
					// Success only: the login-failed mark is cleared, the post-login requests are
					// reloaded and the room check runs. Failures are ignored.
					if (msg.getRc() == 0L) {
						loginFailed = false;
						loadLoginData(false);
						requestRoomCheck();
					}
					break;

				case 10001013:
				case 40000021:
				case 40000022: {
					// The retry progress dialog is dismissed for every result, success or not,
					// before the rc is examined.
					long rc = msg.getRc();
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					if (rc == 0L) {
						loginFailed = false;
						// Beyond the other success branch, this also runs the room login-success
						// hook and refreshes the "me" tab badges.
						loadLoginData(false);
						requestRoomCheck();
						RoomCommonUtils.onLoginSuccess(this);
						requestTabRedDots();
						break;
					}
					if (rc == 402101L && CommonUtil.isActivityTop(this)) {
						DebugLog.verbose(TAG, "msg:LOGIN_ACCOUNT_PROTECT");
						// The message data must be an AbnormalLoginParam for the protect dialog.
						RoomCommonUtils.showAccountProtectDialog(this, (AbnormalLoginParam) msg.getData());
						break;
					}
					if (msg.getLParam() < 0 && rc == 1030102L) {
						CommonUtil.showShortToast((Context) this, ErrorMessages.getErrorMessage(rc));
						// The logout is posted to delayHandler so it runs after this message
						// finishes. If the activity is destroyed first, onDestroy drops it.
						delayHandler.post(new Runnable() {
							@Override
							public void run() {
								RoomCommonUtils.logout();
							}
						});
						break;
					}
					if (rc == 1130110L && CommonUtil.isActivityTop(this)) {
						CommonUtil.showToast((Context) this, (CharSequence) ErrorMessages.getErrorMessage(rc));
						delayHandler.post(new Runnable() {
							@Override
							public void run() {
								RoomCommonUtils.logout();
							}
						});
						break;
					}
					if (rc != 1130104L && rc != 1130108L || !CommonUtil.isActivityTop(this)) {
						// Only one retry dialog at a time, and never for visitors. Both the cancel
						// button and dismiss clear the login state and broadcast logout
						// (10001025), except when Retry has started a new login.
						if (CommonUtil.isActivityTop(this) && !AppSettings.getInstance().isVisitor() && (retryDialog == null || !retryDialog.isShowing())) {
							retryDialog = new CustomDialog.AlertDialogBuilder(this);
							String errorMessage = ErrorMessages.getErrorMessage(rc);
							retryDialog.setMessage(errorMessage);
							retryDialog.setCancelable(false);
							retryDialog.setPositiveButton(R.string.kk_retry, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// This progress dialog stays up until the next 10001013,
									// 40000021 or 40000022 message arrives.
									loadingDialog = new CustomProgressDialog(MainActivity.this);
									loadingDialog.setMessage(getString(R.string.kk_logining));
									loadingDialog.setCanceledOnTouchOutside(false);
									loadingDialog.show();
									requestDeviceData(true);
								}
							});
							retryDialog.setNegativeButton(R.string.cancel_login, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AppSettings.getInstance().clearLoginState();
									MessageCenter.getInstance()
											.dispatch(new AppMessage(10001025, 0L, 0, null, null, null));
								}
							});
							retryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									if (loadingDialog != null && loadingDialog.isShowing()) {
										return;
									}
									AppSettings.getInstance().clearLoginState();
									MessageCenter.getInstance()
											.dispatch(new AppMessage(10001025, 0L, 0, null, null, null));
								}
							});
							retryDialog.create().show();
						}
						break;
					}
					// Reached only for rc 1130104 or 1130108 while on top: toast, a posted logout,
					// and a switch away from tab index 3 to "live".
					CommonUtil.showToast((Context) this, (CharSequence) ErrorMessages.getErrorMessage(rc));
					delayHandler.post(new Runnable() {
						@Override
						public void run() {
							RoomCommonUtils.logout();
						}
					});
					if (tabController != null && tabController.getCurrentIndex() == 3) {
						tabController.selectTab("live");
					}
					break;
				}

				case 10001025:
					if (msg.getRc() == 0L) {
						// Clears the pending lists, then asks for the tab reset through message
						// 2017 with count -2.
						if (pendingData != null) {
							if (pendingData.categories != null) {
								pendingData.categories.clear();
							}
							if (pendingData.counts != null) {
								pendingData.counts.clear();
							}
							pendingData = null;
						}

						MessageCenter.getInstance().dispatch(
								new AppMessage(2017,
										0L, -2, null, null,
										null));
					}
					break;

				case 10002046: {
					long rc = msg.getRc();
					if (rc == 0) {
						int c = msg.getLParam();
						// Negative or zero counts clear the "dis" badge; for example -3 sets it to
						// 0.
						if (c > 0) {
							tabController.setTabCount("dis", c);
						} else {
							tabController.setTabCount("dis", 0);
						}
					}
				}
				break;

				case 10005017:
				case 10005030:
					// On success, a reported count of 0 or less marks a password as needed, but
					// only for accounts that have none set.
					if (msg.getRc() == 0L && msg.getLParam() <= 0 && !AppSettings.getInstance().isPasswordSet()) {
						AppSettings.getInstance().setNeedSetPassword(true);
					}
					break;

				case 10005022: {
					String taskTag = msg.getHParam();
					// Task 10000001 with tag "1" adds the stored taskReward field rather than an
					// amount from the message.
					if (msg.getLParam() == 10000001 && taskTag != null && taskTag.equals("1")) {
						if (msg.getRc() == 0L) {
							long money = AppSettings.getInstance().getMoney() + taskReward;
							AppSettings.getInstance().setMoney(money);
							CommonUtil.showShortToastById(this, R.string.kk_task_getmoney_success);
							countHandler.sendEmptyMessage(MSG_COUNT_ASSETS_TAB);
							break;
						}
						CommonUtil.showShortToast((Context) this, ErrorMessages.getErrorMessage(msg.getRc()));
						break;
					}
					// Example: stored money 100 and lParamStr "30" gives 130. A non-numeric string
					// parses to 0, so money is unchanged, but the success toast and task state 2
					// still apply.
					if (msg.getLParam() == 10000007 && taskTag != null && taskTag.equals("10000007")) {
						if (msg.getRc() == 0L) {
							CommonUtil.showShortToastById(this, R.string.kk_task_getmoney_success);
							AppSettings.getInstance().setTaskState(2);
							long money;
							try {
								money = Long.parseLong(msg.getLParamStr());
							} catch (Exception ex) {
								DebugLog.error(TAG, "get task money ==error");
								money = 0;
							}
							if (money > 0) {
								DebugLog.error(TAG, "get task money ==" + money);
								money = money + AppSettings.getInstance().getMoney();
								AppSettings.getInstance().setMoney(money);
							}
							break;
						}
						CommonUtil.showShortToastById(this, R.string.kk_fill_first_get_present_error);
						break;
					}
					if (msg.getLParam() == 10000005) {
						// A missing or non-numeric extra counts as 0. A result of 0 still
						// refreshes the tab but shows no toast.
						long continouousTaskMoney = 0L;
						try {
							continouousTaskMoney = Long.parseLong(msg.getLParamStr());
						} catch (Exception ex) {
							DebugLog.error(TAG, "get task money ==error");
						}
						long money = AppSettings.getInstance().getMoney() + continouousTaskMoney;
						AppSettings.getInstance().setMoney(money);
						countHandler.sendEmptyMessage(MSG_COUNT_ASSETS_TAB);
						if (continouousTaskMoney > 0) {
							CommonUtil.showShortToastById(this, R.string.kk_task_get_continuous_money);
						}
						break;
					}
					// Tag "2": an unparsable amount adds 0, yet the success toast and the
					// assets-tab refresh still happen.
					if (taskTag != null && taskTag.equals("2")) {
						if (msg.getRc() == 0L) {
							long taskMoney = 0L;
							try {
								taskMoney = Long.parseLong(msg.getLParamStr());
							} catch (Exception ex) {
								DebugLog.error(TAG, "get task money ==error");
							}
							long money = AppSettings.getInstance().getMoney() + taskMoney;
							AppSettings.getInstance().setMoney(money);
							CommonUtil.showShortToastById(this, R.string.kk_task_getmoney_success);
							countHandler.sendEmptyMessage(MSG_COUNT_ASSETS_TAB);
							break;
						}
						CommonUtil.showShortToast((Context) this, ErrorMessages.getErrorMessage(msg.getRc()));
					}
					break;
				}

				case 10005044:
					if (msg.getRc() == 0L) {
					}
					break;

				case 10005057:
					if (msg.getRc() == 0L)
					{
						// Toasts appear only while the activity is on top. On rc 0 the current
						// stealth setting picks which toast to show.
						boolean isStealth = AppSettings.getInstance().isStealth();
						if (CommonUtil.isActivityTop(this)) {
							if (isStealth) {
								CommonUtil.showShortToastById(this, R.string.kk_make_invisible_text);
								if (AppSettings.getInstance().isStealthFirst()) {
									CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
									SpannableStringBuilder warningText = new SpannableStringBuilder(getString(R.string.kk_stealth_switch_tip));
									// Colours characters 10 to 13 of the tip; the tip string must
									// be at least 14 characters long, or setSpan throws.
									warningText.setSpan(new ForegroundColorSpan(0xFF60B8EA), 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									builder.setTitle(R.string.app_name);
									builder.setSpannableMessage(warningText);
									builder.setPositiveButton(R.string.kk_know, null);
									builder.create().show();
									// The first-time flag is cleared right after the tip is shown.
									CommonSettings.getInstance().setStealthFirst(false);
								}
							} else {
								CommonUtil.showShortToastById(this, R.string.kk_make_visible_text);
							}
						}
					} else {
						CommonUtil.showShortToastById(this, R.string.kk_stealth_switch_faild);
					}
					break;

				// Only failures give feedback; success is silent.
				case 10006106:
					if (msg.getRc() != 0L) {
						CommonUtil.showShortToastById(this, R.string.more_str_setting_fail);
					}
					break;

				//版本检查结果
				case 10007002:
					// The data slot is passed to UpdateManager as a VersionCheckParser.
					DebugLog.info(TAG, "check version rc=" + msg.getRc());
					UpdateManager.getInstance().onCheckResult(this, msg.getRc(), (VersionCheckParser) msg.getData());
					break;

				case 10007006:
					DebugLog.info(TAG, "GuestLogin rc=" + msg.getRc());
					// An rc of 91 is logged as a timeout and the guest login is retried. Any other
					// rc is only logged.
					if (msg.getRc() == 91L) {
						DebugLog.info(TAG, "GuestLogin time out ,retry");
						HttpManager.getInstance().requestGuestLogin();
					}
					break;

				case 10008006: {
					long rc = msg.getRc();
					if (rc == 0L) {
						// When the stored room id equals 3, a seat number is also parsed from
						// lParamStr; a non-numeric string throws. The data slot must hold an
						// Integer family id.
						AppSettings
								.getInstance()
								.setCurrentRoomId(msg.getLParam());
						if (AppSettings.getInstance().getCurrentRoomId() == 3) {
							AppSettings
									.getInstance()
									.setRoomSeat(
											Integer.parseInt(msg.getLParamStr()));
						}
						int familyId = (Integer) msg.getData();
						AppSettings.getInstance().setFamilyId(familyId);
						AppSettings
								.getInstance()
								.setRoomPassword(msg.getHParam());
					}
				}
				break;

				case 40000012:
					if (msg.getRc() == 0L) {
						requestRoomCheck();
						// For login type -1, the MD5 of the new password is stored and saved to
						// the login record with type 3. It is then hidden and closed, and the
						// three password flags are updated.
						if (AppSettings.getInstance().getLoginType() == -1) {
							String password = msg.getHParam();
							if (password != null) {
								String passwordMd5 = Md5Util.md5(password);
								AppSettings.getInstance().setPasswordMd5(passwordMd5);
								LoginDatabase.getInstance(getApplicationContext())
										.saveLoginAsync(AppSettings.getInstance().getUserId(), passwordMd5, 0, 3);
							}
						}
						if (passwordDialog != null) {
							passwordDialog.hide();
						}
						if (passwordDialog != null) {
							passwordDialog.close();
							passwordDialog = null;
						}
						if (CommonUtil.isActivityTop(this)) {
							CommonUtil.showShortToastById(this, R.string.kk_set_password_ok);
						}
						AppSettings.getInstance().setPasswordSet(true);
						AppSettings.getInstance().setNeedSetPassword(false);
						AppSettings.getInstance().setPasswordTipShown(false);
						break;
					}
					// Failures with a positive lParam change nothing.
					if (msg.getRc() != 0L && msg.getLParam() <= 0) {
						if (passwordDialog != null) {
							passwordDialog.hide();
						}
						if (CommonUtil.isActivityTop(this)) {
							CommonUtil.showShortToastById(this, R.string.kk_set_password_failed);
						}
					}
					break;

				//获取访客的ID
				case 40000016:
					if (msg.getRc() == 0L) {
						// hParam must be numeric or parseLong throws. An id of 0 or less is only
						// logged.
						long guestId = Long.parseLong(msg.getHParam());
						if (guestId > 0L) {
							DebugLog.info(TAG, "get userId =" + guestId);
							AppSettings.getInstance().setUserId(guestId);
							if (!AppSettings.getInstance().isDeviceInfoUploaded()) {
								DebugLog.info(TAG, "sendDeviceInfo HTTP_GET_MOBILE_GUEST_USER");
								HttpManager.getInstance().sendDeviceInfo(new DeviceInfo(this));
							}
							DebugLog.info(TAG, "GuestLogin (AainActivity)");
							HttpManager.getInstance().requestGuestLogin();
							break;
						}
						DebugLog.error(TAG, "get userId error=" + guestId);
						break;
					}
					DebugLog.error(TAG, "error tag=40000016,return =" + msg.getRc());
					break;

				case 50006102:
					if (msg.getRc() == 0L) {
						// Visitors get both counts zeroed. Otherwise a hParam of "true"
						// (Boolean.valueOf ignores case) first triggers a message refresh, and
						// lParam then becomes the stored count. Example: "true" and 4 refresh,
						// then set 4.
						if (AppSettings.getInstance().isVisitor()) {
							DebugLog.info(TAG, "hahaha HTTP_GET_NEW_MESSAGE_COUNT isVisitor");
							countHandler.sendEmptyMessage(MSG_COUNT_NUM);
							break;
						}
						DebugLog.info(TAG, "hahaha HTTP_GET_NEW_MESSAGE_COUNT " + msg.getHParam() + " setHttpCount " + msg.getLParam());
						if (Boolean.valueOf(msg.getHParam())) {
							countHandler.sendEmptyMessage(MSG_REFRESH_MESSAGE);
						}
						Message message = countHandler.obtainMessage(MSG_COUNT_NUM_SET);
						message.arg1 = msg.getLParam();
						message.sendToTarget();
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Two independent requests, each of which can set the "me" badge to 1 unless "me" is the
	 * current tab. A single poster in state 3 is enough; for the other request, check state 2 or 0
	 * is enough.
	 */
	private void requestTabRedDots() {
		SettingsRequest2 postersParserRequest = new SettingsRequest2(this, new ResultCallback<PostersParser>() {
			@Override
			public void onResult(PostersParser parser) throws Exception {
				if (parser.isSuccess()) {
					boolean hasRunning = false;
					for (PosterItem i : parser.posters) {
						if (i.state == 3) {
							hasRunning = true;
							break;
						}
					}
					// 有状态为3的海报，并且当前不在"me"页，则设置小红点
					if (hasRunning && !tabController.getCurrentTabId().equals("me")) {
						tabController.setTabCount("me", 1);
					}
				}
			}
		});
		TaskRegistry.getInstance().submit(postersParserRequest);

		SnsConfigRequest openConfigRequest = new SnsConfigRequest(this, new ResultCallback<CheckCountParser>() {
			@Override
			public void onResult(CheckCountParser parser) throws Exception {
				if (parser.isSuccess()) {
					if ((parser.checkState == 2 || parser.checkState == 0) &&
							!tabController.getCurrentTabId().equals("me")) {
						tabController.setTabCount("me", 1);
					}
				}
			}
		});
		TaskRegistry.getInstance().submit(openConfigRequest);
	}

	/**
	 * 半透明蒙层，带手指滑动动画指示
	 */
	private void showGuideOverlay() {
		if (!AppSettings.getInstance().isHasShowGuideFinding()) {
			AppSettings.getInstance().setHasShowGuideFinding(true);
			if (guideOverlay == null) {
				guideOverlay = new RelativeLayout(this);
				guideOverlay.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				guideOverlay.setBackgroundResource(R.color.kk_black_50);

				rootView.addView(guideOverlay);
			} else {
				guideOverlay.removeAllViews();
			}

			// The circle box is 100 dp square, aligned to the parent's right edge with a 45 dp top
			// margin. All three circle images share one set of layout params.
			int circleSize = CommonUtil.dpToPxCtx(this, 100);

			RelativeLayout circleOverlay = new RelativeLayout(this);
			LayoutParams circleParams = new LayoutParams(circleSize, circleSize);
			circleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			circleParams.topMargin =CommonUtil.dpToPxCtx(this, 45);
			circleOverlay.setLayoutParams(circleParams);
			guideOverlay.addView(circleOverlay);

			final ImageView circleFull = new ImageView(this);
			circleFull.setImageResource(R.drawable.kk_guide_circle_full);
			LayoutParams circleFullParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			circleFullParams.leftMargin = CommonUtil.dpToPxCtx(this, 68);
			circleFullParams.topMargin = CommonUtil.dpToPxCtx(this, 18);
			circleFull.setLayoutParams(circleFullParams);
			circleOverlay.addView(circleFull);
			final ImageView ringLine = new ImageView(this);
			ringLine.setImageResource(R.drawable.kk_guide_circle_line);
			ringLine.setLayoutParams(circleFullParams);
			circleOverlay.addView(ringLine);
			final ImageView pulseLine = new ImageView(this);
			pulseLine.setImageResource(R.drawable.kk_guide_circle_line);
			pulseLine.setLayoutParams(circleFullParams);
			circleOverlay.addView(pulseLine);
			pulseLine.setVisibility(View.GONE);

			final ImageView fingerMove = new ImageView(this);
			fingerMove.setImageResource(R.drawable.kk_finger_move_left);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			fingerMove.setLayoutParams(params);
			circleOverlay.addView(fingerMove);

			// Travel distance is 100 dp minus 59 dp, so 41 dp. The finger move lasts 800 ms after
			// a 1000 ms start offset and keeps its end position.
			int distance = circleSize - CommonUtil.dpToPxCtx(this, 59);
			TranslateAnimation ani = AnimationHelper.createTranslate(800, 0, distance, 0, -distance);
			ani.setFillAfter(true);
			ani.setStartOffset(1000);
			fingerMove.startAnimation(ani);

			// When the finger stops, the full circle pulses between alpha 1 and 0.5. One ring
			// grows to twice its size while fading over 2000 ms, and the second ring starts 1000
			// ms later, so the pulses alternate.
			ani.setAnimationListener(new AnimationAdapter() {
				@Override
				public void onAnimationEnd(Animation animation) {
					guideAnimationEnded = true;
					// 完整圆圈闪烁
					AlphaAnimation alpha = AnimationHelper.createAlpha(1000, 1, 0.5F);
					alpha.setRepeatMode(Animation.REVERSE);
					alpha.setRepeatCount(Animation.INFINITE);
					circleFull.startAnimation(alpha);

					// 扩散线
					final int duration = 2000;
					AlphaAnimation alpha2 = AnimationHelper.createAlpha(duration, 1, 0);
					alpha2.setRepeatCount(Animation.INFINITE);
					ScaleAnimation scale = AnimationHelper.createScale(duration, 1, 2, 1, 2);
					scale.setRepeatCount(Animation.INFINITE);
					AnimationSet set = new AnimationSet(false);
					set.addAnimation(alpha2);
					set.addAnimation(scale);
					ringLine.startAnimation(set);

					pulseLine.postDelayed(new Runnable() {
						@Override
						public void run() {
							AlphaAnimation alpha = AnimationHelper.createAlpha(duration, 1, 0);
							alpha.setRepeatCount(Animation.INFINITE);
							ScaleAnimation scale = AnimationHelper.createScale(duration, 1, 2, 1, 2);
							scale.setRepeatCount(Animation.INFINITE);
							AnimationSet set = new AnimationSet(false);
							set.addAnimation(alpha);
							set.addAnimation(scale);
							pulseLine.setVisibility(View.VISIBLE);
							pulseLine.startAnimation(set);
						}
					}, 1000);
				}
			});

			ImageView guideText = new ImageView(this);
			guideText.setImageResource(R.drawable.kk_indicate_guide_text);
			LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Uses the app-wide AppConfig.screenWidth, not the screenWidth field: a quarter of it.
			params1.leftMargin = AppConfig.screenWidth / 4;
			params1.topMargin = CommonUtil.dpToPxCtx(this, 90);
			guideText.setLayoutParams(params1);
			guideOverlay.addView(guideText);

			guideOverlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored until the finger animation has ended; after that, a tap
					// stops all three animations and removes the overlay.
					if (guideAnimationEnded) {
						circleFull.clearAnimation();
						ringLine.clearAnimation();
						pulseLine.clearAnimation();
						rootView.removeView(guideOverlay);
					}
				}
			});
		}
	}

	/**
	 * Set true by the finger animation's end listener; it gates dismissal of the guide overlay.
	 */
	private boolean guideAnimationEnded = false;

	private void showBackPlayTip() {
		// Shows only once, because the flag is set first. The container is created on first use
		// and then reused.
		if (!AppSettings.getInstance().isHasShowBackPlay()) {
			AppSettings.getInstance().setHasShowBackPlay(true);
			if (backPlayTipLayout == null) {
				backPlayTipLayout = new RelativeLayout(this);
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				backPlayTipLayout.setLayoutParams(params);
				rootView.addView(backPlayTipLayout);
			}

			backPlayTipLayout.setVisibility(View.VISIBLE);

			ImageView bg = new ImageView(this);
			bg.setId(R.id.bg_id);
			bg.setBackgroundResource(R.drawable.kk_back_play_tip_bg);

			LayoutParams bgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			bgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			bgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bgParams.bottomMargin = CommonUtil.dpToPxCtx(this, 72);
			bg.setLayoutParams(bgParams);

			backPlayTipLayout.addView(bg);

			TextView txt = new TextView(this);
			txt.setText(R.string.kk_back_play_tip);
			txt.setTextColor(getResources().getColor(R.color.kk_text_white));

			LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The text sits 10 dp below the top edge of the background image, found through its
			// id.
			param.addRule(RelativeLayout.ALIGN_TOP, bg.getId());
			param.topMargin = CommonUtil.dpToPxCtx(this, 10);
			txt.setLayoutParams(param);

			backPlayTipLayout.addView(txt);

			backPlayTipLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rootView.removeView(backPlayTipLayout);
				}
			});

			// Fades in over 1000 ms, then out over 2500 ms. Afterwards the layout stays attached
			// with alpha 0 until a tap or msgFour removes it.
			ObjectAnimator ani1 = ObjectAnimator.ofFloat(backPlayTipLayout, "alpha", 0, 1);
			ani1.setDuration(1000);
			ObjectAnimator ani2 = ObjectAnimator.ofFloat(backPlayTipLayout, "alpha", 1, 0);
			ani2.setDuration(2500);


			AnimatorSet set = new AnimatorSet();
			set.play(ani1).before(ani2);
			set.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes 10103 and 10104 pass the result to the Tencent SDK with the share and
		// login listeners.
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					CommonUtil.qqShareListener);
		}

		if (requestCode == 10104) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					CommonUtil.qqLoginListener);
		}

		// Every result is also offered to the scan parser, and the text it returns is toasted.
		CommonUtil.showToastSafely(ScanUtil.parseScanResult(requestCode, resultCode, data));
	}

	@Override
	protected ActivityCallback initCallback() {
		CallbackBuilder builder = new CallbackBuilder();
		builder.setCallback(new VideoPickHandler(this));
		return builder.build();
	}

	@Override
	public void onResult(BaseParser parser) throws Exception {
		// Only ParseResult instances are examined. Status -65516 closes any active room socket,
		// clears unread counts and resets the tabs through 2017 with -2. Status -65501 closes the
		// socket and hides the bonus guide; -65440 only hides the guide.
		if (parser instanceof ParseResult) {
			if (parser.getStatus() == -65516) {
				if (RoomSocketManager.isActive()){
					RoomSocketManager.getInstance().closeSocket();
				}
				UnreadCounter.initInstance().clearAllUnread();
				MessageCenter.getInstance().dispatch(
						new AppMessage(
								2017,
								0L,
								-2, null, null, null));
			} else if (parser.getStatus() == -65501) {
				if (RoomSocketManager.isActive()){
					RoomSocketManager.getInstance().closeSocket();
				}
				if (bonusController != null) {
					bonusController.hideGuide();
				}
			} else if (parser.getStatus() == -65440) {
				if (bonusController != null) {
					bonusController.hideGuide();
				}
			} else if (parser.getStatus() == -65434 && tabController != null) {
			}
		}
	}


	@Override
	protected void protectApp() {
		MainActivity.isRunning = false;
		Loading.loadingLaunched = false;
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				getApplication().getPackageName());
		PendingIntent restartIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, intent,
				PendingIntent.FLAG_ONE_SHOT);
		// 退出程序
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
				restartIntent); // 100毫秒后重启应用
		finish();
		System.exit(0);
	}

	/**
	 * Stores the app id and channel id only when the reply succeeds. The log shows empty strings
	 * on failure.
	 */
	private void setMessageCountFor(long userId, int roomSource) {
		DebugLog.info(TAG, "requestMyAppIdAndChannelId **  request ** userId = " + userId + " ** roomSource = " + roomSource);
		TaskRegistry.getInstance()
				.submit(new TimedTask(userId, roomSource, new ResultCallback<ChannelIdParser>() {
			@Override
			public void onResult(ChannelIdParser parser) throws Exception {
				String appId = "";
				String channelId = "";
				if (parser.isSuccess()) {
					appId = parser.getAppId();
					channelId = parser.getChannelId();
					CommonSettings.getInstance().setAppId(appId);
					CommonSettings.getInstance().setChannelId(channelId);
				}
				DebugLog.info(TAG,
						"requestMyAppIdAndChannelId **  onResponse ** appId = " + appId + " ** channelId = " + channelId);
			}
		}));
	}

	// -------------------------------handler-------------------------------

	/**
	 * set default backPlayTab number, there is no red point at begin.
	 */
	private final int MSG_COUNT_NUM = 10;

	/**
	 * set backPlayTab number at specified number.
	 */
	private final int MSG_COUNT_NUM_SET = 11;


	/**
	 * Each of these four codes is re-sent unchanged as the AppMessage type of the same number.
	 */
	private static final int MSG_REFRESH_MESSAGE = 2008;
	private static final int MSG_REFRESH_FAMILY_APPLY = 2037;
	private static final int MSG_COUNT_ASSETS_TAB = 10091;
	private static final int MSG_COUNT_RICH_TAB_WEIGHT = 10099;

	/**
	 * Created on the activity's thread, so messages sent from onMsg are handled on the main
	 * thread. MSG_COUNT_NUM zeroes the message and IM counts, and MSG_COUNT_NUM_SET stores arg1 as
	 * the count.
	 */
	private Handler countHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AppMessage backPlayCountMsg;
			switch (msg.what) {
				case MSG_COUNT_NUM:
					AppSettings.getInstance().setMessageCount(0);
					AppSettings.getInstance().setImMessageCount(0, false);
					break;
				case MSG_COUNT_NUM_SET:
					int count = msg.arg1;// 这个字段是请求到的未读数量
					AppSettings.getInstance().setMessageCount(count);
					break;
				case MSG_REFRESH_MESSAGE:
					backPlayCountMsg = new AppMessage(
							2008, 0L, 0, null, null,
							null);
					MessageCenter.getInstance().dispatch(backPlayCountMsg);
					break;
				case MSG_REFRESH_FAMILY_APPLY:
					backPlayCountMsg = new AppMessage(
							2037, 0L, 0, null, null,
							null);
					MessageCenter.getInstance().dispatch(backPlayCountMsg);
					break;
				case MSG_COUNT_ASSETS_TAB:
					backPlayCountMsg = new AppMessage(
							10091, 0L, 0, null,
							null, null);
					MessageCenter.getInstance().dispatch(backPlayCountMsg);
					break;
				case MSG_COUNT_RICH_TAB_WEIGHT:
					backPlayCountMsg = new AppMessage(
							10099, 0L, 0, null, null,
							null);
					MessageCenter.getInstance().dispatch(backPlayCountMsg);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * msgThree marks the casual guide as shown only when a room has been opened; otherwise the
	 * next onCreate schedules it again. msgFour shows the guide overlay on tab index 0 and removes
	 * a back-play tip that is still shown.
	 */
	Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case msgThree:
					if (AppSettings.getInstance().isHasOpenRoom()) {
						AppSettings.getInstance().setHasShowCasualGuide(true);
					}

					break;
				case msgFour:
					if (tabController != null) {
						if (tabController.getCurrentIndex() == 0){
							showGuideOverlay();
						}
					}
					if (backPlayTipLayout != null && backPlayTipLayout.isShown()) {
						rootView.removeView(backPlayTipLayout);
					}
					break;
				default:
					break;

			}
		}
	};

}

/*
 * Hosts an in-app web page in a WebView and connects it to native screens and account data.
 * onCreate reads the target URL from the Intent and tries to redirect room or family links to
 * native activities. It then configures the WebView, exposes three JavaScript bridge objects and
 * loads the page, and PageClient repeats the URL bookkeeping and redirect check on every
 * navigation. The bridges let the page read and update the userinfo map, which is rebuilt from
 * CommonSettings on each page start and on resume; they also let it show dialogs, share, launch
 * activities and close the screen. When a room id was passed in and the user did not press back,
 * finish() dispatches a 2043 message that carries mRc.
 */
package com.galmeto.meshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.cfg.EnvConfig;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.UserLiveParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.manager.callback.EncryptAccountRequest;
import com.galmeto.kkcommon.net.manager.callback.UserProfileRequest;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.EncryptAccount;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.request.LotteryInfoRequest;
import com.galmeto.meshow.room.struct.LotteryInfo;
import com.galmeto.meshow.bonusshare.ShareDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with MessageCenter in onCreate under the key kept in mCallBackKey, and
 * unregisters in onDestroy.
 */
public class ActionWebview extends BaseActivity implements MessageCenter.MessageListener {
	private TextView titleTextView;
	/**
	 * Intent extra keys read in onCreate and initViews: the bar title, the page URL (an empty URL
	 * closes the screen through a dialog), and whether the close button shows (default true).
	 */
	public static final String WEB_TITLE = "ActionWebview.title";
	public static final String WEB_URL = "ActionWebview.url";
	public static final String WEB_NEED_RIGHT_BUTTON = "ActionWebview.isShow";
	/**
	 * Global names under which the bridge objects are exposed to page scripts. For example, a page
	 * calls window.gameAPIJava.sendMessage(...) to reach GameInterface. The LoginBridge
	 * registration uses a literal that equals LOTTERY_SCRIPT_FLAG.
	 */
	private static final String JAVA_SCRIPT_FLAG = "Application";
	private static final String GAME_SCRIPT_FLAG = "gameAPIJava";
	private static final String LOTTERY_SCRIPT_FLAG = "KKlottery";
	private static final String BACK_CONRIRM_STRING = "kk://back.bubble.true";
	public static final String KEY_ROOM_ID = "roomId";
	/**
	 * Share extras read by initViews; a non-empty share content is what makes the title bar's
	 * share button appear.
	 */
	public static final String WEB_SHARE_CONTNET = "com.galmeto.meshow.ActionWebview.shareContent";
	public static final String WEB_SHARE_IMAGE = "com.galmeto.meshow.ActionWebview.shareImageUrl";
	public static final String WEB_SHARE_URL = "com.galmeto.meshow.ActionWebview.shareUrl";
	public static final String WEB_SHARE_TITLE = "com.galmeto.meshow.ActionWebview.shareTitle";

	// 是否显示h5页面的title
	public static final String WEB_IS_SHOW_H5_TITLE = "ActionWebview.isShowH5Title";
	/**
	 * Read in onCreate with default 15; goChatRoom writes the same key into the room Intent using
	 * the value parsed from the link.
	 */
	public static final String KEY_ROOM_SOURCE = "roomSource";

	private static final String H5_SHARE_TITLE = "title";
	private static final String H5_SHARE_CONTENT = "content";
	private static final String H5_SHARE_URL = "shareUrl";
	private static final String H5_SHARE_IMAGE = "imgUrl";
	private static final String ROOM_MODE = "mode";

	private static final String USERID = "userId";
	private static final String TOKEN = "token";
	private static final String SEX = "sex";
	private static final String AVATARURL = "avatarUrl";
	private static final String CURRENTMONEY = "currentMoney";
	private static final String CURRENTDIAMOND = "currentDiamond";
	private static final String CURRENTGOLD = "currentGold";
	private static final String NICKNAME = "nickName";
	private static final String PHONENUMBER = "phoneNumber";
	private static final String RICHLV = "richLv";
	private static final String VIPTYPE = "vipType";
	private static final String ISACTOR = "isActor";
	private static final String APPID = "appId";

	/**
	 * The URL the activity was opened with. isActivityBack compares the current page with it, so
	 * back on the first page closes the activity instead of navigating WebView history.
	 */
	private String msTempUrl;
	/**
	 * Set after startCustomActivity launches another screen; onResume then refreshes userinfo,
	 * pokes the page's reload or onResume hook, and clears it.
	 */
	private boolean mbFlag;// js 是否需要刷新

	// 签到分享的相关信息
	private ShareDialog mBonusSharePop;

	private RoomPopper mSharePoper;
	private String shareTitle;
	private String shareContent;
	private String shareImagUrl;
	private String shareUrl;
	private TextView shareText;
	private CustomProgressDialog mProgress;
	/**
	 * Per-page data handed to scripts. resetUserInfo, getJsonUserinfo and setProperty's block all
	 * lock on this activity, so a rebuild and a read or update do not interleave.
	 */
	private HashMap<String, String> userinfo = new HashMap<String, String>();
	/**
	 * Set by onTicketPurchased and passed as the "roomConnect" extra when goChatRoom later opens a
	 * room.
	 */
	private boolean isBuyTicketState = false;
	/**
	 * Only onProgressChanged takes this lock.
	 */
	private Object lock = new Object();

	public static final String SUNSHINE_AWARDS = "http://www.site1.example/m/sunshineAward/index.php";

	private String title;
	private ProgressBar mHTopProgressBar, mCenterProgressBar;
	private TextView mLoadingText;
	private WebView webView;
	private boolean isShowBack;
	private long mRoomId;
	private String mCallBackKey;
	/**
	 * Result code carried in the message that finish() dispatches; startLiveRoom and
	 * onTicketPurchased set it to OK, while back and close reset it to CANCELED.
	 */
	private int mRc = Activity.RESULT_CANCELED;
	/**
	 * Created during activity construction on the main thread. Posting here moves bridge calls,
	 * which WebView runs on a background thread, onto the UI thread before they touch views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * URL of the current page, updated on every onPageStarted and shouldOverrideUrlLoading. It
	 * drives setRechargePage, the token decision in resetUserInfo and the page checks in
	 * shareBonus.
	 */
	private String msUrl;
	/**
	 * Set when an external chat link is launched; the next onResume steps the WebView back once
	 * and clears it.
	 */
	private boolean mbGotoQQ = false;
	private boolean isShowH5Title = false;
	private int roomSource;
	/**
	 * Once any back press happens, finish() skips the room notification.
	 */
	private boolean isBackPressed = false;
	/**
	 * Set only by the close button; it makes isActivityBack return true even when the WebView
	 * still has history.
	 */
	private boolean finish = false;
	
	/**
	 * App cache limit: 8 × 1024 × 1024 = 8,388,608 bytes; the long literal makes the last
	 * multiplication produce a Long.
	 */
	public static final Long WEB_GAME_CACH_MAX_SIZE = 8 * 1024 * 1024l;
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		// The returned key is the only handle for unregistering, so it is kept for onDestroy.
		mCallBackKey = MessageCenter.getInstance().registerListener(this);
		msUrl = getIntent().getStringExtra(WEB_URL);
		DebugLog.info(TAG, "url=" + msUrl);
		// Runs before the empty-URL check; setRechargePage itself does nothing on an empty URL.
		setRechargePage();
		roomSource = getIntent().getIntExtra(KEY_ROOM_SOURCE, 15);
		// Returning here skips initViews, so webView stays null; onDestroy and isActivityBack both
		// check for a null webView.
		if (TextUtils.isEmpty(msUrl)) {
			CommonUtil.showFinishDialog(this, R.string.send_request_failed);
			return;
		} else {
			mRoomId = getIntent().getLongExtra(KEY_ROOM_ID, 0l);
			isShowBack = getIntent().getBooleanExtra(WEB_NEED_RIGHT_BUTTON, true);
			msTempUrl = msUrl;
			// The result is ignored. The page is still configured and loaded even when a native
			// screen was started; a room redirect finishes this activity later, from the request
			// callback.
			if (goOtherPage(msTempUrl)) {
			}
			initViews();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// On API 21 and later, http content inside an https page is blocked.
				webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			}

			webView.getSettings().setJavaScriptEnabled(true);
			webView.setClickable(true);
			webView.setDownloadListener(new DownloadHandler());
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setSupportZoom(true);
			webView.setWebViewClient(new PageClient());
			webView.setWebChromeClient(new ProgressChromeClient());
			// Page scripts reach these objects by the given global names; every annotated bridge
			// method runs on a WebView background thread.
			webView.addJavascriptInterface(new JavaScriptInterface(), JAVA_SCRIPT_FLAG); // Add interface
			webView.addJavascriptInterface(new GameInterface(), GAME_SCRIPT_FLAG); // Add interface
			webView.addJavascriptInterface(new LoginBridge(), "KKlottery");

			// 开启DOM缓存，关闭的话H5自身的一些操作是无效的

			// 开启localStorage缓存，关闭的话H5的 localStorage是无效的
			webView.getSettings().setDomStorageEnabled(true);

			// 开启File缓存
			webView.getSettings().setAllowFileAccess(true);

			// 开启应用程序缓存
			webView.getSettings().setAppCacheEnabled(true);

			// LOAD_DEFAULT follows the HTTP cache headers; the app cache limit is set right after.
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			webView.getSettings().setAppCacheMaxSize(WEB_GAME_CACH_MAX_SIZE);
			
			// Consuming the long press keeps the WebView from starting text selection or its
			// context menu.
			webView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Starts with no layer; a page can switch to a hardware layer later through
				// openHardware.
				webView.setLayerType(View.LAYER_TYPE_NONE, null);
			}

			isShowH5Title = getIntent().getBooleanExtra(WEB_IS_SHOW_H5_TITLE, false);
			try {
				// Appends the marker to the default agent with no separator, e.g. "<default
				// agent>LiveApp Native/<versionName>", so pages can detect the native shell.
				String userAgent = webView.getSettings().getUserAgentString()+"LiveApp Native/" +this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				DebugLog.info(TAG, "set useragent = " + userAgent);
				webView.getSettings().setUserAgentString(userAgent);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Must run after msUrl is set, because whether the token is included depends on the
			// page URL.
			resetUserInfo();
			// Skips the load when the activity is already finishing.
			if (!isFinishing() && !TextUtils.isEmpty(msUrl)) {
				webView.loadUrl(msUrl);
			}
		}
	}

	protected int getLayout() {
		return R.layout.kk_meshow_room_webviewer;
	}

	/**
	 * The first substring match wins, in the order written, and contains is case-sensitive. A URL
	 * with "diamond_vip" matches "vip" and gets "106" before the diamond branch is reached, and
	 * ".../car/vip" also gets "106", not "108". A URL that matches nothing leaves the pending tag
	 * as it was.
	 */
	private void setRechargePage() {
		if (!TextUtils.isEmpty(msUrl)) {
			if (msUrl.contains("vip")) {
				// vip
				CommonSettings.getInstance().setPendingTag("106");
			} else if (msUrl.contains("Vip")) {
				// diamond_vip
				CommonSettings.getInstance().setPendingTag("106");
			} else if (msUrl.contains("car")) {
				// car
				CommonSettings.getInstance().setPendingTag("108");
			} else if (msUrl.contains("ticket")) {
				// ticket
				CommonSettings.getInstance().setPendingTag("109");
			} else if (msUrl.contains("nobility")) {
				// pay_nobility
				CommonSettings.getInstance().setPendingTag("217");
			} else if (msUrl.contains("diamond") || msUrl.contains("h5-game")) {
				// pay_diamond
				long sessionTime = CommonSettings.getInstance().getSessionTime();
				// The tag is the session time plus 9000, written in decimal: a session time of
				// 5000 gives "14000".
				CommonSettings.getInstance().setPendingTag((sessionTime + 9 * 1000) + "");
			}
		}
	}

	/**
	 * Clearing first means keys from the previous page, such as a token, are dropped when
	 * navigation reaches a page that no longer qualifies. Six keys are always written (sex,
	 * currentMoney, richLv, vipType, isActor, appId); the rest appear only when their source value
	 * is set.
	 */
	private synchronized void resetUserInfo() {
		userinfo.clear();

		if (CommonSettings.getInstance().getUserId() > 0) {
			userinfo.put("userId", String.valueOf(CommonSettings.getInstance().getUserId()));
		}
		// 兼容模式／渠道包打开的主站Url可以带token
		if (GlobalConfig.isCompat || ((!TextUtils.isEmpty(CommonSettings.getInstance().getToken())) && isKKUrlOrInternalChannel())) {
			userinfo.put("token", CommonSettings.getInstance().getToken());
		}
		userinfo.put("sex", String.valueOf(CommonSettings.getInstance().getProfileSubLevel()));
		if (!TextUtils.isEmpty(CommonSettings.getInstance().getProfileName())) {
			userinfo.put("avatarUrl", CommonSettings.getInstance().getProfileName());
		}

		userinfo.put("currentMoney", String.valueOf(CommonSettings.getInstance().getProfileTime()));
		if (!TextUtils.isEmpty(CommonSettings.getInstance().getProfileBio())) {
			userinfo.put("nickName", CommonSettings.getInstance().getProfileBio());
		}

		if (!TextUtils.isEmpty(CommonSettings.getInstance().getPhoneNum())) {
			userinfo.put("phoneNumber", CommonSettings.getInstance().getPhoneNum());
		}

		userinfo.put("richLv", String.valueOf(CommonSettings.getInstance().getProfileValue()));
		userinfo.put("vipType", String.valueOf(CommonSettings.getInstance().getProfileLevel()));
		userinfo.put("isActor", String.valueOf(CommonSettings.getInstance().getActorType()));
		userinfo.put("appId", String.valueOf(GlobalConfig.versionCode));
	}

	// the page shown is on one of the app's server hosts or its main site (the room links' hosts)
	private boolean isKKUrlOrInternalChannel() {
		// String.valueOf turns a null msUrl into "null", so checkUrl receives a non-null string.
		return ServerUrlEnv.isServerHost(msUrl) || checkUrl(String.valueOf(msUrl));
	}


	/**
	 * login js 回调 登录成功后刷新载入页面
	 * 
	 */
	private class LoginBridge {
		@JavascriptInterface
		public void login() {
			Intent loginHome;
			try {
				// The login screen is looked up by class name; if the lookup fails, the flag below
				// is not set.
				loginHome = new Intent(ActionWebview.this, Class.forName("com.galmeto.meshow.account.UserLogin"));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			startActivity(loginHome);
			// The next onResume sees this flag and fetches lottery info, so the page reloads with
			// the fresh account after login.
			mLotteryFlag = true;
		}
	}

	private void initViews() {
		titleTextView = (TextView) this.findViewById(R.id.kk_title_text);
		ImageView backButton = (ImageView) this.findViewById(R.id.left_bt);
		// Back goes through onBackPressed: within page history it navigates back, and on the first
		// page it closes the activity.
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isActivityBack())
					((BaseActivityCallback) callback).justLoggedIn.set(true);
				onBackPressed();
				// msUrl is still the page current at press time, since goBack's navigation has not
				// started yet.
				if (ServerUrlEnv.BONUS_FRIEND_REWARD.getUrl().equals(msUrl)) {
					StatRemark.insertPage(ActionWebview.this, "612", "61201");
				}
			}
		});
		TextView closeButton = ((TextView) this.findViewById(R.id.right_bt_text));
		closeButton.setText(R.string.kk_close);
		if (isShowBack) {
			closeButton.setVisibility(View.VISIBLE);
		} else {
			closeButton.setVisibility(View.GONE);
		}
		// Setting finish first makes isActivityBack true, so goFinish closes the activity even if
		// the page has history.
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseActivityCallback) callback).justLoggedIn.set(true);
				finish = true;
				goFinish();
			}
		});
		mHTopProgressBar = (ProgressBar) findViewById(R.id.progress_bar_h);
		mCenterProgressBar = (ProgressBar) findViewById(R.id.progress_center);
		mLoadingText = (TextView) findViewById(R.id.error_info);
		title = getIntent().getStringExtra(WEB_TITLE);
		// Anchored on the root view; the share dialogs use it as their popup host.
		mSharePoper = new RoomPopper(findViewById(R.id.root_view));
		webView = (WebView) this.findViewById(R.id.webview);
		// The page stays hidden until load progress reaches 74 or the page calls loading with a
		// value other than 1.
		webView.setVisibility(View.INVISIBLE);

		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.activity_notify);
		}
		titleTextView.setText(title);

		// With no share title, the bar title is used, which already defaults to the
		// activity_notify string.
		shareTitle = getIntent().getStringExtra(WEB_SHARE_TITLE);
		if (TextUtils.isEmpty(shareTitle))
			shareTitle = title;
		shareContent = getIntent().getStringExtra(WEB_SHARE_CONTNET);
		shareImagUrl = getIntent().getStringExtra(WEB_SHARE_IMAGE);
		shareUrl = getIntent().getStringExtra(WEB_SHARE_URL);
		// The share button reuses right_bt_text, the same view as the close button, so a non-empty
		// share content overwrites the close text and listener set above.
		if (TextUtils.isEmpty(shareContent)) {
			findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.right_bt).setVisibility(View.VISIBLE);
			shareText = (TextView) this.findViewById(R.id.right_bt_text);
			shareText.setVisibility(View.VISIBLE);
			shareText.setText(R.string.kk_room_share);
			shareText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The share fields are read at click time, so values later changed by the page
					// through shareInfo are used.
					CommonUtil.showCommonDialog(ActionWebview.this, mSharePoper, shareTitle, shareContent, shareUrl,
							shareImagUrl, 8);
					// The statistic recorded depends on whether the bar title equals the
					// news-bulletin string.
					if (getString(R.string.kk_news_bulletin).equals(title))
						StatRemark.insertPage(ActionWebview.this, "143", "14303");
					else
						StatRemark.insertPage(ActionWebview.this, "180", "18002");
				}
			});
		}
	}

	private class ProgressChromeClient extends WebChromeClient {
		public void onShowCustomView(View view, CustomViewCallback callback) {
		}

		/**
		 * Called on the UI thread but posted anyway. Progress 60 hides the page and shows the
		 * spinners; 80 shows the page and hides them, so the view flips as progress crosses 74.
		 */
		public void onProgressChanged(WebView view, final int progress) {
			synchronized (lock) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						DebugLog.info(TAG, "onProgressChanged->" + progress);
						if (webView != null) {
							if (null != mHTopProgressBar) {
								mHTopProgressBar.setProgress(progress);
								mHTopProgressBar.invalidate();
							}
							if (progress >= 74) {
								showWebView();
							} else {
								hideWebView();
							}
						}
					}
				});
				// The superclass call stays inside the lock; the posted runnable runs later,
				// outside it.
				super.onProgressChanged(view, progress);
			}
		}
	}

	/**
	 * Tries the room redirect first; family pages are checked only when the URL did not yield a
	 * room id.
	 */
	private boolean goOtherPage(String url) {
		boolean existPage;
		{
			// 跳转到直播间
			existPage = goChatRoom(url);
		}
		{
			// family
			if (!existPage) {
				existPage = goFamilyPage(url);
			}
		}
		return existPage;
	}

	/**
	 * WEB_URL_ROOM_1 is a prefix of M_URL_ROOM_1, of WEB_URL_FAMILY_1 and of WEB_URL_PAY, so
	 * checkUrl accepts any URL on these two hosts; whether it is a room depends on the roomid
	 * query value.
	 */
	private static final String M_URL_ROOM_1 = "http://www.site1.example/m/?roomid=";
	private static final String M_URL_ROOM_5 = "http://www.site5.example/m/?roomid=";
	private static final int M_URL_ROOM_1_LENGTH = M_URL_ROOM_1.length();

	private static final String WEB_URL_ROOM_1 = "http://www.site1.example/";
	private static final String WEB_URL_ROOM_5 = "http://www.site5.example/";
	private static final int WEB_URL_ROOM_1_LENGTH = WEB_URL_ROOM_1.length();

	private static final String WEB_URL_FAMILY_1 = "http://www.site1.example/m/?family=";
	private static final int WEB_URL_FAMILY_1_LENGTH = WEB_URL_FAMILY_1.length();
	private static final String WEB_URL_FAMILY_2 = "http://www.site8.example/m/?family=";
	private static final int WEB_URL_FAMILY_2_LENGTH = WEB_URL_FAMILY_2.length();
	private static final String WEB_URL_PAY = "http://www.site1.example/Pay/Index";
	private static final String TAG = ActionWebview.class.getSimpleName();
	/**
	 * Starts the family screen by class name and reports true; unlike goChatRoom, it does not
	 * finish this activity.
	 */
	private boolean goFamilyPage(String url) {
		boolean existPage = false;
		int familyId = getFamilyId(url);
		if (familyId > 0) {
			Intent intent;
			try {
				intent = new Intent(ActionWebview.this, Class.forName("com.galmeto.meshow.family.FamilyInfoActivity"));
				intent.putExtra("familyId", familyId);
				startActivity(intent);
				existPage = true;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
		return existPage;
	}

	private int getFamilyId(String url) {
		int familyId = 0;
		if (TextUtils.isEmpty(url)) {
			DebugLog.error(TAG, "url error ==>" + url);
		} else {
			try {
				if (url.startsWith(WEB_URL_FAMILY_1)) {
					familyId = Integer.valueOf(url.substring(WEB_URL_FAMILY_1_LENGTH, url.length()));
				} else if (url.startsWith(WEB_URL_FAMILY_2)) {
					familyId = Integer.valueOf(url.substring(WEB_URL_FAMILY_2_LENGTH, url.length()));
				}
			} catch (NumberFormatException e) {
				DebugLog.info(TAG, "not FAMILY url");
			}
			DebugLog.info(TAG, "FAMILY=" + familyId);
		}
		return familyId;
	}

	// roomSource=1&screenType=0&room=1&roomid=20008110
	private boolean goChatRoom(String url) {
		boolean existPage = false;
		final RoomParams params = getRoomParams(url);
		if (params.roomId > 0) {
			final Intent intent = new Intent(ActionWebview.this, KKRoomActivity.class);
			intent.putExtra(KEY_ROOM_ID, params.roomId);
			intent.putExtra(KEY_ROOM_SOURCE, params.roomSource);
			intent.putExtra("screenType", params.screenType);
			intent.putExtra("roomConnect", isBuyTicketState);
			intent.putExtra("isPlayBack", params.isPlayBack);
			final String enterFrom = getIntent().getStringExtra("enterFrom");
			// enterFrom is read now, because the callback runs after this activity has started
			// finishing.
			TaskRegistry.getInstance().submit(
					new UserProfileRequest(this, params.roomId, new ResultCallback<UserLiveParser>() {

						@Override
						public void onResult(UserLiveParser parser) throws Exception {
							// Closes this page before opening the room or card, so back from those
							// screens does not return here.
							finish();
							// Playback mode is set only for a playback link whose user currently
							// has liveType 0; a playback link to a live user still enters the
							// room, with isPlayBackMode false.
							boolean playBackMode = (parser.liveType == 0 && params.isPlayBack) ? true : false;
							if (params.isPlayBack) {
								intent.putExtra("isPlayBackMode", playBackMode);
								if (!TextUtils.isEmpty(enterFrom)) {
									intent.putExtra("enterFrom", enterFrom);
								}
								CommonUtil.enterRoom(ActionWebview.this, intent);
							} else {
								// Outside playback, liveType above 0 enters the room, and 0 or
								// below opens the user's card for the same id.
								if (parser.liveType > 0) {
									if (!TextUtils.isEmpty(enterFrom)) {
										intent.putExtra("enterFrom", enterFrom);
									}
									CommonUtil.enterRoom(ActionWebview.this, intent);
								} else {
									DebugLog.debug("nav", "webview to namecard "+params.roomId);
									CommonUtil.startUserCard(ActionWebview.this, params.roomId, false, false, "", true);
								}
							}
						}
					}));
			existPage = true;
		}
		return existPage;
	}

	@Override
	public void onMsg(AppMessage msg) {
		msg.getMessageType();
	}

	/**
	 * Downloads are not handled in the WebView; the URL is handed to whichever app handles
	 * ACTION_VIEW for it.
	 */
	private class DownloadHandler implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(browserIntent);
		}
	}

	private class PageClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			msUrl = url;
			DebugLog.info(TAG, "onPageStarted...");
			resetUserInfo();
			setRechargePage();
			// On the pay page, the redirect and super call run only if startPaymentMethodsForRoom
			// returns true. Every other URL always goes through them.
			if (!WEB_URL_PAY.equals(url) || CommonUtil.startPaymentMethodsForRoom(ActionWebview.this, -1L)) {
				goOtherPage(url);
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// A page title containing ".com", ".cn" or "https:" is treated as a URL and not shown,
			// so the bar keeps its previous text.
			if (isShowH5Title && titleTextView != null) {
				String webTitle = view.getTitle();
				if (!webTitle.contains(".com") && !webTitle.contains(".cn") && !webTitle.contains("https:")) {
					titleTextView.setText(view.getTitle());
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			DebugLog.info(TAG, "onreceiveerror");
			// Replaces the page with the error image; nothing here retries or restores the
			// WebView.
			webView.setVisibility(View.GONE);
			findViewById(R.id.web_error_image).setVisibility(View.VISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			DebugLog.info(TAG, "shouldOverrideUrlLoading...url=" + url);
			boolean flag = true;
			msUrl = url;
			setRechargePage();
			if (url.startsWith("mqqwpa://im/chat")) {
				PackageInfo info = null;
				try {
					info = ActionWebview.this.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// The chat link opens only when the package looked up is installed with
				// versionCode 82 or higher; otherwise nothing happens and the link is still
				// consumed.
				if (info != null && info.versionCode >= 82) {
					DebugLog.debug(TAG, "is installed");
					Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
					mbGotoQQ = true;
					startActivity(localIntent);
				} else {
					DebugLog.debug(TAG, "not installed");
				}
			} else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
				// App-scheme payment links go to the system; a missing handler is caught and
				// logged, and the WebView does not try to load them.
				try {
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				flag = true;
			} else if (url.contains("alipay.com")) {
				flag = false;
			} else if (url.startsWith("https://lite.partner.example")) {
				flag = false;
			} else {
				// URLs that do not redirect to a native screen load in this WebView; the title
				// swap applies only while the bar shows the my_liveroom_request string.
				if (!goOtherPage(url)) {
					view.loadUrl(url);
					if (TextUtils.equals(title, getString(R.string.my_liveroom_request))) {
						titleTextView.setText(R.string.my_liveroom_request_table);
					}
				}
			}
			return flag;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			DebugLog.info(TAG, "onReceivedSslError...");
			// Cancelling aborts the load for any certificate error; no user prompt is shown.
			handler.cancel();
		}
	}

	/**
	 * Defaults are roomId 0 (meaning not a room), isPlayBack false, roomSource 1 and screenType 1,
	 * which getRoomParams sets before parsing.
	 */
	class RoomParams {
		long roomId;
		boolean isPlayBack;
		int roomSource;
		int screenType;
	}

	private RoomParams getRoomParams(String url) {
		RoomParams roomParams = new RoomParams();
		roomParams.roomSource = 1;
		roomParams.screenType = 1;
		if (checkUrl(url)) {
			Uri uri = Uri.parse(url);
			try {
				String roomId = uri.getQueryParameter("roomid");
				DebugLog.verbose(TAG, ">>>getQueryParameter roomId = " + roomId);
				if (!TextUtils.isEmpty(roomId))
					roomParams.roomId = Long.parseLong(roomId);
				String roomSource = uri.getQueryParameter("roomSource");
				DebugLog.verbose(TAG, ">>>getQueryParameter roomsource = " + roomSource);
				if (!TextUtils.isEmpty(roomSource))
					roomParams.roomSource = Integer.parseInt(roomSource);
				String screenType = uri.getQueryParameter("screenType");
				DebugLog.verbose(TAG, ">>>getQueryParameter screenType = " + screenType);
				if (!TextUtils.isEmpty(screenType))
					roomParams.screenType = Integer.parseInt(screenType);
				String room = uri.getQueryParameter("room");
				DebugLog.verbose(TAG, ">>>room = " + room);
				// With no room parameter, Integer.valueOf(null) throws NumberFormatException. The
				// catch leaves isPlayBack false and keeps the roomid, roomSource and screenType
				// already read.
				int playbackFlag = Integer.valueOf(room);
				if (playbackFlag == 1)
					roomParams.isPlayBack = true;
				else
					roomParams.isPlayBack = false;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return roomParams;
	}

	/**
	 * True for any URL starting with one of the room prefixes; because the longer prefixes start
	 * with the shorter ones, this is effectively a check on the two hosts.
	 */
	private boolean checkUrl(String url) {

		if (url.startsWith(M_URL_ROOM_1) || url.startsWith(M_URL_ROOM_5) || url.startsWith(WEB_URL_ROOM_1)
				|| url.startsWith(WEB_URL_ROOM_5)) {
			return true;
		}
		return false;
	}

	/**
	 * Exposed to pages as gameAPIJava. Methods that touch views post to mHandler, while
	 * dispatch-only methods call MessageCenter directly from the bridge thread.
	 */
	private class GameInterface {
		@JavascriptInterface
		public void sendMessage(String name) {
			DebugLog.info(TAG, "sendMessage = " + name);
			// With no network (type 0 or below), the page is told through gameAPIJS.connectFailed
			// and nothing is dispatched; otherwise the name travels in a 2014 message.
			if (CommonUtil.getNetworkType(ActionWebview.this) <= 0) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != webView) {
							webView.loadUrl("javascript:gameAPIJS.connectFailed()");
						}
					}
				});
			} else {
				MessageCenter.getInstance().dispatch(new AppMessage(2014, 0L, 0, name, null, null));
			}
		}

		@JavascriptInterface
		public void getProperty(final String key) {

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (null != webView) {
						DebugLog.info(TAG, "key=" + key);
						if (!TextUtils.isEmpty(key) && userinfo.containsKey(key)) {
							String value = userinfo.get(key);
							// escaped for the JSON text and for the single-quoted JS literal
							String data = "{\"key\":" + JSONObject.quote(key) + ",\"data\":" + JSONObject.quote(value)
									+ "}";
							// For value a'b, the data is {"key":"nickName","data":"a'b"}, and the
							// call becomes dataProperty('{"key":"nickName","data":"a\'b"}').
							// Backslashes are doubled before quotes are escaped; the other order
							// would double the backslash just added before each quote.
							String loadUrl = "javascript:gameAPIJS.dataProperty('"
									+ data.replace("\\", "\\\\").replace("'", "\\'") + "')";
							DebugLog.info(TAG, "loadJsUrl =" + loadUrl);
							webView.loadUrl(loadUrl);
						}
					}
				}
			});
		}

		@JavascriptInterface
		public void registerGame(int id) {
			DebugLog.info(TAG, "registerGame id = " + id);
			MessageCenter.getInstance().dispatch(new AppMessage(2012, 0L, id, null, null, null));
		}

		@JavascriptInterface
		public void heartBeatInterval() {
		}

		@JavascriptInterface
		public void setProperty(final String key, final String value) {
			DebugLog.info(TAG, "key=" + key + ",value=" + value);

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
						synchronized (ActionWebview.this) {
							// Holding the activity lock keeps this update from interleaving with a
							// rebuild or JSON read; remove then put leaves the same map as a
							// single put.
							if (userinfo.containsKey(key)) {
								userinfo.remove(key);
								userinfo.put(key, value);
							}
						}
						if (key.equals("sex")) {
							try {
								CommonSettings.getInstance().setSex(Integer.valueOf(value));
							} catch (Exception e) {
								DebugLog.info(TAG, "js return value error:" + value);
							}
						}
						if (key.equals("nickName")) {
							CommonSettings.getInstance().setNickName(value);
						}
						// A currentMoney update stores the value with setProfileId and then
						// dispatches a 10091 message; a value that fails to parse skips both.
						if (key.equals("currentMoney")) {
							try {
								CommonSettings.getInstance().setProfileId(Long.valueOf(value));
								MessageCenter.getInstance().dispatch(
										new AppMessage(10091, 0L, 0, null, null, null));
							} catch (Exception e) {
								DebugLog.info(TAG, "js return value error:" + value);
							}
						}
						if (key.equals("currentDiamond"))
							;
						if (key.equals("currentGold")) {
							try {
								CommonSettings.getInstance().setProfileExtraId(Long.valueOf(value));
							} catch (Exception e) {
								DebugLog.info(TAG, "js return value error:" + value);
							}
						}
						if (key.equals("richLv")) {
							try {
								CommonSettings.getInstance().setProfileLevel(Integer.valueOf(value));
							} catch (Exception e) {
								DebugLog.info(TAG, "js return value error:" + value);
							}
						}
						if (key.equals("vipType")) {
							try {
								CommonSettings.getInstance().setProfileInt(Integer.valueOf(value));
							} catch (Exception e) {
								DebugLog.info(TAG, "js return value error:" + value);
							}

						}
					}
				}
			});
		}

		@JavascriptInterface
		public void loading(final int isLoading, final String message, String type) {
			DebugLog.info(TAG, "isLoading=" + isLoading + ",message=" + message);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (null != webView) {
						if (1 == isLoading) {
							hideWebView();
							if (!TextUtils.isEmpty(message)) {
								mLoadingText.setText(message);
							}
						} else {
							showWebView();
						}
					}
				}
			});
		}

		@JavascriptInterface
		public void alert(final String message, final String title, final int oneButton, final int enabled,
				final String functionString, final String functionParam, final String type, final String sureString,
				final String cancelString) {
			DebugLog.info(TAG, "message = " + message + ",title = " + title + ",oneButton = " + oneButton
					+ ",enabled = " + enabled + ",functionString = " + functionString + ",functionParam = "
					+ functionParam + ",sureString = " + sureString + ",cancelString = " + cancelString);
			// Both message and title are required; otherwise only an error is logged and nothing
			// is shown.
			if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(title)) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != webView) {
							// Type "toast" shows just the message as a short toast; any other type
							// builds the dialog.
							if (!TextUtils.isEmpty(type) && type.equals("toast")) {
								if (!TextUtils.isEmpty(message)) {
									CommonUtil.showShortToast((Context) ActionWebview.this, message);
								}
							} else {
								CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ActionWebview.this);
								builder.setCancelable(false);
								String tempCancelString = cancelString;
								if (1 == oneButton) {
									tempCancelString = null;
								}
								String tempSureString = sureString;
								if (TextUtils.isEmpty(tempSureString)) {
									tempSureString = getString(R.string.kk_know);
								}

								if (TextUtils.isEmpty(tempCancelString)) {
									tempCancelString = getString(R.string.kk_cancel);
								}
								builder.setTitle(title);
								builder.setMessage(message);
								builder.setPositiveButton(tempSureString, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Type "back" closes the activity from the positive button
										// instead of calling the page function.
										if (!TextUtils.isEmpty(type) && type.equals("back")) {
											finish();
										} else {
											loadErrorJsUrl(functionString, functionParam, 1);
											dialog.dismiss();
										}
									}
								});
								builder.setNegativeButton(tempCancelString, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										loadErrorJsUrl(functionString, functionParam, 0);
										dialog.dismiss();
									}
								});
								builder.create();
								// enabled 1 keeps the dialog modal; any other value lets back or
								// an outside tap dismiss it, and neither button's function is
								// called then.
								if (1 == enabled) {
									builder.setCancelable(false);
								} else {
									builder.setCancelable(true);
								}
								builder.show();
							}
						}
					}
				});
			} else {
				DebugLog.error(TAG, "title=" + title + ",message=" + message);
			}

		}

	}

	/**
	 * With function "onOk" and no parameter, the positive button runs "javascript:onOk(1)" and the
	 * negative one "javascript:onOk(0)". A non-empty parameter such as "'x'" is inserted verbatim
	 * for both buttons, and an empty function name loads nothing.
	 */
	private void loadErrorJsUrl(final String functionString, final String functionParam, final int result) {
		String loadJsUrl = null;
		if (!TextUtils.isEmpty(functionString)) {
			if (!TextUtils.isEmpty(functionParam)) {
				loadJsUrl = "javascript:" + functionString + "(" + functionParam + ")";
			} else {
				loadJsUrl = "javascript:" + functionString + "(" + result + ")";
			}
		}
		DebugLog.info(TAG, "loadErrorJsUrl =" + loadJsUrl);
		if (!TextUtils.isEmpty(loadJsUrl)) {
			webView.loadUrl(loadJsUrl);
		}
	}

	/**
	 * Picks the MIME type from the extension, case-insensitively: "clip.MP4" becomes "video/mp4",
	 * while an unlisted extension leaves "video/" with an empty subtype. A missing player shows a
	 * toast instead of crashing.
	 */
	public void startSystemPlay(String videoUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String type = "";
		if (videoUrl.toLowerCase(Locale.getDefault()).endsWith(".mp4")) {
			type = "mp4";
		} else if (videoUrl.toLowerCase(Locale.getDefault()).endsWith(".3gp")) {
			type = "3gp";
		} else if (videoUrl.toLowerCase(Locale.getDefault()).endsWith(".mov")) {
			type = "mov";
		} else if (videoUrl.toLowerCase(Locale.getDefault()).endsWith(".wmv")) {
			type = "wmv";
		} else if (videoUrl.toLowerCase(Locale.getDefault()).endsWith(".m3u8")) {
			type = "m3u8";
		}

		Uri uri = Uri.parse(videoUrl);
		intent.setDataAndType(uri, "video/" + type);
		try {
			startActivity(intent);
		} catch (Exception e) {
			CommonUtil.showShortToastById(ActionWebview.this, R.string.kk_room_audio_play_failed);
		}
	}

	private void showWaiting() {
		if (null == mProgress) {
			mProgress = new CustomProgressDialog(this);
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					onBackPressed();
				}
			});
		}
		String loadingString = getString(R.string.kk_loading);
		mProgress.setMessage(loadingString);
		mProgress.show();
	}

	/**
	 * Exposed to pages as Application; these methods run on the WebView bridge thread.
	 */
	private class JavaScriptInterface {

		@JavascriptInterface
		public void complete(boolean isSuccess) {
			if (isSuccess) {
				DebugLog.info(TAG, "comment success");
			} else {
				DebugLog.info(TAG, "comment failed//");
			}
			finish();
		}

		@SuppressLint("DefaultLocale")
		@JavascriptInterface
		public void startVideo(String videoAddress) {
			DebugLog.info(TAG, "startVideo videoAddress = " + videoAddress);
			if (videoAddress != null)
				startSystemPlay(videoAddress);
		}

		@JavascriptInterface
		public void openHardware() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				DebugLog.info(TAG, "close hardware");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (null != webView) {
							webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
						}
					}
				});
			}
		}

		@JavascriptInterface
		public String getUserInfo() {
			String userInfo = null;
			if (!CommonSettings.getInstance().isLoginRequired()) {
				userInfo = getJsonUserinfo();
			}
			DebugLog.info(TAG, "userInfo==" + userInfo);
			return userInfo;
		}

		@JavascriptInterface
		public void startCustomActivity(String name, String[] key, String[] value) {
			if (!isKKUrlOrInternalChannel()) {
				return;
			}
			Intent intent;
			try {
				intent = new Intent(ActionWebview.this, Class.forName(name));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (null != key && key.length > 0 && null != value) {
				for (int count = 0; count < key.length; count++) {
					if (count < value.length && !TextUtils.isEmpty(key[count]) && !TextUtils.isEmpty(value[count])) {
						String v = value[count];
						try {
							if (v.endsWith("i")) {
								String temp = v.substring(0, v.length() - 1);
								intent.putExtra(key[count], Integer.valueOf(temp));
							} else if (v.endsWith("l")) {
								String temp = v.substring(0, v.length() - 1);
								intent.putExtra(key[count], Long.valueOf(temp));
							} else {
								intent.putExtra(key[count], Long.valueOf(value[count]));
							}
						} catch (Exception e) {
							intent.putExtra(key[count], value[count]);
						}
					}
				}
			}

			// Activities whose name contains "FeedBack" need a token and a logged-in state;
			// otherwise only a hint toast is shown and mbFlag stays false.
			if (!TextUtils.isEmpty(name) && name.indexOf("FeedBack") != -1
					&& (TextUtils.isEmpty(CommonSettings.getInstance().getToken()) || CommonSettings.getInstance()
							.isLoginRequired())) {
				CommonUtil.showShortToast((Context) ActionWebview.this, getString(R.string.login_dialog_hint));
			} else {
				ActionWebview.this.startActivity(intent);
				mbFlag = true;
			}
		}

		private void putExtra(Intent intent, String key, Object value) {
			if (value instanceof Float) {
				intent.putExtra(key, Float.parseFloat(value.toString()));
			} else if (value instanceof Boolean) {
				intent.putExtra(key, Boolean.parseBoolean(value.toString()));
			} else if (value instanceof Byte) {
				intent.putExtra(key, Byte.parseByte(value.toString()));
			} else if (value instanceof Integer) {
				intent.putExtra(key, Integer.parseInt(value.toString()));
			} else if (value instanceof Long) {
				intent.putExtra(key, Long.parseLong(value.toString()));
			} else if (value instanceof String) {
				intent.putExtra(key, value.toString());
			}
		}

		@JavascriptInterface
		public void sharePage(String title, String content, String shareUrl, String imgUrl) {
			DebugLog.info(TAG, "content=" + content + ",shareUrl=" + shareUrl + ",title=" + title + ",imageUrl="
					+ imgUrl);
			if (TextUtils.isEmpty(content)) {
				DebugLog.info(TAG, "error share context is empty");
			} else {
				CommonUtil.showCommonDialog(ActionWebview.this, mSharePoper, title, content, shareUrl, imgUrl, 8);
			}
		}

		@JavascriptInterface
		public void shareBonus() {
			DebugLog.info(TAG, "shareBonus");

			String imgFilePath = AppConfig.pictureCacheDir + "MyBonus_Pic_H5.jpg";
			String imgCodePath = AppConfig.pictureCacheDir + "MyBonus_Pic_Code_H5.jpg";
			StringBuilder questionUrl = new StringBuilder(ServerUrlEnv.KK_BONUS_SHARE_QUESTION_URL.getUrl());
			// CodeMode
			if (EnvConfig.isTest)
				questionUrl.append(CommonSettings.getInstance().getUserId() + "&cid=810");
			else
				questionUrl.append(CommonSettings.getInstance().getUserId() + "&cid=818");

			DebugLog.info(TAG, "shareBonus url = " + questionUrl.toString());
			if (mBonusSharePop == null)
			{
				mBonusSharePop = new ShareDialog(ActionWebview.this);
				
			}
			
			mBonusSharePop.setShareParams(imgFilePath, imgCodePath, questionUrl.toString(), 14);
			// Bridge calls are not on the UI thread, so showing the popup is posted to it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mBonusSharePop.showAtBottom(findViewById(R.id.root_view));

				}
			});
			// The page URL decides the red-packet attribute (4 or 5) and the statistic; other
			// pages record neither.
			if (ServerUrlEnv.BONUS_FRIEND_REWARD.getUrl().equals(msUrl)) {
				KKCommonApplication.getInstance().putAttribute("key_bonus_red_packet", (Object) Integer.valueOf(4));
				StatRemark.insertPage(ActionWebview.this, "612", "61203");
			} else if (ServerUrlEnv.BONUS_STRATEGY.getUrl().equals(msUrl)) {
				KKCommonApplication.getInstance().putAttribute("key_bonus_red_packet", (Object) Integer.valueOf(5));
				StatRemark.insertPage(ActionWebview.this, "613", "61301");
			}
		}

		@JavascriptInterface
		public void startLiveRoom() {
			mRc = Activity.RESULT_OK;
			setResult(RESULT_OK);
			finish();
		}

		@JavascriptInterface
		public void notify(String name) {
			DebugLog.info(TAG, "resultInfo=" + name);
		}

		@JavascriptInterface
		public void onTicketPurchased(int value) {
			DebugLog.verbose(TAG, "onTicketPurchased:" + value);
			CommonSettings.getInstance().setProfileId((long) Math.max(value, 0));
			isBuyTicketState = true;
			mRc = Activity.RESULT_OK;
			setResult(RESULT_OK);
		}

		@JavascriptInterface
		public void inviteFriendRegister(final String url) {
			CommonUtil.copyToClipboard(url);
		}
		
		@JavascriptInterface
		public void backTo1v1(){
			MessageCenter.getInstance().dispatch(new AppMessage(-65469));
			ActionWebview.this.finish();
		}
		
		@JavascriptInterface
		public void start1v1(){
			CommonUtil.startSkillCertification(ActionWebview.this);
		}

		@JavascriptInterface
		public void shareInfo(String json){
			if(!TextUtils.isEmpty(json)){
				DebugLog.info(TAG, "===shareInfo "+json);
				try {
					JSONObject jsonObject = new JSONObject(json);
					if(jsonObject.has("title"))
						shareTitle = jsonObject.getString("title");
					
					if(jsonObject.has("content"))
						shareContent = jsonObject.getString("content");
					
					if(jsonObject.has("shareUrl"))
						shareUrl = jsonObject.getString("shareUrl");
					
					if(jsonObject.has("imgUrl"))
						shareImagUrl = jsonObject.getString("imgUrl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	/**
	 * Holds the activity lock so the map cannot be rebuilt mid-iteration; the result is a flat
	 * JSON object of string values.
	 */
	private synchronized String getJsonUserinfo() {
		JSONObject object = new JSONObject();
		for (Map.Entry<String, String> e : userinfo.entrySet()) {
			try {
				object.put(e.getKey(), e.getValue());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		DebugLog.info(TAG, "json info=" + object.toString());
		return object.toString();

	}

	private void onMessage(String value) {
		DebugLog.info(TAG, "onMessage =" + value);
		String loadJsUrl = "javascript:gameAPIJS.onMessage('" + value + "')";
		DebugLog.info(TAG, "loadJsUrl =" + loadJsUrl);
		webView.loadUrl(loadJsUrl);
	}

	/**
	 * Used by the close button, which has already set finish; onBackPressed therefore takes the
	 * closing branch.
	 */
	public void goFinish() {
		mRc = Activity.RESULT_CANCELED;
		setResult(RESULT_CANCELED);
		onBackPressed();
	}

    @Override
    public void finish() {
		super.finish();
		if (!CommonSettings.getInstance().isLoginRequired() && !isBackPressed) {
			if (ServerUrlEnv.KK_SHOP_VIP_URL.getUrl().equals(msTempUrl)) {
				if (!CommonSettings.getInstance().isLoginRequired()) {
				}
			}
			if (mRoomId > 0) {

				BaseRequest request = new BaseRequest() {

					@Override
					public int getId() {
						return 2043;
					}

					@Override
					public ParseResult createResult() {
						ParseResult result = new ParseResult();
						result.setValue("AppMessage", new AppMessage(2043, 1L, mRc, null, null, null));
						return result;
					}
				};
				TaskManager.getInstance().dispatch(request);

				MessageCenter.getInstance().dispatch(new AppMessage(2043, 1L, mRc, null, null, null));
			}
		}
    }

	@Override
	protected void onDestroy() {
		if (webView != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.clearCache(true);
			webView.loadUrl("");
			webView.destroy();
			webView = null;
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		msTempUrl =null;
		msUrl = null;
		// Unregisters with the key from onCreate and clears it, so a second call does nothing.
		if(mCallBackKey != null)
		{
			MessageCenter.getInstance().unregisterListener(mCallBackKey);
			mCallBackKey = null;
		}
	}

	/**
	 * Shows the page and hides the central spinner, loading text and top bar; each view changes
	 * only when its state differs.
	 */
	private void showWebView() {
		if (webView.getVisibility() == View.INVISIBLE) {
			webView.setVisibility(View.VISIBLE);
		}
		if (mCenterProgressBar.getVisibility() == View.VISIBLE) {
			mCenterProgressBar.setVisibility(View.GONE);
		}
		if (mLoadingText.getVisibility() == View.VISIBLE) {
			mLoadingText.setVisibility(View.GONE);
		}
		if (mHTopProgressBar.getVisibility() == View.VISIBLE) {
			mHTopProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The reverse of showWebView: hides the page and brings back the spinner, loading text and top
	 * progress bar.
	 */
	private void hideWebView() {
		if (webView.getVisibility() == View.VISIBLE) {
			webView.setVisibility(View.INVISIBLE);
		}
		if (mCenterProgressBar.getVisibility() == View.GONE) {
			mCenterProgressBar.setVisibility(View.VISIBLE);
		}
		if (mLoadingText.getVisibility() == View.GONE) {
			mLoadingText.setVisibility(View.VISIBLE);
		}
		if (mHTopProgressBar.getVisibility() != View.VISIBLE) {
			mHTopProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		isBackPressed = true;
		if (isActivityBack()) {
			mRc = Activity.RESULT_CANCELED;
			setResult(RESULT_CANCELED);
			super.onBackPressed();
		} else {
			webView.goBack();
		}
	}

	/**
	 * Opened on page A and navigated to B with history, this returns false, so back goes to A; on
	 * A it returns true and the activity closes. The close flag and the null check come first, so
	 * msTempUrl is not used when webView is null.
	 */
	private boolean isActivityBack() {
		return finish || webView == null || msTempUrl.equals(webView.getUrl()) || !webView.canGoBack();
	}

	@Override
	protected void onResume() {
		// The page name is set before super.onResume, so base-class resume handling sees it.
		BaseActivityCallback.pageName = "180";
		super.onResume();
		// After returning from a screen started by the page, userinfo is rebuilt. A lucky-draw
		// page is fully reloaded; other pages get their window.onResume called when it exists.
		if (null != webView && mbFlag) {
			resetUserInfo();
			if (TextUtils.equals(title, getString(R.string.kk_room_more_game_lucky_draw))) {
				webView.loadUrl("javascript:location.reload()");
				DebugLog.info(TAG, "load js=" + "javascript:location.reload()");
			} else {
				webView.loadUrl("javascript:window.hasOwnProperty(\"onResume\") ? onResume() : void(0)");
				DebugLog.info(TAG, "load js=" + "javascript:window.hasOwnProperty(\"onResume\") ? onResume() : void(0)");
			}
		}
		mbFlag = false;
		JSONObject obj = new JSONObject();
		try {
			obj.put("actyUrl", msUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Steps back after the external chat app returns, presumably leaving the page that
		// launched it.
		if (mbGotoQQ) {
			webView.goBack();
			mbGotoQQ = false;
		}
		// Set by LoginBridge.login; fetches lottery info once after the login screen returns.
		if (null != webView && mLotteryFlag) {
			getLotteryInfo();
			mLotteryFlag = false;
		}
	}

	private boolean mLotteryFlag;

	/**
	 * Chains two requests: lottery info supplies the banner URL, then getEncryptAccount turns it
	 * into the page to load. A failed or empty lottery response stops the chain.
	 */
	public void getLotteryInfo() {
		TaskRegistry.getInstance().submit(new LotteryInfoRequest(this, new ResultCallback<GenericParser<LotteryInfo>>() {

			@Override
			public void onResult(GenericParser<LotteryInfo> parser) throws Exception {
				if (parser.isSuccess() && parser.getData() != null) {
					getEncryptAccount(parser.getData().lotteryBannerUrl);
				}
			}
		}));
	}

	public void getEncryptAccount(final String bannerUrl) {
		// Runs only for a logged-in user; the encrypted account's id and token, plus mRoomId, are
		// built into the banner URL.
		if (CommonSettings.getInstance().getUserId() > 0)
			TaskRegistry.getInstance().submit(
					new EncryptAccountRequest(this, CommonSettings.getInstance().getUserId(), CommonSettings
							.getInstance().getToken(), 1,
							new ResultCallback<GenericParser<EncryptAccount>>() {

								@Override
								public void onResult(GenericParser<EncryptAccount> parser) throws Exception {
									if (parser.isSuccess()) {
										EncryptAccount acc = parser.getData();
										if (acc != null) {
											final String url = CommonUtil.buildRoomUrl(bannerUrl, acc.userId, acc.token,
													mRoomId);
											if (!TextUtils.isEmpty(url) && mHandler != null) {
												// The load is posted to the UI thread, since WebView
												// methods must run there; an empty built URL loads
												// nothing.
												mHandler.post(new Runnable() {

													@Override
													public void run() {
														webView.loadUrl(url);
													}
												});
											}
										}
									}
								}
							}));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}

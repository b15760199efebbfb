/*
 * Hosts the login entry screen. It starts QQ, Weibo, WeChat or Alipay authorization, or opens the
 * phone, KK or registration screens, and finishes once a login succeeds. The field loginType
 * records which third-party flow is active; each provider button clears the other loginer fields,
 * so retries and openRegisterPage find only the matching one. Results arrive later as AppMessages
 * in onMsg: WeChat answers pass through handleEvent, and third-party answers pass through
 * malaLogin, which submits a ThirdPartyLoginReq and reports the returned user. A later
 * login-result message leads to onLoginSuccess or to an error dialog. Listeners registered with
 * MessageCenter and TaskManager in onCreate are removed in onDestroy, and most actions record a
 * StatRemark page whose codes depend on the loginFrom extra.
 */
package com.galmeto.meshow.account;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.VideoView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.ChannelType;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.message.db.MessageDatabase2;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.struct.ThirdPartyUser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.account.findpwd.FindPwdIdActivity;
import com.galmeto.meshow.account.openplatform.OpenPlatformRegiste;
import com.galmeto.meshow.account.openplatform.QqAuthListener;
import com.galmeto.meshow.account.openplatform.QqLoginer;
import com.galmeto.meshow.account.openplatform.WeiboAuthListener;
import com.galmeto.meshow.http.ThirdPartyLoginReq;
import com.galmeto.meshow.main.Loading;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.room.struct.ChatRoomMessage;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.MalaLoginInfo;
import com.galmeto.statistics.StatService;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * Serves as click handler, app-message listener (onMsg), task-result callback (onResult) and
 * user-id callback (onUserId) all at once, so one instance receives every event the login flows
 * produce.
 */
public class UserLogin extends BaseActivity implements View.OnClickListener, MessageCenter.MessageListener, ResultCallback<BaseParser>, LoginDatabase.UserIdCallback {

	/**
	 * Root layout looked up in onCreate; onDestroy removes the video view from it.
	 */
	private RelativeLayout rootView;
	
	/**
	 * Provider helpers, at most one of which is meant to be live: the button handlers null the
	 * others before creating their own, and code that switches on loginType reads only the one
	 * that matches.
	 */
	private WeiboLoginer weiboLoginer;
	private GenericOpenLogin weChatLoginer;
	private QqLoginer qqLoginer;
	private AlipayLoginer alipayLoginer;
	/**
	 * Created lazily by ensureLoadingDialog and set to null in onDestroy; showLoading always goes
	 * through ensureLoadingDialog, so it never sees null.
	 */
	private CustomProgressDialog loadingDialog;

	public static String OPEN_PLATFORM_OPEN_ID_KEY = "openPlatformOpenId";
	public static String OPEN_PLATFORM_UNION_ID_KEY = "openPlatformUnionId";
	public static String openPlatformNickNameKey = "openPlatformNickName";
	public static String realLoginTypeKey = "realLoginType";

	/**
	 * Compared against both the loginTypeKey extra (in onCreate, for stats) and the moreLoginKey
	 * extra (to decide whether closing the more-login dialog finishes the activity).
	 */
	public static String moreLoginValue = "MoreLogin";
	/**
	 * Values of the loginTypeKey extra that autoLogin matches to start a provider immediately,
	 * without a button press.
	 */
	private static String weChatLoginType = "WeChatLogin";
	private static String qqLoginType = "QQLogin";
	private static String aliLoginType = "AliLogin";
	private static String sinaLoginType = "SinaLogin";
	private static String kkLoginType = "KKLogin";

	private PopupWindow popupWindow;

	private SsoHandler ssoHandler;
	private AuthInfo authInfo;// 创建授权认证信息
	/**
	 * Package that checkWeChatInstalled queries through PackageManager to decide whether WeChat
	 * login can start.
	 */
	private final String weChatPackage = "com.tencent.mm";
	private final String weChatDownloadUrl = "http://weixin.qq.com/m";

	/**
	 * Id returned by MessageCenter.registerListener; onDestroy needs it to unregister, so it must
	 * not be overwritten while registered.
	 */
	private String msgListenerId;
	/**
	 * Active flow: 0 for none or account login, 1 QQ, 2 Weibo, 20 WeChat, 23 Alipay, as set by the
	 * button handlers. onMsg, malaLogin, showVerifyPhoneDialog and openRegisterPage all switch on
	 * it, and onMsg resets it to 0 after rc 1130110.
	 */
	private int loginType;
	/**
	 * Obtained in onCreate; onMsg uses it to persist account credentials after a successful
	 * account login.
	 */
	private LoginDatabase loginManager;
	/**
	 * Id returned by TaskManager.register, kept so onDestroy can unregister this activity as a
	 * result callback.
	 */
	private String dataListenerId;
	/**
	 * Flushed in onDestroy.
	 */
	private PendingRequestQueue snsManager = new PendingRequestQueue();

	/**
	 * Checked by onMsg only when loginType is 0, where ACCOUNT sets the stored key login mode to
	 * 1.
	 */
	private LoginMode loginMode = LoginMode.ACCOUNT;
	private MoreLoginDialog moreLoginDialog;
	
	/**
	 * Filled by the ThirdPartyLoginReq callback in malaLogin; reportMalaUser does nothing while it
	 * is still null.
	 */
	private MalaLoginInfo.MalaUserInfo malaUserInfo;
	/**
	 * Kept so onActivityResult can hand the Tencent result to it, and so onMsg and onDestroy can
	 * cancel it.
	 */
	private QqAuthListener qqAuthListener;
	/**
	 * Set 100 ms after autoLogin starts a provider; onResume then finishes the activity when the
	 * user comes back from the provider's screen.
	 */
	private boolean finishOnResume = false;
	public static String loginFromKey = "loginFrom";
	private int defaultCode = -2;
	
	private VideoView videoView;
	/**
	 * Playback position saved in onPause and restored in onResume together with videoPaused.
	 */
	private int videoPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.debug("UserLogin","===1229  startuserlogin onCreate"); 
		super.onCreate(savedInstanceState);
		// Runs before the layout is set and before the listeners are registered; it only reads the
		// launch intent and starts other screens or SDK flows.
		autoLogin();
		setContentView(R.layout.kk_start_user_login_new_video);
		rootView = (RelativeLayout)findViewById(R.id.root_view);
		// Registration is what makes onMsg receive login results; it is balanced by
		// unregisterListener in onDestroy.
		msgListenerId = MessageCenter.getInstance().registerListener(this);
		// Lets onResult finish this screen when a task reports status -65528.
		dataListenerId = TaskManager.getInstance().register(this);
		// Given the application context so the shared LoginDatabase instance is not handed this
		// activity.
		loginManager = LoginDatabase.getInstance(this.getApplicationContext());
		
		// initViews also creates the loading dialog, so later code that checks loadingDialog for
		// null finds it set.
		initViews();
		
		if(TextUtils.equals(getIntent().getStringExtra(CommonUtil.loginTypeKey),moreLoginValue)){
			//更多登录登录页
			StatRemark.insertPage(UserLogin.this,"68","6804");
		}
		
		// A loginFrom extra equal to Loading's simple name selects the first page-code set; any
		// other value, including a missing extra, selects the second.
		if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
			//无账户登录页 & 有账户登录页
			StatRemark.insertPage(UserLogin.this,"61","99");
		}else{
			StatRemark.insertPage(UserLogin.this,"62","99");
		}
	}
	
	/**
	 * Reads the loginTypeKey extra and, on a match, runs the same handler a button would, with a
	 * null view. Each matched branch then posts a 100 ms task that removes this page from the
	 * application's page list and sets finishOnResume, so the screen closes itself when the
	 * provider's UI returns. With no extra or an unknown value, nothing starts and the screen
	 * behaves normally.
	 */
	private void autoLogin() {
		if(TextUtils.equals(getIntent().getStringExtra(CommonUtil.loginTypeKey),weChatLoginType)){
			// If WeChat is missing or too old, checkWeChatInstalled has already shown the tip
			// dialog; no login starts and no delayed finish is scheduled, so the screen stays
			// open.
			if(checkWeChatInstalled()){
				WeChatLogin(null);
				
				//原生登录页——微信
				StatRemark.insertPage(UserLogin.this,"68","6801");
				// The Handler is created on the thread running onCreate, so the posted task runs
				// there after 100 ms.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						DebugLog.info("UserLogin", "-----> remove this from task");
						KKCommonApplication.getInstance().removePage(UserLogin.class.getSimpleName());
						finishOnResume = true;
					}
				}, 100);
			}
		}else if(TextUtils.equals(getIntent().getStringExtra(CommonUtil.loginTypeKey),qqLoginType)){
			qqLoginButtonClick(null);
			//原生登录页——QQ
			StatRemark.insertPage(UserLogin.this,"68","6802");
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					KKCommonApplication.getInstance().removePage(UserLogin.class.getSimpleName());
					finishOnResume = true;
				}
			}, 100);
		}
		else if(TextUtils.equals(getIntent().getStringExtra(CommonUtil.loginTypeKey),aliLoginType)){
			alipayLoginButtonClick(null);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					KKCommonApplication.getInstance().removePage(UserLogin.class.getSimpleName());
					finishOnResume = true;
				}
			}, 100);
		}
		else if(TextUtils.equals(getIntent().getStringExtra(CommonUtil.loginTypeKey),sinaLoginType)){
			microbloggingButtonClick(null);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					KKCommonApplication.getInstance().removePage(UserLogin.class.getSimpleName());
					finishOnResume = true;
				}
			}, 100);
		}
		else if(TextUtils.equals(getIntent().getStringExtra(CommonUtil.loginTypeKey),kkLoginType)){
			kkLoginButtonClick(null);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					KKCommonApplication.getInstance().removePage(UserLogin.class.getSimpleName());
					finishOnResume = true;
				}
			}, 100);
		}
	}
	
	protected void onNewIntent(Intent intent) {
		DebugLog.debug("UserLogin","===1229  startuserlogin onNewIntent"); 
		super.onNewIntent(intent);
	}

	/**
	 * Prepares the loading dialog, underlines the agreement link and routes the listed buttons to
	 * onClick.
	 */
	private void initViews(){
		ensureLoadingDialog();
		// Underlined by setting the paint flag directly, with no spannable text needed.
		TextView agreementTv = (TextView) findViewById(R.id.kk_user_login_agreement);
		agreementTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		agreementTv.setOnClickListener(agreementClickListener);
		
		//创建VideoView
        videoView = new VideoView(this.getApplicationContext());
        //实例化VideoView的布局参数
        LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        //设置VideoView的布局参数为父容器中居底部，左右边框紧贴屏幕
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		findViewById(R.id.kk_user_login_close).setOnClickListener(this);
		findViewById(R.id.kk_user_login_register).setOnClickListener(this);
		findViewById(R.id.kk_user_login_wechat).setOnClickListener(this);
		findViewById(R.id.kk_user_login_qq).setOnClickListener(this);
		findViewById(R.id.kk_user_login_weibo).setOnClickListener(this);
		findViewById(R.id.kk_user_login_phone).setOnClickListener(this);
		findViewById(R.id.kk_user_login_ailpay).setOnClickListener(this);
		findViewById(R.id.kk_user_login_kk).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case starts its flow first and then records a stat page; the page codes differ only
		// by whether loginFrom equals Loading's simple name.
		switch (v.getId()) {
		case R.id.kk_user_login_kk:
			kkLoginButtonClick(v);
			if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
				//有账号登录页——KK登录
				StatRemark.insertPage(UserLogin.this,"63","6306");
			}else{
				//无账号登录页——KK登录
				StatRemark.insertPage(UserLogin.this,"64","6406");
			}
			break;
		case R.id.kk_user_login_ailpay:
			alipayLoginButtonClick(v);

			if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
				//有账号登录页——支付宝登录
				StatRemark.insertPage(UserLogin.this,"63","6304");
			}else{
				//无账号登录页——支付宝登录
				StatRemark.insertPage(UserLogin.this,"64","6404");
			}
			break;
		case R.id.kk_user_login_wechat:
			WeChatLogin(v);

			if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
				//有账号登录页——微信登录
				StatRemark.insertPage(UserLogin.this,"61","6103");
			}else{
				//无账号登录页——微信登录
				StatRemark.insertPage(UserLogin.this,"62","6203");
			}
			break;
		case R.id.kk_user_login_register:
			UserRegisterClick(v);
			if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
				//有账号登录页——注册
				StatRemark.insertPage(UserLogin.this,"61","6102");
			}else{
				//无账号登录页——注册
				StatRemark.insertPage(UserLogin.this,"62","6202");
			}
			break;
		case R.id.kk_user_login_close:
			// Opened from Loading: the channel matched by CHANNEL_70452 exits the app, and other
			// channels open MainActivity on the "live" fragment. Opened from anywhere else: normal
			// back handling runs. finish() follows in every case.
			if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
				if(ChannelType.CHANNEL_70452.matchesChannelId(AppSettings.getInstance().getChannelId())){
					MeshowApp.getInstance().exitApp();
				}else{
					Intent intentToMain = new Intent(this, MainActivity.class) ;
					intentToMain.putExtra("Fragment","live");
					startActivity(intentToMain);
					CommonSettings.getInstance().setMessageShowFlag(true);
				}
				//有账号登录页——关闭登录
				StatRemark.insertPage(UserLogin.this,"61","6101");
			}else{
				super.onBackPressed();
				//无账号登录页——关闭登录
				StatRemark.insertPage(UserLogin.this,"62","6201");
			}

			finish();
			break;
		case R.id.kk_user_login_qq:
			qqLoginButtonClick(v);

			if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
				//有账号登录页——QQ登录
				StatRemark.insertPage(UserLogin.this,"61","6104");
			}else{
				//无账号登录页——QQ登录
				StatRemark.insertPage(UserLogin.this,"62","6204");
			}
			break;
		case R.id.kk_user_login_weibo:
			microbloggingButtonClick(v);

			if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
				//有账号登录页——微博登录
				StatRemark.insertPage(UserLogin.this,"63","6303");
			}else{
				//无账号登录页——微博登录
				StatRemark.insertPage(UserLogin.this,"64","6403");
			}
			break;
		case R.id.kk_user_login_phone:

			phoneLoginButtonClick(v);
			if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
				//有账号登录页——手机登录注册
				StatRemark.insertPage(UserLogin.this,"61","6105");
			}else{
				//无账号登录页——手机登录注册
				StatRemark.insertPage(UserLogin.this,"62","6205");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the background, register button, bottom bar and close button while the more-login
	 * dialog is showing, and restores them otherwise. It reads isShowing, so it gives the right
	 * result only after show() or after dismissal.
	 */
	public void updateLoginViews() {
		if (moreLoginDialog != null && moreLoginDialog.dialog != null && moreLoginDialog.dialog.isShowing()) {
			findViewById(R.id.kk_start_login_background).setVisibility(View.GONE);
			findViewById(R.id.kk_user_login_register).setVisibility(View.GONE);
			findViewById(R.id.kk_user_login_bottom_ll).setVisibility(View.GONE);
			findViewById(R.id.kk_user_login_close).setVisibility(View.GONE);
		}else{
			findViewById(R.id.kk_start_login_background).setVisibility(View.VISIBLE);
			findViewById(R.id.kk_user_login_register).setVisibility(View.VISIBLE);
			findViewById(R.id.kk_user_login_bottom_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.kk_user_login_close).setVisibility(View.VISIBLE);
		}
	}

	public void showLoading() {
		ensureLoadingDialog();
		loadingDialog.show();

	}

	/**
	 * Safe to call repeatedly or before the dialog exists, because it checks both null and
	 * isShowing.
	 */
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) 
			loadingDialog.dismiss();
	}

	/**
	 * Builds the dialog once with the logging-in message. It cannot be cancelled by touch or back,
	 * so only dismissLoading closes it.
	 */
	private void ensureLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new CustomProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.kk_logining));
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 11101 is passed to the Tencent SDK, together with the listener stored
		// by qqLoginButtonClick.
		if (requestCode == 11101) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qqAuthListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.debug("UserLogin", "requestCode=" + requestCode + ",resultCode="+ resultCode);
		/**
		 * 使用SSO授权必须添加如下代码 
		 */
		if (ssoHandler != null) 
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

	/**
	 * Repeats the close button's navigation and stat recording, choosing the path by the loginFrom
	 * extra, then finishes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
			if(ChannelType.CHANNEL_70452.matchesChannelId(AppSettings.getInstance().getChannelId())){
				MeshowApp.getInstance().exitApp();
			}else{
				Intent intentToMain = new Intent(this, MainActivity.class) ;
				intentToMain.putExtra("Fragment","live");
				startActivity(intentToMain);
				CommonSettings.getInstance().setMessageShowFlag(true);
			}
			StatRemark.insertPage(UserLogin.this,"61","6101");
		}else{
			super.onBackPressed();
			StatRemark.insertPage(UserLogin.this,"62","6201");
		}

		finish();
	}

	/**
	 * Does nothing when checkWeChatInstalled fails. Otherwise it clears the other loginers, sets
	 * loginType to 20 and starts the activity named <packageName>.wxapi.WXEntryActivity with
	 * loginType "wechat_login". The authorization outcome comes back as messages 2110 and 2108,
	 * handled in handleEvent.
	 */
	public void WeChatLogin(View v) {
		if (checkWeChatInstalled()) {
			weiboLoginer = null;
			weChatLoginer = null;
			qqLoginer = null;
			alipayLoginer = null;
			weChatLoginer = new GenericOpenLogin();
			loginType = 20;
			try {
				// The class is looked up by name at run time. If it does not exist, the exception
				// is printed and nothing starts, but loginType stays 20.
				Intent intent = new Intent(this, Class.forName(getPackageName()+ ".wxapi.WXEntryActivity"));
				intent.putExtra("loginType", "wechat_login");
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the same StartPhoneLogin screen as the phone button and forwards the loginFrom extra,
	 * so that screen can record and navigate the same way.
	 */
	public void UserRegisterClick(View v) {
		Intent intent = new Intent(this, StartPhoneLogin.class) ;
		intent.putExtra(loginFromKey,getIntent().getStringExtra(loginFromKey));
		startActivity(intent);
	}
	
	/**
	 * Opens the service agreement screen and records a stat page chosen by the loginFrom extra.
	 */
	private View.OnClickListener agreementClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {DebugLog.debug("clickOnAgreement", "clickOnAgreement .. .");
			
			Intent intentView = new Intent(UserLogin.this, ServiceAgreementActivity.class) ;
			startActivity(intentView);

			if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
				//无账户登录页 & 有账户登录页
				StatRemark.insertPage(UserLogin.this,"61","6107");
			}else{
				StatRemark.insertPage(UserLogin.this,"62","6207");
			}
		}
	};

	/**
	 * Sets loginType to 23 and starts Alipay authorization with this activity. malaLogin later
	 * sends no name or open id for this type.
	 */
	public void alipayLoginButtonClick(View v) {
		weiboLoginer = null;
		weChatLoginer = null;
		qqLoginer = null;
		weChatLoginer = null;
		alipayLoginer = new AlipayLoginer();
		loginType = 23;
		alipayLoginer.startAuth(this);

	}

	public void phoneLoginButtonClick(View v) {
		Intent intent = new Intent(this, StartPhoneLogin.class) ;
		intent.putExtra(loginFromKey,getIntent().getStringExtra(loginFromKey));
		startActivity(intent);
	}

	/**
	 * Forwards loginFrom to StartKKLogin, the same way the phone and register handlers do.
	 */
	public void kkLoginButtonClick(View v) {
		Intent intent = new Intent(this, StartKKLogin.class) ;
		intent.putExtra(loginFromKey,getIntent().getStringExtra(loginFromKey));
		startActivity(intent);
	}

	/**
	 * Builds a new MoreLoginDialog on every call. Its callbacks reuse the main button handlers but
	 * record a separate set of page codes.
	 */
	public void moreLoginButtonClick(View v) {
		if (moreLoginDialog != null) {
			moreLoginDialog = null;
		}
		moreLoginDialog = new MoreLoginDialog(this);

		moreLoginDialog.setOnLoginClickListener(new MoreLoginDialog.OnLoginClickListener() {

			@Override
			public void onWeChatClick(View v) {
				WeChatLogin(v);

				if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
					//有账号登录页——更多登录——微信
					StatRemark.insertPage(UserLogin.this,"63","6301");
				}else{
					//无账号登录页——更多登录——微信
					StatRemark.insertPage(UserLogin.this,"64","6401");
				}
			}

			@Override
			public void onQqClick(View v) {
				qqLoginButtonClick(v);

				if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
					//有账号登录页——更多登录——qq登录
					StatRemark.insertPage(UserLogin.this,"63","6302");
				}else{
					//无账号登录页——更多登录——qq登录
					StatRemark.insertPage(UserLogin.this,"64","6402");
				}
			}

			@Override
			public void onPhoneClick(View v) {
				phoneLoginButtonClick(v);

				if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
					//有账号登录页——更多登录——手机登录注册
					StatRemark.insertPage(UserLogin.this,"63","6305");
				}else{
					//无账号登录页——更多登录——手机登录注册
					StatRemark.insertPage(UserLogin.this,"64","6405");
				}
			}

			@Override
			public void onWeiboClick(View v) {
				microbloggingButtonClick(v);

				if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
					//有账号登录页——更多登录——微博登录
					StatRemark.insertPage(UserLogin.this,"63","6303");
				}else{
					//无账号登录页——更多登录——微博登录
					StatRemark.insertPage(UserLogin.this,"64","6403");
				}
			}

			@Override
			public void onAlipayClick(View v) {
				alipayLoginButtonClick(v);

				if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
					//有账号登录页——更多登录——支付宝登录
					StatRemark.insertPage(UserLogin.this,"63","6304");
				}else{
					//无账号登录页——更多登录——支付宝登录
					StatRemark.insertPage(UserLogin.this,"64","6404");
				}
			}

			@Override
			public void onKkClick(View v) {
				kkLoginButtonClick(v);

				if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
					//有账号登录页——更多登录——KK登录
					StatRemark.insertPage(UserLogin.this,"63","6306");
				}else{
					//无账号登录页——更多登录——KK登录
					StatRemark.insertPage(UserLogin.this,"64","6406");
				}
			}

			@Override
			public void onCloseClick(View v) {
				// When the moreLoginKey extra equals moreLoginValue, the dialog is the whole
				// screen, so closing it finishes the activity instead of returning to the login
				// buttons.
				if(TextUtils.equals(getIntent().getStringExtra(CommonUtil.moreLoginKey),moreLoginValue)){
					finish();
				}else{
					moreLoginDialog.dismiss();
				}
			}
			
		});
		
		// show() must come before updateLoginViews, because that method hides the main controls
		// only when the dialog reports isShowing.
		moreLoginDialog.show();
		updateLoginViews();
		// Set after show(). onDestroy clears it before dismissing, so teardown does not trigger
		// finish, view updates or stats.
		moreLoginDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(TextUtils.equals(getIntent().getStringExtra(CommonUtil.moreLoginKey),moreLoginValue)){
					finish();
				}else{
					updateLoginViews();
					
					if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
						//有账号登录页——更多登录——关闭
						StatRemark.insertPage(UserLogin.this,"63","6307");
					}else{
						//无账号登录页——更多登录——关闭
						StatRemark.insertPage(UserLogin.this,"64","6407");
					}
				}
				
				StatService.getInstance().sendNow();
			}
		});
	}

	/**
	 * Sets loginType to 2 and starts Weibo SSO authorization with a WeiboAuthListener bound to a
	 * fresh WeiboLoginer. The SDK result reaches authorizeCallBack through onActivityResult.
	 */
	public void microbloggingButtonClick(View v) {
		loginType = 2;
		qqLoginer = null;
		weiboLoginer = null;
		weChatLoginer = null;
		alipayLoginer = null;
		weiboLoginer = new WeiboLoginer();
		authInfo = new AuthInfo(UserLogin.this, CommonUtil.getWeiboAppId(), "http://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// ssoHandler is not cleared by the other buttons, so after one Weibo attempt every later
		// activity result is also passed to it.
		ssoHandler = new SsoHandler(this);
		ssoHandler.authorize(new WeiboAuthListener(this, weiboLoginer));
	}

	/**
	 * Sets loginType to 1 and starts Tencent login with scope "all", storing the listener so
	 * onActivityResult and onMsg can reach it.
	 */
	public void qqLoginButtonClick(View v) {
		weiboLoginer = null;
		qqLoginer = null;
		weChatLoginer = null;
		loginType = 1;
		alipayLoginer = null;
		qqLoginer = new QqLoginer();

		Tencent mTencent = RoomCommonUtils.getTencent();

		// A valid existing session is logged out first, so the login call always goes through a
		// fresh authorization.
		if (mTencent.isSessionValid()) 
			mTencent.logout(this);

		qqAuthListener = new QqAuthListener(this, qqLoginer);
		mTencent.login(this, "all", qqAuthListener);
		
	}

	/**
	 * Returns true only when the WeChat package is installed and reports a supported API level of
	 * at least 570425345. In either failing case it shows the install or update tip and returns
	 * false; a missing package shows up as a printed NameNotFoundException and a null packageInfo.
	 */
	public boolean checkWeChatInstalled() {
		PackageInfo packageInfo = null;
		boolean flag = true;
		try {
			packageInfo = getPackageManager().getPackageInfo(weChatPackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null) {
			showWeChatTip(this, R.string.wechat_not_install,
					R.string.wechat_title_tip, R.string.wechat_confirm,
					R.string.wechat_donfirm);
			flag = false;
		} else {
			// The API object is created only to ask the installed WeChat which API level it
			// supports.
			IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
			int wxSdkVersion = api.getWXAppSupportAPI();
			// minimum supported WeChat SDK version
			if (wxSdkVersion < 570425345) {
				showWeChatTip(this, R.string.wechat_update_install,
						R.string.wechat_title_tip, R.string.wechat_confirm,
						R.string.wechat_donfirm);
				flag = false;
			}
		}

		return flag;
	}

	/**
	 * The positive button takes its text from the third argument and opens the download page; the
	 * negative one takes the fourth and only dismisses. The dialog cannot be cancelled, so one of
	 * the two must be pressed.
	 */
	private void showWeChatTip(Context context, int content, int title,
			int cancle, int confim) {
		final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
		builder.setMessage(content);
		builder.setPositiveButton(cancle, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				openWeChatDownload();
			}
		});
		builder.setNegativeButton(confim, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Any exception from the launch, such as having no activity to view the page, is caught and
	 * printed, so the screen stays as it is.
	 */
	private void openWeChatDownload() {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(weChatDownloadUrl));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsg(AppMessage msg) {
		DebugLog.info("UserLogin", "onMsg->" + msg.getMessageType());
		// Because && binds tighter than ||, the loginType test applies only to type 40000022;
		// types 40000021 and 10001013 enter this branch for any loginType.
		if (40000021 == msg.getMessageType()
				|| 10001013 == msg.getMessageType()
				|| 40000022 == msg.getMessageType() // GuestLogin is after getuserid
				&& (loginType == 0 || loginType == 2 || loginType == 1 || loginType == 20 || loginType == 23)) {
			long ret = msg.getRc();
			// Third-party logins store key login mode 2. An account login (loginType 0) stores 1
			// only when loginMode is ACCOUNT.
			if (loginType != 0) 
				AppSettings.getInstance().setKeyLoginMode(2);
			else if (loginMode == LoginMode.ACCOUNT)
				AppSettings.getInstance().setKeyLoginMode(1);
			
			if (ret == 0) {
				String account = AppSettings.getInstance().getLastAccount();
				String token;
				// Account logins take the token from settings; third-party logins take it from the
				// message's HParam. The user id always comes from LParam.
				if (loginType == 0) {
					token = AppSettings.getInstance().getLoginToken();
				} else {
					token = msg.getHParam();
				}
				int id = msg.getLParam();
				
				// save the password/username/userid 
				if (loginType == 0 && account != null && token != null) {
					// When the stored token equals the account name, ignoring case, the separately
					// saved token is used instead.
					if (account.equalsIgnoreCase(token)) 
						token = AppSettings.getInstance().getSavedLoginToken();
					// Credentials are written only for account logins not in mode 2. Slot 2 holds
					// the account, token and id. Slot 3 holds the account with a null token and id
					// 0.
					if (AppSettings.getInstance().getKeyLoginMode() != 2) {
						loginManager.saveLoginAsync(account, token, id, 2);
						loginManager.saveLoginAsync(null, account, 0, 3);
					}
				}
				onLoginSuccess();
			} else {
				DebugLog.error("UserLogin", "login failed->" + ret);
				// 1070103 ends an account login by hiding the loading dialog. For a third-party
				// login it reports the stored user via reportMalaUser, which does nothing unless
				// malaLogin has already succeeded.
				if (ret == 1070103L) {
					if (loginType == 0) 
						dismissLoading();
					else
						reportMalaUser();
				} else if (ret == 1130110L && loginType > 0) {
					loginType = 0;
					if (qqAuthListener != null) {
						DebugLog.info("UserLogin", "<---- qqAuthListener ---->");
						qqAuthListener.onCancel();
						qqAuthListener = null;
					}
					dismissLoading();
					CommonUtil.showKnownDialog(this, ErrorMessages.getErrorMessage(ret));
				} else {
					dismissLoading();
					// The error dialog is shown only when this activity is on top; otherwise the
					// failure only hides the loading dialog. An unknown-error text is replaced by
					// the generic server-rc message.
					if (CommonUtil.isActivityTop(this)) {
						String msgErr = ErrorMessages.getErrorMessage(ret);
						if (getString(R.string.kk_error_unknow).equals(msgErr)) {
							DebugLog.error("UserLogin", "login error=" + ret);
							msgErr = getString(R.string.kk_error_server_rc);
						}
						final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
						builder.setTitle(R.string.app_name);
						builder.setMessage(msgErr);
						builder.setPositiveButton(R.string.kk_retry, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								// Retry shows the loading dialog again and calls the helper that
								// matches loginType. For loginType 0 no provider call is made.
								showLoading();
								if (loginType == 2) {
									weiboLoginer.postLogoutEvent();
								} else if (loginType == 1) {
									qqLoginer.notifyLoginCancel();
								} else if (loginType == 20) {
									weChatLoginer.postLoginEvent();
								} else if (loginType == 23) {
									alipayLoginer.retryLogin();
								}
							}
						});

						builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
							}
						});
						
						builder.create();
						builder.setCancelable(false);
						builder.show();
					}
				}
			}
		} else if (msg.getMessageType() == 10090) {
			showLoading();
		} else if (msg.getMessageType() == 40000016) {// guest user id
			if (msg.getRc() == 0) {
				// HParam must hold a decimal number, because Long.parseLong throws otherwise. Only
				// ids above zero lead to the device report and the guest login request.
				long userId = Long.parseLong(msg.getHParam());
				if (userId > 0) {
					DebugLog.info("UserLogin" , "get userId =" + userId);
					// Device info is sent only while settings say it has not been reported yet.
					if (!AppSettings.getInstance().isDeviceInfoReported()) {
						DebugLog.info("UserLogin","sendDeviceInfo HTTP_GET_MOBILE_GUEST_USER");
						HttpManager.getInstance().sendDeviceInfo(new DeviceInfo(this));
					}
					DebugLog.info("UserLogin","GuestLogin (AainActivity)");
					HttpManager.getInstance().requestGuestLogin();
				} else {
					DebugLog.error("UserLogin","get userId error=" + userId);
				}
			} else {
				DebugLog.error("UserLogin","error tag=40000016,return =" + msg.getRc());
			}
		} else if (msg.getMessageType() == 10001006 && loginType > 0) {
			dismissLoading();
			if (msg.getRc() == 0) {
				onLoginSuccess();
			} else {
				CommonUtil.showShortToast(this, ErrorMessages.getErrorMessage(msg.getRc()));
				DebugLog.error("UserLogin","phone login failed rc == " + msg.getRc());
			}
		} else if (msg.getMessageType() == 302) {// mala login
			// A missing payload is passed on as null; malaLogin dereferences it only when
			// loginType is 20.
			ChatRoomMessage loginInfo = msg.getData() == null ? null : (ChatRoomMessage)msg.getData();
			malaLogin(loginInfo);
		} else {
			handleEvent(msg);
		}
	}
	
	/**
	 * Names the provider in the message for QQ, Weibo and WeChat; other loginType values get a
	 * title and buttons but no message. OK opens the registration page, which finishes this
	 * screen; Cancel also hides the loading dialog.
	 */
	private void showVerifyPhoneDialog() {
		final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
		builder.setTitle(R.string.app_name);
		switch (loginType) {
		case 1://QQ
			builder.setMessage(getString(R.string.kk_login_verify_phone_tip, getString(R.string.kk_qq)));
			break;
		case 2://微博
			builder.setMessage(getString(R.string.kk_login_verify_phone_tip, getString(R.string.kk_count_bind_weibo)));
			break;
		case 20:
			builder.setMessage(getString(R.string.kk_login_verify_phone_tip, getString(R.string.kk_wechat)));
			break;
		default:
			break;
		}
		builder.setPositiveButton(R.string.kk_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int which) {
				openRegisterPage();
			}
		});

		builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int which) {
				dismissLoading();
				dialog.dismiss();
			}
		});
		builder.create();
		builder.setCancelable(false);
		builder.show();
	}
	
	/**
	 * Hides the loading dialog and shows a toast. It opens MainActivity on the "live" fragment
	 * when the screen came from Loading, and returns RESULT_OK when it came from
	 * FindPwdIdActivity; other callers just see the activity finish.
	 */
	private void onLoginSuccess() {
		dismissLoading();
		CommonUtil.showShortToastById(this, R.string.kk_room_http_login_success);

		if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),Loading.class.getSimpleName())){
			Intent intentToMain = new Intent(this, MainActivity.class) ;
			intentToMain.putExtra("Fragment","live");
			startActivity(intentToMain);
		}
		if(TextUtils.equals(getIntent().getStringExtra(loginFromKey),FindPwdIdActivity.class.getSimpleName())){
			setResult(RESULT_OK);
		}

		finish();
	}
	
	/**
	 * In Mala
	 * 
	 * @param info
	 */
	private void malaLogin(ChatRoomMessage info) {
		// Picks the identifiers by loginType: QQ and Weibo read stored login ids; WeChat uses the
		// message's uid as name and its unionId as open id; Alipay and other types send both as
		// null.
		String open_id = null;
		String name = null;
		switch(loginType) {
		case 1:// QQ
			name = AppSettings.getInstance().getQqLoginId();
			break;
		case 2:// WB
			name = AppSettings.getInstance().getWeiboLoginId();
			break;
		case 20://微信
			name = info.uid;
			open_id = info.unionId;
			break;
		case 23://支付宝
			break;
		default:
			break;
		}
		
		// Success with data stores malaUserInfo, saves WeChat credentials when loginType is 20,
		// and reports the user. Success without data, or any failure except errcode 1, hides the
		// loading dialog and shows a toast. errcode 1 leaves the loading dialog up and asks for
		// phone verification.
		TaskRegistry.getInstance().submit(new ThirdPartyLoginReq(this, name, open_id, loginType, new ResultCallback<GenericParser<MalaLoginInfo>>(){

			@Override
			public void onResult(GenericParser<MalaLoginInfo> result) throws Exception {
				if (result.isSuccess()) {
					if (result.getData() != null && result.getData().data != null) {
						DebugLog.info("UserLogin", "MaLaLoginReq uid=" + result.getData().data.uid +
							", name=" + (result.getData().data.username != null ? result.getData().data.username : "") +
							", phone=" + (result.getData().data.phoneNum != null ? result.getData().data.phoneNum : ""));
						malaUserInfo = result.getData().data;
						
						if (loginType == 20) {
							// Uses the ChatRoomMessage passed to malaLogin, so a WeChat call must
							// supply a non-null one.
							CommonSettings.getInstance().saveWechatLogin(info.uid, info.accessToken, info.unionId, info.expiresIn);
						}
						
						// Report a fake user profile
						HttpManager.getInstance().buildChatRequest(
								40, "" + result.getData().data.uid, result.getData().data.phoneNum);
					} 
					else {
						dismissLoading();
						CommonUtil.showShortToastById(UserLogin.this, R.string.kk_room_http_login_no_data);
					}
				} else {
					if (result.getData() != null && result.getData().errcode == 1) { //如果返回了1，则需要验证手机号
						showVerifyPhoneDialog();
					} else {
						dismissLoading();
						CommonUtil.showShortToast(UserLogin.this,
								result.getData() != null && !TextUtils.isEmpty(result.getData().msg) ? 
										result.getData().msg : getString(R.string.kk_room_http_login_failed));
						
						DebugLog.info("UserLogin", "mala phone login fail = " + (result.getData() != null ? result.getData().code : ""));
					}
					
				}
			}}));
	}
	
	/**
	 * Uses the user found by the last successful malaLogin. The uid is sent both as uid and as
	 * location, the username as name and the phone number as token, under platform 40, the same
	 * first argument that malaLogin passes to buildChatRequest.
	 */
	private void reportMalaUser() {
		if (malaUserInfo != null) {
			// Report a fake user profile
			ThirdPartyUser user =new ThirdPartyUser() {
				private static final long serialVersionUID = 1L;
				@Override
				public int getPlatform() {
					return 40;
				}
			};
			user.uid = "" + malaUserInfo.uid;
			user.location = "" + malaUserInfo.uid;
			user.name = malaUserInfo.username;
			user.token = malaUserInfo.phoneNum;
			HttpManager.getInstance().requestUserProfile(user);
		}
	}

	/**
	 * Passes the loginer that matches loginType under "loginer", together with loginFrom and the
	 * "live" fragment, then finishes this screen. For loginType 0 no loginer extra is added.
	 */
	private void openRegisterPage() {
		Intent intent = new Intent(this, OpenPlatformRegiste.class);
		intent.putExtra(loginFromKey,getIntent().getStringExtra(loginFromKey));
		intent.putExtra("Fragment","live");
		switch (loginType) {
		case 1://qq
			intent.putExtra("loginer", qqLoginer);
			break;
		case 2://weibo
			intent.putExtra("loginer", weiboLoginer);
			break;
		case 20:
			intent.putExtra("loginer", weChatLoginer);
			break;
		case 23://ali pay
			intent.putExtra("loginer", alipayLoginer);
			break;
		default:
			break;
		}
		
		startActivity(intent);
		finish();
	}

	private void handleEvent(AppMessage msg) {
		switch (msg.getMessageType()) {
		// On rc 0 the WeChat uid, access token, unionId and nickname are copied into
		// weChatLoginer's login info before malaLogin runs. If the payload, weChatLoginer or its
		// login info is null, the message is dropped without hiding the loading dialog.
		case 2108:// WeChat authorization
			if (msg.getRc() == 0) {
				if (msg.getData() != null && weChatLoginer != null && weChatLoginer.getLoginInfo() != null) {
					ChatRoomMessage info = (ChatRoomMessage) msg.getData();
					weChatLoginer.getLoginInfo().uid = info.uid;
					weChatLoginer.getLoginInfo().accessToken = info.accessToken;
					weChatLoginer.getLoginInfo().unionId = info.unionId;
					weChatLoginer.getLoginInfo().nickname = info.nickname;
					
					malaLogin(info);
				}
			} else {
				dismissLoading();
				CommonUtil.showShortToastById(this, R.string.wechat_login_authorize_failure);
			}
			return;
		case 2110://微信获取开放id
			if (msg.getData() != null) {
				// Only ERR_OK continues: the authorization code is sent on through
				// requestRoomSearch and the loading dialog switches to the authorizing message.
				// Denial, cancellation and other codes leave the screen as it is.
				SendAuth.Resp rp = (SendAuth.Resp) msg.getData();
				switch (rp.errCode) {
					case BaseResp.ErrCode.ERR_OK://认证开放id成功
						HttpManager.getInstance().requestRoomSearch(rp.code);
						DebugLog.debug("UserLogin", "===051818 WECHAT_REQUEST_TOKEN rp.code received");
						// loadingDialog is null only after onDestroy, since initViews creates it.
						if (loadingDialog != null) {
							loadingDialog.setMessage(getString(R.string.wechat_login_authorize_loading));
							showLoading();
						}
						break;
					case BaseResp.ErrCode.ERR_AUTH_DENIED:
						break;
					case BaseResp.ErrCode.ERR_USER_CANCEL:
						break;
					default:
						break;
				}
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Undoes what the screen set up: listeners, dialogs, the QQ listener, Alipay resources, the
	 * more-login dialog, pending SNS requests, the video view and the shared Tencent resources.
	 */
	@Override
	protected void onDestroy() {
		DebugLog.debug("UserLogin","===1229  startuserlogin onDestroy"); 
		super.onDestroy();
		weiboLoginer = null;
		weChatLoginer = null;
		qqLoginer = null;

		// Unregistering here stops onMsg and onResult from reaching a destroyed activity.
		MessageCenter.getInstance().unregisterListener(msgListenerId);
		TaskManager.getInstance().unregister(dataListenerId);
		msgListenerId = null;
		dismissLoading();
		loadingDialog = null;

		if (qqAuthListener != null) {
			qqAuthListener.onCancel();
			// The listener is cancelled first and then detached from this context, because it was
			// created with this activity.
			qqAuthListener.detachContext();
			qqAuthListener = null;
		}

		if (alipayLoginer != null) {
			alipayLoginer.release();
			alipayLoginer = null;
		}

		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		if (moreLoginDialog != null) {
			// The dismiss listener is removed first so dismissing here does not call finish or
			// updateLoginViews.
			if (moreLoginDialog.dialog != null)
				moreLoginDialog.dialog.setOnDismissListener(null);
			moreLoginDialog.dismiss();
			moreLoginDialog = null;
		}
		
		snsManager.flushRequests();
		
		if (videoView != null) {
			rootView.removeView(videoView);
			videoView.suspend();
			videoView.setOnCompletionListener(null);
			videoView.setOnErrorListener(null);
			videoView = null;
		}
		
		RoomCommonUtils.getTencent().releaseResource();
	}
	
	@Override
	public void onUserId(long userId) {
		MessageDatabase2.getInstance().clearSystemMessagesAsync(null, userId);
		AppSettings.getInstance().setUserId(userId);
	}
	
	private static enum LoginMode {
		ACCOUNT,
		PHONE
	}

	/**
	 * Resumes the video from the saved position if onPause paused it, then finishes when autoLogin
	 * has set finishOnResume. Pending stats are sent on every resume.
	 */
	@Override
	public void onResume() {
		
		DebugLog.info("UserLogin", "---> onResume");
		BaseActivityCallback.pageName = null ;
		if (videoView != null && videoPaused) {
			videoView.seekTo(videoPosition);
			videoView.start();
			videoPaused = false;
		}
		
		if (finishOnResume) {
			finish();
		}
		super.onResume();
		StatService.getInstance().sendNow();
	}

	@Override
	public void onResult(BaseParser result) {
		// Any other status is ignored.
		if (result.getStatus() == -65528) {
			finish();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Set by onPause and cleared by onResume, so playback resumes only after a pause this activity
	 * recorded.
	 */
	boolean videoPaused = false;
	@Override
	protected void onPause() {
		DebugLog.info("UserLogin", "-----> onPause");
		if (videoView != null) {
			// The position is read before pausing, so onResume can seek back to it.
			videoPosition = videoView.getCurrentPosition();
			videoView.pause();
			videoPaused = true;
		}
		super.onPause();
		StatService.getInstance().sendNow();
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
	    // Wraps the base context so AUDIO_SERVICE lookups go through the application context while
	    // every other service comes from the activity context as usual; the audio service obtained
	    // through this activity is then bound to the application rather than to the activity.
	    super.attachBaseContext(new ContextWrapper(newBase) {
	        @Override
	        public Object getSystemService(String name) {
	            return Context.AUDIO_SERVICE.equals(name) ? getApplicationContext().getSystemService(name) : super.getSystemService(name);
	        }
	    });
	}

}

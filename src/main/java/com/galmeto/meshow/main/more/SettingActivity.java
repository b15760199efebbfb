/*
 * Drives a settings screen whose rows open other screens, mostly only when a network is present
 * and, for some rows, only for non-guest users. The cached-data size is either measured in a
 * background task or read from AppSettings, and a confirm dialog clears it and stores the new
 * size. Logout takes one of two paths: with no session token, uiHandler message 2 runs LogoutTask,
 * which posts message 3 to dispatch the logout message type; with a token, HttpManager.logout is
 * called. onMsg handles that message type and sends message 1, which runs exitApp. progressDialog,
 * clearCacheTask and listenerId are shared across these paths, and the MessageCenter listener is
 * registered in onCreate and removed in exitApp or onDestroy, whichever runs first.
 */
package com.galmeto.meshow.main.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.UserTask;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.parser.VersionCheckParser;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.UpdateManager;
import com.galmeto.meshow.account.ChangeAccountActivity;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.http.GetVerifyInfoReq;
import com.galmeto.meshow.main.CommentInputDialog;
import com.galmeto.meshow.payee.payee.PayeeActivity;
import com.galmeto.meshow.room.mode.ChatMessageManager;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.httpparser.ResultCodeParser;
import com.galmeto.meshow.room.sns.request.RankRequest3;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.UserVerifyInfo;
import com.galmeto.statistics.StatService;

import java.util.List;

/**
 * Receives MessageCenter messages through onMsg once onCreate has registered it; the login, logout
 * and version-check results this screen reacts to all arrive there.
 */
public class SettingActivity extends BaseActivity implements MessageCenter.MessageListener {
    private final String logTag = SettingActivity.class.getSimpleName();
	/**
	 * Id returned by registerListener; it is nulled after unregistering so exitApp and onDestroy
	 * never unregister twice.
	 */
	private String listenerId;

	private TextView curVersionText;
	private ImageView newVersionImage;
	private ProgressBar clearCacheProgress;
	private TextView clearCacheSize;
	private RelativeLayout loginView;
	private View bindView;
	private View roomAnimView;
	private View userVerifyView;
	/**
	 * Refers to the cache-measuring task only while it may still be running; it is set to null
	 * when the task finishes so later code can tell whether a cancel is needed.
	 */
	private AsyncTask clearCacheTask;
	/**
	 * One field shared by the logout and cache-clearing dialogs; each show replaces it, so only
	 * the most recently created dialog can be dismissed through it.
	 */
	private CustomProgressDialog progressDialog = null;
	private CommentInputDialog mainHelper = null;
	private boolean hasPendingAction = false;
	/**
	 * Set only when the user taps the version-check row; onMsg acts on a version result only while
	 * this is true and then clears it, so results of checks started elsewhere are ignored.
	 */
	private boolean checkingVersion = false;
	private View imSettingView;
	private TextView imSettingText;
	private View imLineView;
	private View accountChangeView;

	/**
	 * Local logout used when there is no session token: it wipes chat messages, user data and the
	 * session off the main thread under a non-cancelable progress dialog.
	 */
	class LogoutTask extends AsyncTask<Void, Void, Integer> {
		private Context context;

		LogoutTask(Context context) {
			this.context = context;
		}

		protected void onPreExecute() {
			showProgressDialog(getString(R.string.more_setting_logout_ing));
		}

		protected Integer doInBackground(Void... arg) {
            DebugLog.debug(logTag, "==============logout_111111");
			ChatMessageManager.getInstance().clearMessages();
			AppSettings.getInstance().clearUserData();
            AppSettings.getInstance().clearSession();

			// Posting message 3 makes the logout message get dispatched from uiHandler's thread
			// after the data is already cleared, so onMsg runs the same exit steps as after a
			// server logout.
			uiHandler.obtainMessage(3).sendToTarget();

			return null;
		}

		/**
		 * onMsg may already have dismissed this dialog; dismissProgressDialog checks isShowing, so
		 * a second dismiss is skipped.
		 */
		protected void onPostExecute(Integer result) {
			dismissProgressDialog();
		}

	}

	/**
	 * Finishing steps after a logout result: clears the friend list, broadcasts messages 2007 and
	 * 2035, finishes the screen, drops the listener so no later messages reach the finished
	 * activity, then requests the account balance and sends logout statistics.
	 */
	private void exitApp() {
		// 清空好友列表内容
		AppSettings.getInstance().setFriendList((List) null);
		MessageCenter.getInstance().dispatch(new AppMessage(2007, 0L, 0, null, null, null));
		MessageCenter.getInstance().dispatch(new AppMessage(2035, 0L, 0, null, null, null));

		SettingActivity.this.finish();
		if (null != listenerId) {
			MessageCenter.getInstance().unregisterListener(listenerId);
			listenerId = null;
		}
		HttpManager.getInstance().requestAccountBalance();
		StatService.getInstance().sendLogoutData();
	}

	/**
	 * Message codes used here: 2 starts LogoutTask, 1 runs exitApp, and 3 dispatches the logout
	 * message type. The handler binds to the thread that builds the activity, so each branch runs
	 * there.
	 */
	@SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// Start logging out user
				new LogoutTask(SettingActivity.this).execute();

			} else if (msg.what == 1) {
				exitApp();
			} else if (msg.what == 3) {
				MessageCenter.getInstance().dispatch(new AppMessage(10001025, 0L, 0, null, null, null));
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * The dialog cannot be dismissed by the user; it stays up until dismissProgressDialog, onMsg
	 * or onDestroy closes it.
	 */
	private void showProgressDialog(String title) {
		progressDialog = new CustomProgressDialog(this);
		progressDialog.setMessage(title);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_more_setting);

		initViews();
		// Registered after initViews because onMsg changes bindView and accountChangeView, which
		// must already be looked up.
		listenerId = MessageCenter.getInstance().registerListener(this);
		String curVersion;
		// When isYes() is true the label shows the new-version text and AppSettings' new version
		// name with the marker visible; otherwise it shows the installed version name.
		if (AppSettings.getInstance().isYes()) {
			newVersionImage.setVisibility(View.VISIBLE);
			curVersion = getString(R.string.more_setting_new_version) + AppSettings.getInstance().getNewVersionName();
		} else {
			newVersionImage.setVisibility(View.INVISIBLE);
			curVersion = getString(R.string.more_setting_cur_version) + UpdateManager.getVersionName(this);
		}
		curVersionText.setText(curVersion);
	}

	private void initViews() {
		initTitleBar(getString(R.string.menu_setting_text), new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
				StatRemark.insertPage(SettingActivity.this, "160", "98");

			}

		}, null);
		curVersionText = (TextView) findViewById(R.id.cur_version);
		newVersionImage = (ImageView) findViewById(R.id.new_version_image);
		bindView = findViewById(R.id.count_bind);
		bindView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A network type above 0 counts as online; guests only get a login hint toast
				// instead of the bind screen.
				if (CommonUtil.getNetworkType(SettingActivity.this) > 0) {
					// 游客状态
					if (AppSettings.getInstance().isGuest()) {
						CommonUtil.showShortToast(SettingActivity.this, getString(R.string.login_dialog_hint));
					} else {
						Intent intent = new Intent(SettingActivity.this, BindActivity.class);
						// Request code 10 has no branch of its own in onActivityResult; this
						// screen finishes when any child returns result code 10.
						startActivityForResult(intent, 10);
						StatRemark.insertPage(SettingActivity.this, "160", "16003");
					}
				} else {
					CommonUtil.showShortToastById(SettingActivity.this, R.string.kk_error_no_network);
				}
			}
		});
        accountChangeView = findViewById(R.id.account_change);
        accountChangeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.getNetworkType(SettingActivity.this) > 0) {
                    // 游客状态
                    if (AppSettings.getInstance().isGuest()) {
                        CommonUtil.showShortToast(SettingActivity.this, getString(R.string.login_dialog_hint));
                    } else {
                        Intent intent = new Intent(SettingActivity.this, ChangeAccountActivity.class);
                        startActivity(intent);
                    }
                } else {
                    CommonUtil.showShortToastById(SettingActivity.this, R.string.kk_error_no_network);
                }
            }
        });
		roomAnimView = findViewById(R.id.room_anim);
		roomAnimView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, RoomAnimationSet.class);
				startActivity(intent);
				StatRemark.insertPage(SettingActivity.this, "160", "16004");
			}
		});
		findViewById(R.id.feedback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtil.getNetworkType(SettingActivity.this) > 0) {
					// 游客状态
					if (AppSettings.getInstance().isGuest()) {
						CommonUtil.showShortToast(SettingActivity.this, getString(R.string.login_dialog_hint));
					} else {
						Intent intent = new Intent(SettingActivity.this, FeedBack.class);
						startActivity(intent);
						StatRemark.insertPage(SettingActivity.this, "160", "16006");
					}
				} else {
					CommonUtil.showShortToastById(SettingActivity.this, R.string.kk_error_no_network);
				}
			}
		});
		findViewById(R.id.notify_setting).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, NotifySettingActivity.class);
				startActivity(intent);
				StatRemark.insertPage(SettingActivity.this, "160", "16005");
			}
		});
		// The version-check row is removed when RoomCommonUtils hides update checks or the SDK
		// level is below 14, so no click listener is set in that case.
		if(RoomCommonUtils.isUpdateCheckHidden()||Build.VERSION.SDK_INT<14){
			findViewById(R.id.check_version).setVisibility(View.GONE);
		}else{
			findViewById(R.id.check_version).setVisibility(View.VISIBLE);
			findViewById(R.id.check_version).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonUtil.getNetworkType(SettingActivity.this) > 0) {
						CommonUtil.showShortToastById(SettingActivity.this, R.string.loading_check_soft);
						UpdateManager.getInstance().checkVersion(true, SettingActivity.this);
						// Set after the check is started so the matching 10007002 result in onMsg
						// is handed to UpdateManager.onCheckResult.
						checkingVersion = true;
						StatRemark.insertPage(SettingActivity.this, "160", "16007");
					} else {
						CommonUtil.showShortToastById(SettingActivity.this, R.string.kk_error_no_network);
					}
				}
			});
		}
		
		findViewById(R.id.about_view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtil.getNetworkType(SettingActivity.this) > 0) {
					Intent intent = new Intent(SettingActivity.this, About.class);
					startActivity(intent);
					StatRemark.insertPage(SettingActivity.this, "160", "16008");
				} else {
					CommonUtil.showShortToastById(SettingActivity.this, R.string.kk_error_no_network);
				}
			}
		});
		loginView = (RelativeLayout) findViewById(R.id.login_view);

		clearCacheProgress = (ProgressBar) findViewById(R.id.clear_cache_progress_bar);
		clearCacheSize = (TextView) findViewById(R.id.clear_cache_size);
		// The size is measured again only when the cached value is expired; otherwise the stored
		// text is shown at once and the spinner hidden.
		if (AppSettings.getInstance().isCacheExpired()) {
			clearCacheTask = new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String result = null;
					try {
						// Any exception leaves result null; updateCacheSize then keeps the spinner
						// visible and the old text, but still clears clearCacheTask.
						result = CommonUtil.getCacheSizeText(SettingActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					updateCacheSize(result);
				}

				protected void updateCacheSize(String text) {

					if (text != null) {
						clearCacheProgress.setVisibility(View.GONE);
						clearCacheSize.setText(text);
						// The measured text is saved so the next visit can show it without
						// measuring while the cache is not expired.
						AppSettings.getInstance().setCacheSize(text);
					}
					clearCacheTask = null;
				}
			}.execute();
		} else {
			clearCacheProgress.setVisibility(View.GONE);
			clearCacheSize.setText(AppSettings.getInstance().getCacheSize());
		}

        imSettingView = findViewById(R.id.im_setting);
        imSettingText = (TextView) findViewById(R.id.im_setting_text);
        imLineView = findViewById(R.id.line_im);
		imSettingView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtil.getNetworkType(SettingActivity.this) > 0) {
					// Guests are sent to the login screen; signed-in users open the IM settings
					// under request code 1, which onActivityResult handles.
					if (AppSettings.getInstance().isGuest()) {
						startActivity(new Intent(SettingActivity.this, UserLogin.class));
					} else {
						Intent intent = new Intent(SettingActivity.this, ImSettingActivity.class);
						startActivityForResult(intent, 1);
						StatRemark.insertPage(SettingActivity.this, "160", "16008");
					}
				} else {
					CommonUtil.showShortToastById(SettingActivity.this, R.string.kk_error_no_network);
				}
			}
		});


		// onResume, which runs after this, makes the IM row and its divider visible again for
		// guests; the bind row, the account row and line1 stay hidden.
		if (AppSettings.getInstance().isGuest()) {
			bindView.setVisibility(View.GONE);
            accountChangeView.setVisibility(View.GONE);
			imSettingView.setVisibility(View.GONE);
            imLineView.setVisibility(View.GONE);
			findViewById(R.id.line1).setVisibility(View.GONE);
		}

		findViewById(R.id.kk_setting_we).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, ActionWebview.class);
				intent.putExtra("ActionWebview.title", getString(R.string.more_setting_contact_us));
				intent.putExtra("ActionWebview.url", ServerUrlEnv.CONTACT_US_URL.getUrl());
				startActivity(intent);
			}
		});

		findViewById(R.id.kk_assess_we).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Opens the store listing for this app's package; if no app can handle the
					// URI, startActivity throws, the catch shows a toast, and the task submit and
					// statistic below are skipped.
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					intent.setData(uri);
					startActivity(intent);
					if (ConfigHolder.getInstance().getConfig().getRateTaskSwitch() == 1) {
						// The reward task for rating is submitted only when the config's rate-task
						// switch equals 1.
						TaskRegistry.getInstance().submit(new UserTask(SettingActivity.this, 10000023L));
					}
					StatRemark.insertPage(SettingActivity.this, "104", "10404");
				} catch (Exception e) {
					CommonUtil.showShortToastById(getApplicationContext(), R.string.task_shop_none);
				}
			}
		});

		userVerifyView = findViewById(R.id.user_verify);
		userVerifyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, PayeeActivity.class));
			}
		});
	}

	/**
	 * Asks the server for verification info; the result callback may not run on the main thread,
	 * so the view change is posted to uiHandler. The badge shows only when
	 * electronicContractStatus is 2, and a failed request leaves it as it was.
	 */
	private void checkVerifyStatus() {
		TaskRegistry.getInstance().submit(
				new GetVerifyInfoReq(new ResultCallback<GenericParser<UserVerifyInfo>>() {
					@Override
					public void onResult(final GenericParser<UserVerifyInfo> result) throws Exception {
						if (result.isSuccess()) {
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									View verifyStatusImg = findViewById(R.id.verify_status_image);
									// findViewById returns null when the current layout has no
									// such view, in which case nothing changes.
									if (verifyStatusImg != null) {
										if (result.getData().electronicContractStatus == 2) {
											verifyStatusImg.setVisibility(View.VISIBLE);
										} else {
											verifyStatusImg.setVisibility(View.GONE);
										}
									}
								}
							});
						}
					}
				}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.debug(logTag, "llll on activity result");
		// Request code 1 is the IM settings screen; each missing extra defaults to 1.
		if(requestCode == 1 && resultCode == RESULT_OK) {
			final int imType = data.getIntExtra("im_setting_type", 1);
			final int actorLevelLimit = data.getIntExtra(
					"im_setting_limit_actor_level", 1);
			final int richLevelLimit = data.getIntExtra(
					"im_setting_limit_rich_level", 1);
			// A request is sent only when at least one of the three values differs from the stored
			// ones, so returning with nothing changed costs no network call.
			boolean needSend = imType != AppSettings.getInstance().getImSettingType()
					|| actorLevelLimit != AppSettings.getInstance().getImLimitActorLevel()
					|| richLevelLimit != AppSettings.getInstance().getImLimitRichLevel();

			if (needSend) {
				// 私聊设置
				TaskRegistry.getInstance().submit(
						new RankRequest3(this, imType,
								imType == 3 ? actorLevelLimit : 0,
								imType == 3 ? richLevelLimit : 0,
								new ResultCallback<ResultCodeParser>() {

							@Override
							public void onResult(ResultCodeParser parser) {
								// Settings are persisted and the label updated only on code 0;
								// code 55100002 shows a failure toast, and any other code changes
								// nothing.
								if (parser.getCode() == 0) {
									AppSettings.getInstance().setImSettingType(imType);
									AppSettings.getInstance().setImLimitActorLevel(actorLevelLimit);
									AppSettings.getInstance().setImLimitRichLevel(richLevelLimit);

									// The label is driven by the stored type read back from
									// AppSettings; a type other than 1, 2 or 3 leaves the text as
									// it was.
									switch (AppSettings.getInstance().getImSettingType()) {
										case 1:
											imSettingText.setText(R.string.more_setting_im_all);
											break;
										case 2:
											imSettingText.setText(R.string.more_setting_im_attention);
											break;
										case 3:
											imSettingText.setText(R.string.more_setting_im_limit);
											break;
									}
								} else if (parser.getCode() == 55100002) {
									CommonUtil.showShortToastById(SettingActivity.this, R.string.kk_im_setting_failed);
								}
							}
						}));
			}
		}
		else if (resultCode == 10) {
			finish();
		}
	}

	/**
	 * Shows a confirmation dialog; only the positive button clears the cache, in a background task
	 * under a progress dialog.
	 */
	public void clearCacheDialog(View v) {
		CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
		builder.setMessage(R.string.clear_cache_dlg_text);
		builder.setPositiveButton(R.string.more_setting_clear_cach, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {
						showProgressDialog(getString(R.string.more_setting_clear_caching));

						// The measuring task is cancelled first so its onPostExecute cannot later
						// overwrite the zero size with the size it measured before clearing.
						if (clearCacheTask != null && clearCacheTask.getStatus() != Status.FINISHED) {
							clearCacheTask.cancel(true);
							clearCacheTask = null;
						}
					}

					@Override
					protected Void doInBackground(Void... params) {
						CommonUtil.clearCache(SettingActivity.this);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						onCacheCleared(result);
					}

					protected void onCacheCleared(Void result) {
						dismissProgressDialog();
						CommonUtil.showShortToastById(SettingActivity.this, R.string.clear_cache_success);
						// After clearing, the size is set to formatSize(0), and that same text is
						// both stored and shown, so the next visit agrees unless the cache is
						// measured again.
						String empty = CommonUtil.formatSize(0);
						AppSettings.getInstance().setCacheSize(empty);
						clearCacheProgress.setVisibility(View.GONE);
						clearCacheSize.setText(empty);
					}
				}.execute();

				StatRemark.insertPage(SettingActivity.this, "160", "16010");
			}
		});
		builder.setPositiveColor(R.color.kk_style_color);
		builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rebuilt on each resume because the guest state can change while another screen is in
		// front; the logout row exists only for signed-in users.
		if (AppSettings.getInstance().isGuest()) {
			loginView.setVisibility(View.GONE);
		} else {
			loginView.setVisibility(View.VISIBLE);
			loginView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					logout();
				}
			});
		}
		// Guests get the IM row and its divider shown here, which overrides the hiding done in
		// initViews.
		if (AppSettings.getInstance().isGuest()) {
			bindView.setVisibility(View.GONE);
            accountChangeView.setVisibility(View.GONE);
			findViewById(R.id.line1).setVisibility(View.GONE);
			DebugLog.info(logTag, "godeye !!hasPassWord=" + AppSettings.getInstance().hasPassword());
			imSettingView.setVisibility(View.VISIBLE);
            imLineView.setVisibility(View.VISIBLE);
		}
		// While the user is not verified, the verify row is shown and its status is requested
		// again on every resume.
		if(!AppSettings.getInstance().isVerified()){
			userVerifyView.setVisibility(View.VISIBLE);
			checkVerifyStatus();
		}else{
			userVerifyView.setVisibility(View.GONE);
		}
		StatRemark.insertPage(this, "160", "99");
	}

	/**
	 * With an empty session token, the server is skipped and uiHandler message 2 runs the local
	 * LogoutTask; otherwise a progress dialog is shown and the server logout result returns to
	 * onMsg.
	 */
	private void logout() {
		if (TextUtils.isEmpty(AppSettings.getInstance().getSessionToken())) {
			Message msgLogout = uiHandler.obtainMessage(2);
			uiHandler.sendMessage(msgLogout);
			return;
		}
		progressDialog = new CustomProgressDialog(this);
		progressDialog.setMessage(getString(R.string.more_setting_logout_ing));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		HttpManager.getInstance().logout();
	}

	@Override
	public void onDestroy() {
		// Cancels a still-running size measurement, so its onPostExecute does not touch this
		// finished screen, and unregisters the listener if exitApp has not already done so.
		if (clearCacheTask != null && clearCacheTask.getStatus() != AsyncTask.Status.FINISHED) {
			clearCacheTask.cancel(true);
			clearCacheTask = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
		if (null != listenerId) {
			MessageCenter.getInstance().unregisterListener(listenerId);
			listenerId = null;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		StatRemark.insertPage(SettingActivity.this, "160", "97");
	}

	@Override
	public void onMsg(AppMessage msg) {
		switch (msg.getMessageType()) {
		// Three message types share this handling: rc 402101 with this activity on top opens the
		// safe-login screen with the message data, and rc 0 shows the bind and account rows.
		case 10001013:
		case 40000021:
		case 40000022:
			if (msg.getRc() == 402101L && CommonUtil.isActivityTop(this)) {
				RoomCommonUtils.openSafeLogin(this, (AbnormalLoginParam)msg.getData());
				break;
			}

			if (msg.getRc() == 0) {
				bindView.setVisibility(View.VISIBLE);
				accountChangeView.setVisibility(View.VISIBLE);
			}
			break;
		case 10001025:
            DebugLog.info(logTag, "HTTP_LOGOUT rc = " + msg.getRc());

			// Both logout paths end here, so the progress dialog from either path is closed before
			// rc is checked.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (msg.getRc() == 0) {
				// exitApp is queued through uiHandler instead of called directly, so it runs after
				// the current dispatch has returned.
				Message m = uiHandler.obtainMessage(1);
				uiHandler.sendMessage(m);

				if (AppSettings.getInstance().isGuest()) {
					bindView.setVisibility(View.GONE);
                    accountChangeView.setVisibility(View.GONE);
				}

				AppSettings.getInstance().setFirstLoginShowFirstPayment(true);

				StatRemark.insertPage(SettingActivity.this, "160", "16009");
			}
			break;
		
		case 10007002:
			// A version result is passed to UpdateManager only when this screen started the check,
			// and the flag is cleared so the same check is handled once.
			if(checkingVersion){
			    checkingVersion = false;
			    DebugLog.info(logTag, "check version rc=" + msg.getRc());
				UpdateManager.getInstance().onCheckResult(this, msg.getRc(), (VersionCheckParser) msg.getData());
			}
			break;
		}
	}
}

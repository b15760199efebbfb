/*
 * Runs a phone-and-password login screen that prefills the form from recent login records held by
 * LoginDatabase and offers those accounts in a dropdown popup. doLogin validates the fields,
 * submits a MalaLoginReq, and on success stores the returned user and credential before calling
 * HttpManager.buildChatRequest. Later outcomes arrive as AppMessage objects in onMsg, which
 * finishes the screen, retries, or shows an error. A successful message of type 10001006 also
 * saves the login record and dispatches a local request whose result, seen in onResult, backs out
 * of the screen. The savedPassword and inputChanged fields decide whether a stored credential or a
 * hash of the typed text is sent.
 */
package com.galmeto.meshow.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.message.db.MessageDatabase2;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.struct.ThirdPartyUser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.Md5Util;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.findpwd.FindPwdTypeActivity;
import com.galmeto.meshow.http.MalaLoginReq;
import com.galmeto.meshow.main.Loading;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.LinkItem;
import com.galmeto.meshow.struct.MalaLoginInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens to MessageCenter for login outcomes, to TaskManager for the local result handled in
 * onResult, and to LoginDatabase for user ids; onCreate registers the first two and onDestroy
 * unregisters them by their keys.
 */
public class StartKKLogin extends BaseActivity implements View.OnClickListener, MessageCenter.MessageListener, ResultCallback<BaseParser>, LoginDatabase.UserIdCallback {
	private TextView forgetPasswordView;
	private TextView registerButton;
	private ImageButton deletePhoneButton;
	private ImageButton deletePwdButton;
	private Button loginButton;

	// for drop down
	private ImageButton dropdownButton;
	private View usernameLayout;
	ListView dropdownList;
	private PopupWindow dropdownPopup;
	private View editLayout;

	private boolean dropdownShowing = false;
	DropdownAdapter dropdownAdapter;
	RelativeLayout.LayoutParams clearButtonParams;

	private ImageView showPasswordButton;
	private String msgKey;
	private String eventKey;
	/**
	 * Recent login records for accountType; entry 0 prefills the form, and confirmDeleteAccount
	 * removes entries from this same list.
	 */
	private ArrayList<LinkItem> savedAccounts = new ArrayList<LinkItem>();
	/**
	 * Name and icon maps built from savedAccounts for the dropdown adapter; the adapter holds this
	 * same list, so removals here show after notifyDataSetChanged.
	 */
	List<HashMap<String, Object>> dropdownData;
	/**
	 * Set by any edit to either field; when false and savedPassword is non-empty, the stored
	 * credential is sent instead of hashing the typed text.
	 */
	private boolean inputChanged = false;
	private EditText phoneEdit;
	private EditText verifyCodeEdit;
	/**
	 * Stored token for the chosen account, laid out as in getEncryptedCredential: the password
	 * hash followed by the account text.
	 */
	private String savedPassword;
	private CustomProgressDialog loadingDialog;
	/**
	 * Keeps the clear button hidden the first time the prefilled phone field gains focus;
	 * onDestroy sets it back to true.
	 */
	private boolean firstFocus = true;
	private View forgetBar;
	private PendingRequestQueue snsDataCache = new PendingRequestQueue();
	/**
	 * User returned by a successful MalaLoginReq; saveUserInfo reads it when onMsg gets return
	 * code 1070103, and does nothing while it is null.
	 */
	private MalaLoginInfo.MalaUserInfo loggedInUser;
	private LoginDatabase loginHistoryManager;
	/**
	 * Passed to loadRecentLogins, getTokenByAccount and setLoginWithoutLogout; the value -4 also
	 * enables the trimming branch in phoneWatcher.
	 */
	private int accountType = -2;
	/**
	 * Bit 1 is set when the phone text changes and is cleared in doLogin once a stats remark is
	 * written; bit 2 is tested the same way for the password field.
	 */
	private int inputFlags = 0;
	/**
	 * Puts the arrow back to its down state when the popup closes on its own, for example after a
	 * touch outside it.
	 */
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			if (dropdownButton != null) {
				dropdownButton.setImageResource(R.drawable.kk_active_arrow_down);
			}
		}
	};
	/**
	 * Posts the deferred keyboard toggle and dropdown refreshes; it is set to null in onDestroy.
	 */
	private StartKKLogin.LoginMessageHandler handler = new StartKKLogin.LoginMessageHandler(this);

	/**
	 * loginHistoryManager must be assigned before initViews, because initDropdownViews2 reads
	 * recent logins from it; initDropdownViews only creates the loading dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.debug(TAG, "===1229  startKKlogin onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_start_kk_login_layout);
		msgKey = MessageCenter.getInstance().registerListener(this);
		eventKey = TaskManager.getInstance().register(this);
		loginHistoryManager = LoginDatabase.getInstance(this.getApplicationContext());
		initDropdownViews();
		initViews();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		DebugLog.debug(TAG, "===1229  startKKlogin onNewIntent");
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// Page id "31" is the same id passed to every StatRemark call on this screen.
		BaseActivityCallback.pageName = "31";
		super.onResume();
	}

	@Override
	public void onUserId(long userId) {
		MessageDatabase2.getInstance().clearSystemMessagesAsync(null, userId);
		AppSettings.getInstance().setUserId(userId);
	}

	/**
	 * Wires the listeners for both fields and the buttons, then picks the starting focus based on
	 * what initDropdownViews2 prefilled.
	 */
	private void initViews() {
		editLayout = findViewById(R.id.login_edit_layout);
		usernameLayout = findViewById(R.id.login_username_layout);
		ImageView backBtn = (ImageView) findViewById(R.id.left_bt);
		if (backBtn != null)
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((BaseActivityCallback) callback).justLoggedIn.set(true);
					StartKKLogin.super.onBackPressed();

				}
			});
		phoneEdit = (EditText) findViewById(R.id.edit_phone);
		verifyCodeEdit = (EditText) findViewById(R.id.edit_verify_code);
		loginButton = (Button) findViewById(R.id.login_btn);
		registerButton = (TextView) findViewById(R.id.register_btn);
		// Runs before the text watchers are attached, so prefilling the fields does not set
		// inputChanged or inputFlags; it also needs phoneEdit, verifyCodeEdit and loginButton
		// already found.
		initDropdownViews2();
		phoneEdit.addTextChangedListener(phoneWatcher);
		dropdownShowing = false;

		// The clear button shows only while the field has focus and text; a hidden arrow switches
		// the button to clearButtonParams so it sits at the right edge.
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (phoneEdit.getText().length() > 0) {
						if (!firstFocus) {
							deletePhoneButton.setVisibility(View.VISIBLE);
						}
						firstFocus = false;

						if (dropdownButton.getVisibility() == View.GONE) {
							deletePhoneButton.setLayoutParams(clearButtonParams);
						}

					} else {
						deletePhoneButton.setVisibility(View.GONE);
					}
				} else {
					deletePhoneButton.setVisibility(View.GONE);
				}
			}
		});
		verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (verifyCodeEdit.getText().length() > 0) {
						deletePwdButton.setVisibility(View.VISIBLE);
						forgetPasswordView.setVisibility(View.GONE);
					} else {
						deletePwdButton.setVisibility(View.GONE);
						showPasswordButton.setVisibility(View.VISIBLE);
						forgetPasswordView.setVisibility(View.VISIBLE);
					}
				} else {
					deletePwdButton.setVisibility(View.GONE);
				}
			}
		});
		// login button
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
		// Returning false lets the EditText still handle the touch, so focus and cursor placement
		// work as usual.
		phoneEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dropdownShowing = false;
				if (phoneEdit.getText().length() > 0) {
					deletePhoneButton.setVisibility(View.VISIBLE);
				}
				phoneEdit.setCursorVisible(true);
				return false;
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openRegister();
			}
		});

		forgetBar = findViewById(R.id.register_forget_bar);

		// A tap on the background closes the keyboard for whichever field has it.
		findViewById(R.id.kk_login_ll).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtil.hideKeyboard(StartKKLogin.this, phoneEdit);
				CommonUtil.hideKeyboard(StartKKLogin.this, verifyCodeEdit);
			}
		});
		// With both fields empty, focus goes to the phone field and the keyboard is toggled 200 ms
		// later through the handler, giving the window time to take focus.
		if (phoneEdit.getText().length() == 0 && verifyCodeEdit.getText().length() == 0) {
			phoneEdit.setCursorVisible(true);
			phoneEdit.requestFocus();
			phoneEdit.setFocusable(true);
			handler.sendEmptyMessageDelayed(StartKKLogin.LoginMessageHandler.SHOW_SOFTINPUT, 200);
		}
		// While focused, the show-password toggle is visible and the clear button follows the text
		// length; on blur both are hidden.
		verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showPasswordButton.setVisibility(View.VISIBLE);
					if (verifyCodeEdit.getText().length() > 0) {
						deletePwdButton.setVisibility(View.VISIBLE);
					} else {
						deletePwdButton.setVisibility(View.GONE);
					}
				} else {
					deletePwdButton.setVisibility(View.GONE);
					showPasswordButton.setVisibility(View.GONE);
				}
			}
		});

		// Enables login only while both fields are non-empty; an empty phone field also clears
		// this field through phoneWatcher.
		verifyCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				inputChanged = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					deletePwdButton.setVisibility(View.VISIBLE);
				} else {
					deletePwdButton.setVisibility(View.GONE);
				}
				if ((phoneEdit.getText().length() > 0) && (verifyCodeEdit.getText().length() > 0)) {
					loginButton.setEnabled(true);
				} else {
					loginButton.setEnabled(false);
				}

			}
		});
		// A prefilled account with no stored token moves focus to the password field and leaves
		// login disabled.
		if (phoneEdit.getText().length() > 0 && verifyCodeEdit.getText().length() <= 0) {
			verifyCodeEdit.setCursorVisible(true);
			verifyCodeEdit.requestFocus();
			verifyCodeEdit.setFocusable(true);
			loginButton.setEnabled(false);
		}

	}

	@Override
	protected void onDestroy() {
		DebugLog.debug(TAG, "===1229  startkklogin onDestroy");
		super.onDestroy();
		dismissLoading();
		MessageCenter.getInstance().unregisterListener(msgKey);
		TaskManager.getInstance().unregister(eventKey);
		msgKey = null;
		loadingDialog = null;
		if (dropdownPopup != null) {
			dropdownPopup.dismiss();
			dropdownPopup = null;
		}
		savedPassword = "";
		firstFocus = true;
		snsDataCache.flushRequests();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	private TextWatcher phoneWatcher = new TextWatcher() {
		private CharSequence beforeText;
		private int selStart;
		private int selEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			inputChanged = true;
			if (accountType == -4) {
				selStart = phoneEdit.getSelectionStart();
				selEnd = phoneEdit.getSelectionEnd();
				if (beforeText.length() > 11) {
					s.delete(selStart - 1, selEnd);
					int cursor = selStart;
					phoneEdit.setText(s);
					phoneEdit.setSelection(cursor);
				}
			}
			// Emptying the account also empties the password, so a masked stored password is never
			// left paired with a different account.
			if (phoneEdit.getText().length() <= 0) {
				deletePhoneButton.setVisibility(View.GONE);
				verifyCodeEdit.setText("");
			} else {
				if (phoneEdit.hasFocus()) {
					deletePhoneButton.setVisibility(View.VISIBLE);
				}

				// With no arrow to make room for, the clear button uses clearButtonParams, whose
				// right margin is 5 rather than the 30 dp set while the arrow shows.
				if (dropdownButton.getVisibility() == View.GONE) {
					deletePhoneButton.setLayoutParams(clearButtonParams);
				}
				inputFlags |= 1;
			}

			s.toString();

		}
	};

	/**
	 * Only dropdownButton is given this activity as its click listener, so every click here
	 * toggles the dropdown.
	 */
	@Override
	public void onClick(View view) {
		toggleDropdown(view);
	}

	/**
	 * The popup is created lazily and set to null whenever this method closes it, so the next open
	 * rebuilds it from the current savedAccounts.
	 */
	private void toggleDropdown(View v) {
		if (savedAccounts == null || savedAccounts.size() < 0)
			return;
		if (dropdownPopup != null) {
			if (!dropdownShowing) {
				dropdownPopup.showAsDropDown(usernameLayout);
				deletePhoneButton.setVisibility(View.GONE);
				phoneEdit.setCursorVisible(false);
				dropdownButton.setImageResource(R.drawable.kk_active_arrow_up);
				dropdownShowing = true;
			} else {
				dropdownShowing = false;
				dropdownPopup.dismiss();
				dropdownPopup = null;
				dropdownButton.setImageResource(R.drawable.kk_active_arrow_down);
			}
		} else {
			setupDropdown(savedAccounts);
			if (!dropdownShowing) {
				dropdownShowing = true;
				dropdownPopup.showAsDropDown(usernameLayout);
				deletePhoneButton.setVisibility(View.GONE);
				phoneEdit.setCursorVisible(false);
				dropdownButton.setImageResource(R.drawable.kk_active_arrow_up);
			} else {
				dropdownShowing = false;
				dropdownPopup.dismiss();
				dropdownPopup = null;

				dropdownButton.setImageResource(R.drawable.kk_active_arrow_down);
			}
		}
	}

	/**
	 * Builds the list from accountList and wraps it in a focusable popup as wide as editLayout, so
	 * it must run after layout has measured that view.
	 */
	private void setupDropdown(ArrayList<LinkItem> accountList) {
		dropdownData = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < accountList.size(); i++) {
			HashMap<String, Object> userAccount = new HashMap<String, Object>();
			userAccount.put("name", accountList.get(i).account);
			userAccount.put("drawable", R.drawable.kk_kecked_dialog_close_normal);
			dropdownData.add(userAccount);
		}
		dropdownAdapter = new DropdownAdapter(this, dropdownData, R.layout.kk_start_user_login_dropdown,
				new String[] { "name", "drawable" }, new int[] { R.id.textview, R.id.delete });
		dropdownList = new ListView(this);
		dropdownList.setAdapter(dropdownAdapter);
		dropdownList.setDivider(new ColorDrawable(getResources().getColor(R.color.kk_eeeeee)));
		CommonUtil.dpToPxCtx(this, 10);
		dropdownList.setDividerHeight(CommonUtil.dpToPxCtx(this, 1));
		dropdownPopup = new PopupWindow(dropdownList, editLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		dropdownPopup.setOutsideTouchable(true);
		dropdownPopup.setBackgroundDrawable(getResources().getDrawable(R.color.kk_f7f7f7));
		dropdownPopup.setFocusable(true);
		dropdownPopup.setOnDismissListener(dismissListener);
		dropdownShowing = false;
	}

	@Override
	public void onMsg(AppMessage msg) {
		if (10001013 == msg.getMessageType() || 40000021 == msg.getMessageType()
				|| 40000022 == msg.getMessageType()) {
			long rc = msg.getRc();
			if (rc == 0) {
				dismissLoading();
				finish();
			} else if (CommonUtil.toggleSoftInput2(this)) {
				if (rc == 402101) {
					DebugLog.verbose(TAG, "msg:LOGIN_ACCOUNT_PROTECT");
					dismissLoading();
					AbnormalLoginParam param = ((AbnormalLoginParam) msg.getData());
					RoomCommonUtils.openSafeLogin(this, param);
				} else if (rc == 1130110) {
					dismissLoading();
					CommonUtil.showKnownDialog(this, ErrorMessages.getErrorMessage(rc));
				} else if (rc == 1070103) {
					// The loading dialog stays up here while saveUserInfo requests the profile; a
					// later message closes it.
					saveUserInfo();
				} else {
					dismissLoading();
					String msgString = ErrorMessages.getErrorMessage(rc);
					CustomDialog.AlertDialogBuilder build = new CustomDialog.AlertDialogBuilder(this);
					build.setTitle(R.string.app_name);
					build.setMessage(msgString);
					// Retry calls doLogin, which already shows the loading dialog when input is
					// valid; the extra showLoading also shows it when validation fails.
					build.setPositiveButton(R.string.kk_retry, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							doLogin();
							showLoading();
						}
					});
					build.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					build.create();
					build.setCancelable(false);
					build.show();
				}
			}
		} else if (msg.getMessageType() == 10001006) {
			dismissLoading();
			if (msg.getRc() == 0) {
				String credential = getEncryptedCredential();
				LoginDatabase.getInstance(this).saveLoginAsync(phoneEdit.getText().toString(), credential, 40, 2);
				CommonUtil.showShortToastById(this, R.string.kk_room_http_login_success);
				registerRequestListener();
				if (TextUtils.equals(getIntent().getStringExtra(UserLogin.loginFromKey), Loading.class.getSimpleName())) {
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
				}
				finish();
			} else {
				CommonUtil.showShortToast(this, ErrorMessages.getErrorMessage(msg.getRc()));
				DebugLog.error(TAG, "phone login failed rc == " + msg.getRc());
			}
		}
	}

	/**
	 * Builds a ThirdPartyUser whose platform is 40, with the uid used as both uid and location and
	 * the phone number as token, and requests that user's profile.
	 */
	private void saveUserInfo() {
		if (loggedInUser != null) {
			ThirdPartyUser user = new ThirdPartyUser() {
				private static final long serialVersionUID = 1L;

				@Override
				public int getPlatform() {
					return 40;
				}
			};
			user.uid = "" + loggedInUser.uid;
			user.location = "" + loggedInUser.uid;
			user.name = loggedInUser.username;
			user.token = loggedInUser.phoneNum;
			HttpManager.getInstance().requestUserProfile(user);
		}
	}

	/**
	 * Caches the row's two views in the row tag, so recycled rows skip findViewById.
	 */
	class DropdownViewHolder {
		private TextView nameText;
		private ImageButton deleteButton;
	}

	/**
	 * Inflates and binds its own rows in getView instead of using SimpleAdapter's binding; items
	 * is the dropdownData list passed in.
	 */
	class DropdownAdapter extends SimpleAdapter {
		private List<HashMap<String, Object>> items;

		public DropdownAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from,
                               int[] to) {
			super(context, data, resource, from, to);
			items = data;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			System.out.println(position);
			DropdownViewHolder vh;

			if (convertView == null) {
				vh = new DropdownViewHolder();
				convertView = LayoutInflater.from(StartKKLogin.this).inflate(R.layout.kk_start_user_login_dropdown,
						parent, false);
				vh.deleteButton = (ImageButton) convertView.findViewById(R.id.delete);
				vh.nameText = (TextView) convertView.findViewById(R.id.textview);
				convertView.setTag(vh);
			} else {
				vh = (DropdownViewHolder) convertView.getTag();
			}

			// position indexes both items and savedAccounts, so the two lists must stay in the
			// same order.
			vh.nameText.setText(items.get(position).get("name").toString());
			vh.nameText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both setText calls trigger watchers that set inputChanged, so it is reset to
					// false after them; the login then sends the stored token behind the
					// twelve-star mask.
					phoneEdit.setText(savedAccounts.get(position).account);
					// A stored token is loaded only for the first row, or for any row when
					// GlobalConfig.isCompat is set.
					boolean showPassword = GlobalConfig.isCompat ? position >= 0 : position == 0;
					if (showPassword) {
						savedPassword = loginHistoryManager.getTokenByAccount(savedAccounts.get(position).account,
								accountType);
						if (!TextUtils.isEmpty(savedPassword)) {
							verifyCodeEdit.setText("************");
							passwordHidden = true;
							inputChanged = false;
							showPasswordButton.setVisibility(View.GONE);
							showPasswordButton.setBackgroundResource(R.drawable.kk_pwd_hide);
							verifyCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						} else {
							verifyCodeEdit.setText("");
						}
					} else {
						verifyCodeEdit.setText("");
					}
					AppSettings.getInstance().setLoginWithoutLogout(accountType);
					if (dropdownPopup != null) {
						if (dropdownButton != null) {
							dropdownButton.setImageResource(R.drawable.kk_active_arrow_down);
						}
						dropdownShowing = false;
						dropdownPopup.dismiss();
						dropdownPopup = null;
					}
				}
			});
			// Asks for confirmation before deleting; the list is passed so the dialog can remove
			// the entry from it.
			vh.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (savedAccounts.size() > 0) {
						confirmDeleteAccount(savedAccounts, position);
					}
				}
			});

			return convertView;
		}
	}

	@SuppressLint("ResourceAsColor")
	public void confirmDeleteAccount(final ArrayList<LinkItem> accountList, final int position) {
		final CustomDialog.AlertDialogBuilder build = new CustomDialog.AlertDialogBuilder(this);
		build.setPositiveColor(R.color.kk_custom_dialog_btn_stake_color);
		build.setMessage(R.string.delete_account_info);
		build.setCheckBox(true, " " + getString(R.string.delete_account_chat_msg));
		build.setPositiveButton(R.string.kk_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = accountList.get(position).account;
				if (build.isChecked()) {
					loginHistoryManager.removeLoginRecord(StartKKLogin.this, name);
				}
				loginHistoryManager.saveLoginAsync(name, null, 0, 1);
				if (dropdownData != null && dropdownData.size() > 0) {
					for (int i = 0; i < dropdownData.size(); i++) {
						if (((String) dropdownData.get(i).get("name")).equalsIgnoreCase(name))
							dropdownData.remove(i);
					}
				}
				if (dropdownData != null && dropdownData.size() > 0 && accountList != null && accountList.size() > 0) {
					for (int i = 0; i < accountList.size(); i++) {
						if (accountList.get(i).account.equals(name)) {
							accountList.remove(i);
							if (accountList.size() > 0) {
								phoneEdit.setText(accountList.get(0).account);
							}
							break;
						}
					}
				}
				Message message = handler.obtainMessage(LoginMessageHandler.UPDATE_DROPDOWN);
				handler.sendMessage(message);
			}
		});
		build.setPositiveColor(R.color.kk_style_color);
		build.setNegativeButton(R.string.kk_cancel, null);
		CustomDialog dialog = build.create();
		dialog.show();
	}

	/**
	 * Accepts an account of at least 3 characters and a password of at least 6; the twelve-star
	 * mask passes, so a stored token is never rejected by length. Example: "ab" fails and focus
	 * goes to the phone field.
	 */
	private boolean validateInput() {
		boolean validatePhone = true;
		boolean validatePwd = true;
		String username = phoneEdit.getText().toString();
		String password = this.verifyCodeEdit.getText().toString();

		if (username == null || username.length() < 3) {
			validatePhone = false;
		}
		if (password == null || password.length() < 6) {
			validatePwd = false;
		}
		if (!validatePhone) {
			CommonUtil.showShortToast(this, getString(R.string.kk_user_login_error));
			phoneEdit.requestFocus();
		} else if (!validatePwd) {
			this.verifyCodeEdit.requestFocus();
			CommonUtil.showShortToast(this, getString(R.string.kk_user_login_error));
		}

		return validatePhone && validatePwd;

	}

	/**
	 * Dispatches a local request whose getId is -65528, the same status that onResult tests for
	 * before going back.
	 */
	private void registerRequestListener() {
		TaskManager.getInstance().dispatchEvent(new BaseRequest() {
			@Override
			public BaseParser createResult() {
				return createParseResult();
			}

			@Override
			public boolean isLocal() {
				return true;
			}

			@Override
			public int getId() {
				return -65528;
			}

			@Override
			public ParseResult createParseResult() {
				return new ParseResult();
			}
		});
	}

	/**
	 * initDropdownViews recreates the dialog if onDestroy has cleared it, so show is never called
	 * on null.
	 */
	public void showLoading() {
		initDropdownViews();
		loadingDialog.show();
	}

	/**
	 * The loading dialog stays up after a successful response; onMsg closes it when the later
	 * login message arrives. The stats remarks below are written as soon as the request is
	 * submitted, without waiting for its result.
	 */
	public void doLogin() {
		if (validateInput()) {
			showLoading();
			CommonUtil.hideKeyboard(this, verifyCodeEdit);
			String username = phoneEdit.getText().toString();
			String token = getLoginPassword();
			TaskRegistry.getInstance().submit(new MalaLoginReq(this, username, token, new ResultCallback<GenericParser<MalaLoginInfo>>() {
				@Override
				public void onResult(GenericParser<MalaLoginInfo> result) throws Exception {
					if (result.isSuccess()) {
						if (result.getData() == null || result.getData().data == null) {
							dismissLoading();
							CommonUtil.showShortToastById(StartKKLogin.this, R.string.kk_room_http_login_no_data);
						} else {
							String for_dubug_logstring = "MaLaLoginReq uid=" + result.getData().data.uid + ", name=" + (result.getData().data.username != null ? result.getData().data.username : "")
									+ ", phone=" + (result.getData().data.phoneNum != null ? result.getData().data.phoneNum : "");
							DebugLog.info(TAG, for_dubug_logstring);
							loggedInUser = result.getData().data;
							String credential = getEncryptedCredential();
							AppSettings.getInstance().setLoginCredential(credential);
							AppSettings.getInstance().setLastLoginAccount(phoneEdit.getText().toString());
							HttpManager.getInstance().buildChatRequest(40, "" + result.getData().data.uid, result.getData().data.phoneNum);
						}
					} else {
						dismissLoading();
						CommonUtil.showShortToast(StartKKLogin.this, (result.getData() != null && !TextUtils.isEmpty(result.getData().msg)) ? result.getData().msg : getString(R.string.kk_room_http_login_failed));
						DebugLog.info(TAG, "mala phone login fail = " + (result.getData() != null ? result.getData().code : ""));
					}

				}
			}));
			if ((inputFlags & 1) > 0 && phoneEdit.getText().length() > 0) {
				inputFlags &= ~1;
				StatRemark.insertLoginNameRemark("31", "3102", phoneEdit.getText().toString());
			}
			if ((inputFlags & 2) > 0 && verifyCodeEdit.getText().length() > 0) {
				inputFlags &= ~2;
				StatRemark.insertPage(this, "31", "3103");
			}
			StatRemark.insertPage(this, "31", "3105");
		}

	}

	/**
	 * Example: a savedPassword of "H" followed by the account "13800000000" has 11 characters cut
	 * from its end, leaving "H" as the token sent.
	 */
	private String getLoginPassword() {

		if (inputChanged || TextUtils.isEmpty(savedPassword)) {
			return Md5Util.md5(verifyCodeEdit.getText().toString()); // input
			// text
		} else {
			return savedPassword.substring(0, savedPassword.length() - phoneEdit.getText().toString().length()); // last
			// record
		}

	}

	/**
	 * Returns the hash of the typed password followed by the account text, or the stored value as
	 * is, which is the same layout saved by saveLoginAsync.
	 */
	private String getEncryptedCredential() {

		if (inputChanged || TextUtils.isEmpty(savedPassword)) {
			return Md5Util.md5(verifyCodeEdit.getText().toString()) + phoneEdit.getText().toString(); // input
			// text
		} else {
			return savedPassword; // last record
		}

	}

	/**
	 * Opens registration and then leaves this screen through onBackPressed.
	 */
	public void openRegister() {
		startActivity(new Intent(this, PhoneRegisterActivity.class));
		onBackPressed();
		StatRemark.insertPage((Context) null, "31", "3106");
	}

	/**
	 * Only a status of -65528, the id of the request sent by registerRequestListener, closes the
	 * screen.
	 */
	@Override
	public void onResult(BaseParser result) throws Exception {
		if (result.getStatus() == -65528) {
			onBackPressed();
		}
	}

	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
	 * activity in memory.
	 */
	private static class LoginMessageHandler extends Handler {

		/**
		 * Codes for refreshing the dropdown after a deletion and for the delayed keyboard toggle
		 * posted by initViews.
		 */
		private static final int UPDATE_DROPDOWN = 48;
		private static final int SHOW_SOFTINPUT = 2;
		private WeakReference<StartKKLogin> activityRef;

		public LoginMessageHandler(StartKKLogin activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			final StartKKLogin activity = activityRef.get();
			if (activity == null)
				return;
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_DROPDOWN:
				// When the last entry is gone, the popup closes, both fields clear, the arrow
				// hides, and the clear button's right margin shrinks to 5.
				activity.dropdownAdapter.notifyDataSetChanged();
				activity.dropdownPopup.update();
				if (activity.dropdownData == null || activity.dropdownData.size() == 0) {
					if (activity.dropdownPopup != null) {
						activity.dropdownShowing = false;
						activity.dropdownPopup.dismiss();
						activity.dropdownPopup = null;
					}
					activity.phoneEdit.setText("");
					activity.verifyCodeEdit.setText("");
					activity.dropdownButton.setVisibility(View.GONE);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.deletePhoneButton
							.getLayoutParams();
					lp.setMargins(0, 0, 5, 0);
					activity.deletePhoneButton.setLayoutParams(lp);
				}
				break;
			case SHOW_SOFTINPUT:
				CommonUtil.toggleSoftInput2(activity);
				break;
			}
		}
	}

	/**
	 * Does nothing when the dialog was never created or is not showing.
	 */
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Creates the loading dialog once with its message; later calls leave the existing dialog as
	 * it is.
	 */
	private void initDropdownViews() {
		if (loadingDialog == null) {
			loadingDialog = new CustomProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.kk_logining));
		}
	}

	/**
	 * Finds the dropdown, clear, forget and show-password views, loads recent accounts, and
	 * prefills the form from the first one. It leaves the caret hidden and the clear button gone
	 * until the user touches the phone field.
	 */
	private void initDropdownViews2() {
		dropdownButton = (ImageButton) findViewById(R.id.dropdown_button);
		deletePwdButton = (ImageButton) findViewById(R.id.delete_pwd_button);
		forgetPasswordView = (TextView) findViewById(R.id.login_forget_layout);
		forgetPasswordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openForgetPassword();
			}
		});
		deletePhoneButton = (ImageButton) findViewById(R.id.delete_phonenum_button);
		showPasswordButton = (ImageView) findViewById(R.id.is_show_account_password);

		// An empty result hides the arrow and the toggle and disables login.
		savedAccounts = loginHistoryManager.loadRecentLogins(accountType);
		dropdownButton.setOnClickListener(this);
		if (savedAccounts.size() > 0) {
			dropdownButton.setVisibility(View.VISIBLE);
			LinkItem loginRecord = savedAccounts.get(0);
			phoneEdit.setText(loginRecord.account);
			savedPassword = loginRecord.token;
			if (!TextUtils.isEmpty(savedPassword)) {
				// The twelve stars stand in for the stored token; getLoginPassword sends
				// savedPassword as long as inputChanged stays false.
				verifyCodeEdit.setText("************");
				passwordHidden = true;
				showPasswordButton.setVisibility(View.GONE);
				showPasswordButton.setBackgroundResource(R.drawable.kk_pwd_hide);
				verifyCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				AppSettings.getInstance().setLoginWithoutLogout(accountType);
			} else {
				verifyCodeEdit.setText("");
			}
		} else {
			dropdownButton.setVisibility(View.GONE);
			showPasswordButton.setVisibility(View.GONE);
			loginButton.setEnabled(false);
		}
		deletePhoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneEdit.setText("");
				verifyCodeEdit.setText("");
				phoneEdit.requestFocus();
			}
		});
		deletePwdButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginButton.setEnabled(false);
				verifyCodeEdit.setText("");
				verifyCodeEdit.requestFocus();
				showPasswordButton.setVisibility(View.VISIBLE);
				// Clearing the field means the next login hashes whatever is typed instead of the
				// stored token.
				inputChanged = true;
			}
		});
		// Kept for use after the arrow is hidden; while the arrow is visible the right margin is
		// widened to 30 dp to leave room for it.
		clearButtonParams = (RelativeLayout.LayoutParams) (deletePhoneButton.getLayoutParams());
		clearButtonParams.setMargins(0, 0, 5, 0);
		if (dropdownButton.getVisibility() != View.GONE) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) deletePhoneButton.getLayoutParams();
			lp.setMargins(0, 0, CommonUtil.dpToPxCtx(this, 30), 0);
			deletePhoneButton.setLayoutParams(lp);
		}
		phoneEdit.setCursorVisible(false);
		inputChanged = false;
		deletePhoneButton.setVisibility(View.GONE);
		// Switches between visible and hidden password input and moves the caret back to the end
		// of whichever field has focus.
		showPasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (passwordHidden) {
					passwordHidden = false;
					showPasswordButton.setBackgroundResource(R.drawable.kk_pwd_open_eye);
					verifyCodeEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					passwordHidden = true;
					showPasswordButton.setBackgroundResource(R.drawable.kk_pwd_close_eye);
					verifyCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				if (verifyCodeEdit.hasFocus() && verifyCodeEdit.getText() != null) {
					verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
				}
				if (phoneEdit.hasFocus() && phoneEdit.getText() != null) {
					phoneEdit.setSelection(phoneEdit.getText().length());
				}
			}
		});
	}

	/**
	 * Tracks whether verifyCodeEdit masks its text; the stored-password prefills set it to true to
	 * match their hidden input type.
	 */
	private boolean passwordHidden = true;

	/**
	 * Passes on the loginFromKey extra this screen was started with.
	 */
	private void openForgetPassword() {
		Intent intent = new Intent(this, FindPwdTypeActivity.class);
		intent.putExtra(UserLogin.loginFromKey, getIntent().getStringExtra(UserLogin.loginFromKey));
		startActivity(intent);
	}
}

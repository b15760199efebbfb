/*
 * Lets a user choose and confirm a new password, with a clear button, a show/hide toggle and a
 * strength indicator for each of the two fields as they type. The commit button is enabled only
 * while both fields hold more than five characters. On click, the inputs must match, be 6 to 16
 * characters long, pass CommonUtil.checkPassword and find a network before HttpManager is called
 * and a progress dialog is shown. The reply arrives through MessageCenter: onCreate registers this
 * activity as a listener, onMsg handles the reply, and onDestroy unregisters. The launch extras
 * is_from_regist and is_from_forget decide what leaving the screen does and which statistics codes
 * are reported.
 */
package com.galmeto.meshow.main.more;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.RegisterSuccess;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.main.Loading;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.util.PasswordStrength;

import java.util.ArrayList;

/**
 * Implements MessageCenter.MessageListener so that onMsg receives the reply dispatched after the
 * request started from the commit button.
 */
public class SetPassword extends BaseActivity implements MessageCenter.MessageListener {

	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;


	private ImageButton newPasswordClear;
	private ImageButton confirmPasswordClear;

	private Button commitButton;
	private ProgressDialog loadingDialog;

	private ImageView newPasswordEye;
	private ImageView confirmPasswordEye;
	/**
	 * True while the matching field masks its text. The eye click handlers flip these flags and
	 * choose the drawable and input type from them. Both fields start masked.
	 */
	private boolean newPasswordHidden = true;
	private boolean confirmPasswordHidden = true;

	/**
	 * Read from the launching intent in onCreate. They choose handleExit's branch and which
	 * statistics codes a commit reports.
	 */
	private boolean fromForget;
	private boolean fromRegister;
	/**
	 * Cleared the first time a commit reports the input statistic. That makes 2507 or 2607 go out
	 * at most once per activity instance, while the other code goes out on every accepted commit.
	 */
	private boolean pendingInputReport = true;
	/**
	 * Upper bound checked on commit. The lower bound of 6 is written inline there and in the > 5
	 * checks of both text watchers, so changing it means editing all three places.
	 */
	private static final int MAX_PASSWORD_LENGTH = 16;
	private ImageView newStrengthImage;
	private TextView newStrengthText;
	private ImageView confirmStrengthImage;
	private TextView confirmStrengthText;
	/**
	 * Id returned by registerListener in onCreate. onDestroy passes it back to unregister and
	 * skips the call when it is empty.
	 */
	private String msgListenerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msgListenerId = MessageCenter.getInstance().registerListener(this);
		setContentView(R.layout.kk_set_pwd);
		// initViews must run before setupListeners, which dereferences every view field it
		// assigns. The flags read afterwards are used only from click handlers and exit paths.
		initViews();
		fromForget = getIntent().getBooleanExtra("is_from_forget",
				false);
		fromRegister = getIntent().getBooleanExtra("is_from_regist",
				false);
		setupListeners();

	}

	private void setupListeners() {
		// Gaining focus shows the eye toggle, and shows the clear button and strength views only
		// when there is text. Losing focus hides all four, so only the focused field shows its
		// extras.
		newPasswordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					newPasswordEye.setVisibility(View.VISIBLE);
					if (newPasswordEdit.getText().length() > 0) {
						newPasswordClear.setVisibility(View.VISIBLE);
						newStrengthImage.setVisibility(View.VISIBLE);
						newStrengthText.setVisibility(View.VISIBLE);
					} else {
						newPasswordClear.setVisibility(View.GONE);
					}
				} else {
					newPasswordClear.setVisibility(View.GONE);
					newPasswordEye.setVisibility(View.GONE);
					newStrengthImage.setVisibility(View.GONE);
					newStrengthText.setVisibility(View.GONE);
				}
			}
		});


		newPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button follows whether the field has text. Example: with 'abc123' in
				// the new field and 'abc12' (5 characters) in the confirm field, commit stays
				// disabled. One more character in the confirm field enables it, because both
				// watchers test the same > 5 condition.
				if (newPasswordEdit.getText().length() > 0) {
					newPasswordClear.setVisibility(View.VISIBLE);
				} else {
					newPasswordClear.setVisibility(View.GONE);
				}
				if (newPasswordEdit.getText().length() > 5 && confirmPasswordEdit.getText().length() > 5) {
					commitButton.setEnabled(true);
				} else {
					commitButton.setEnabled(false);
				}
				// Strength is recomputed from the full text on every edit. An empty field passes
				// -1, which hides the indicator. The setter has branches only for -1, 0, 1 and 2
				// and ignores any other value.
				String str = s.toString();
				if (!TextUtils.isEmpty(str)){
					byte strength = PasswordStrength.getPasswordStrength(str);
					setNewStrength(strength);
				}else{
					setNewStrength((byte) -1);
				}
			}
		});

		confirmPasswordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					confirmPasswordEye.setVisibility(View.VISIBLE);
					if (confirmPasswordEdit.getText().length() > 0) {
						confirmPasswordClear.setVisibility(View.VISIBLE);
						confirmStrengthImage.setVisibility(View.VISIBLE);
						confirmStrengthText.setVisibility(View.VISIBLE);
					} else {
						confirmPasswordClear.setVisibility(View.GONE);
					}
				} else {
					confirmPasswordClear.setVisibility(View.GONE);
					confirmPasswordEye.setVisibility(View.GONE);
					confirmStrengthImage.setVisibility(View.GONE);
					confirmStrengthText.setVisibility(View.GONE);
				}
			}
		});

		confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors the new-password watcher but feeds the confirm field's own indicator, so
				// each field rates its own text rather than whether the two fields match.
				if (confirmPasswordEdit.getText().length() > 0) {
					confirmPasswordClear.setVisibility(View.VISIBLE);
				} else {
					confirmPasswordClear.setVisibility(View.GONE);
				}
				if (newPasswordEdit.getText().length() > 5 && confirmPasswordEdit.getText().length() > 5) {
					commitButton.setEnabled(true);
				} else {
					commitButton.setEnabled(false);
				}

				String str = s.toString();
				if (!TextUtils.isEmpty(str)){
					byte strength = PasswordStrength.getPasswordStrength(str);
					setConfirmStrength(strength);
				}else{
					setConfirmStrength((byte) -1);
				}
			}
		});

		newPasswordEye.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching input type toggles between masked and visible text. The setSelection
				// call afterwards puts the cursor back at the end of the existing text.
				if (newPasswordHidden) {
					newPasswordHidden = false;
					newPasswordEye.setBackgroundResource(R.drawable.kk_pwd_show);
					newPasswordEdit
							.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					newPasswordHidden = true;
					newPasswordEye.setBackgroundResource(R.drawable.kk_pwd_hide);
					newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

				if (newPasswordEdit.getText() != null) {
					newPasswordEdit.setSelection(newPasswordEdit.getText()
							.length());
				}
			}
		});

		confirmPasswordEye.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (confirmPasswordHidden) {
					confirmPasswordHidden = false;
					confirmPasswordEye
							.setBackgroundResource(R.drawable.kk_pwd_show);
					confirmPasswordEdit
							.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					confirmPasswordHidden = true;
					confirmPasswordEye
							.setBackgroundResource(R.drawable.kk_pwd_hide);
					confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

				if (confirmPasswordEdit.getText() != null) {
					confirmPasswordEdit.setSelection(confirmPasswordEdit
							.getText().length());
				}
			}
		});
	}

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.kk_title_text);
		title.setText(R.string.kk_main_set_pwd_dialog_title);
		ImageView left = (ImageView) findViewById(R.id.left_bt);
		// Toolbar back button. It runs handleExit and finishes, the same exit handling as
		// onBackPressed, but reports statistic code 98 instead of 97.
		left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				handleExit();
				SetPassword.this.finish();
				StatRemark.insertPage(SetPassword.this,"25","98");
			}

		});
		newPasswordEdit = (EditText) findViewById(R.id.kk_set_pwd_new_et);
		confirmPasswordEdit = (EditText) findViewById(R.id.kk_set_pwd_again_et);
		// Only the new field gets its masked input type here. Its eye handler later switches
		// between this type and the visible-password variation.
		newPasswordEdit.setInputType((InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD));

		newPasswordClear = (ImageButton) findViewById(R.id.kk_set_pwd_new_delete);
		confirmPasswordClear = (ImageButton) findViewById(R.id.kk_set_pwd_again_delete);

		newPasswordEye = (ImageView) findViewById(R.id.kk_set_pwd_new_eye);
		confirmPasswordEye = (ImageView) findViewById(R.id.kk_set_pwd_again_eye);

		newStrengthImage = (ImageView) findViewById(R.id.kk_set_pwd_new_strength_image);
		newStrengthText = (TextView) findViewById(R.id.kk_set_pwd_new_strength_text);
		confirmStrengthImage = (ImageView) findViewById(R.id.kk_set_pwd_check_strength_image);
		confirmStrengthText = (TextView) findViewById(R.id.kk_set_pwd_check_strength_text);

		newPasswordClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which hides the clear button and
				// strength views and disables commit.
				newPasswordEdit.setText("");
			}
		});

		confirmPasswordClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmPasswordEdit.setText("");
			}
		});

		commitButton = (Button) findViewById(R.id.commit_button);
		commitButton.setClickable(true);
		// Starts disabled. Only the text watchers enable it, once both fields exceed five
		// characters.
		commitButton.setEnabled(false);
		commitButton.setText(R.string.more_setting_feedback_commit);
		commitButton.setVisibility(View.VISIBLE);
		commitButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String pwd1 = newPasswordEdit.getText().toString();
				String pwd2 = confirmPasswordEdit.getText().toString();
				CommonUtil.hideKeyboard(SetPassword.this,
						newPasswordEdit);

				// Checks run in this order: the fields match, the length is at least 6, the length
				// is at most MAX_PASSWORD_LENGTH, CommonUtil.checkPassword passes, a network is
				// present. The first failure stops the click. Example: 'abcdefghijklmnopq' in both
				// fields is 17 characters, so it passes the match and the minimum, then stops at
				// the maximum with focus moved to the new field.
				if (!pwd1.equals(pwd2)) {
					CommonUtil.showShortToast(
							SetPassword.this,
							getString(R.string.input_set_pwd_check));
				} else {
					if (pwd1 != null
							&& pwd1.length() >= 6) {
						if (pwd1.length() > MAX_PASSWORD_LENGTH) {
							newPasswordEdit.requestFocus();
							CommonUtil.showShortToast(
									SetPassword.this,
									getString(R.string.pwd_length_tip_max,
											MAX_PASSWORD_LENGTH));
						} else if (CommonUtil.checkPassword(
								pwd1,
								SetPassword.this)) {
							// A network type of 0 is treated as no connection. Nothing is sent and
							// no dialog is shown.
							if (CommonUtil
									.getNetworkType(SetPassword.this) == 0) {
								CommonUtil
										.showShortToastById(
												SetPassword.this,
												R.string.kk_error_no_network);
							} else {
								// The new password itself is handed to requestSmsCode; the outcome
								// arrives later as message 20000008 in onMsg, which dismisses the
								// dialog created on the next line.
								HttpManager.getInstance().requestSmsCode(pwd1);
								// Stored in a field so that onMsg can dismiss it when the reply
								// arrives.
								loadingDialog = CommonUtil
										.showProgressDialog(SetPassword.this,
												null,
												getString(R.string.kk_title_set_password_loading),
												false, false);
								// 数据点插入 
								if (fromRegister) {
									// pendingInputReport gates the first code of each pair so it
									// is sent once, while the second code is sent on every commit
									// that reaches here. If both launch flags were set, only the
									// register branch would send its once-only code.
									if (pendingInputReport && newPasswordEdit.getText().length()>0){
										pendingInputReport = false;
										StatRemark.insertPage((Context) null, "25", "2507");
									}
									StatRemark.insertPage((Context) null, "25", "2508");
								}
								if (fromForget) {
									if (pendingInputReport && newPasswordEdit.getText().length()>0) {
										pendingInputReport = false;
										StatRemark.insertPage((Context) null, "26", "2607");
									}
									StatRemark.insertPage((Context) null, "26", "2608");
								}
							}
						}

					} else {
						newPasswordEdit.requestFocus();
						CommonUtil.showShortToast(
								SetPassword.this,
								getString(R.string.pwd_length_tip,
										6));
					}
				}
			}
		});
	}

	/**
	 * Registration takes priority when both flags are set. openRegisterSuccess(false) also
	 * forwards the udpd extra. In the forget flow, the logout and dispatch of message 10001025
	 * happen only while no password is recorded as set.
	 */
	private void handleExit() {
		if (fromRegister) {
			openRegisterSuccess(false);
		} else if (fromForget) {
			// Log out and notify listeners
			if (!AppSettings.getInstance().isPasswordSet()) {
				AppSettings.getInstance().logout();
				MessageCenter
						.getInstance()
						.dispatch(
								new AppMessage(
										10001025, 0L, 0, null, null, null));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity before handleExit runs, so the exit handling happens as this
		// screen closes, not in place of closing it.
		super.onBackPressed();
		StatRemark.insertPage(this,"25","97");
		handleExit();
	}

	@Override
	public void onMsg(AppMessage msg) {
		switch (msg.getMessageType()) {
		case 20000008:
			// The dialog may not exist, for example when no commit reached the request, so both
			// null and showing are checked.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// An rc of 0 counts as success and closes the screen after updating the three
			// AppSettings flags. Any other rc keeps the screen open so the user can retry.
			if (msg.getRc() == 0) {
				CommonUtil.showShortToastById(SetPassword.this,
						R.string.kk_set_password_ok);
				
				AppSettings.getInstance().setPasswordSet(true);
				AppSettings.getInstance().setPasswordPromptNeeded(false);
				AppSettings.getInstance().setPasswordTipNeeded(false);
				
				// Reads the launch extra directly, which holds the same value as fromRegister.
				// Passing true means the udpd extra is not forwarded on this path.
				if (getIntent().getBooleanExtra("is_from_regist", false)) {
					openRegisterSuccess(true);
				}
				finish();
			} else {
				CommonUtil.showShortToastById(SetPassword.this,
						R.string.kk_set_password_failed);
			}
			break;

		}
	}

	/**
	 * Builds the RegisterSuccess intent from this activity's own launch extras. rooms is copied
	 * only when it is non-empty. canInvite defaults to -1. phoneNum is always copied. backClass
	 * and roomId are copied only when roomId is not -1. Example: launched with roomId 42 and a
	 * backClass, both are copied; without roomId, backClass is dropped even if it was present.
	 */
	private void openRegisterSuccess(boolean setPwd) {
		registerRequestHandler();
		Intent intent = new Intent(SetPassword.this, RegisterSuccess.class);
		Intent intentRoomList = getIntent();
		ArrayList roomList = (ArrayList) intentRoomList
				.getSerializableExtra("rooms");

		if (roomList != null && roomList.size() > 0) {
			intent.putExtra("rooms", roomList);
		}

		intent.putExtra("canInvite",
				intentRoomList.getLongExtra("canInvite", -1));

		if (!setPwd) {
			intent.putExtra("RegisterSuccess.udpd", intentRoomList.getStringExtra("RegisterSuccess.udpd"));
		}

		intent.putExtra("phoneNum", intentRoomList.getStringExtra("phoneNum"));

		String backClass = getIntent().getStringExtra("backClass");
		if (intentRoomList.getLongExtra("roomId", -1) != -1) {

			intent.putExtra("backClass", backClass);
			intent.putExtra("roomId",
					intentRoomList.getLongExtra("roomId", -1));
		}
		// The login-source key is always set to Loading's simple name, whichever screen launched
		// this one.
		intent.putExtra(UserLogin.loginFromKey,
				Loading.class.getSimpleName());
		startActivity(intent);
	}

	private void registerRequestHandler() {

		// Dispatches a request with id -65528 before RegisterSuccess starts, on both the success
		// path and the exit path. createResult delegates to createParseResult, so both return a
		// new ParseResult.
		TaskManager.getInstance().dispatchEvent(new BaseRequest(){
			@Override
			public BaseParser createResult() {
				return createParseResult();
			}

			@Override
			public boolean isEnabled() {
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!TextUtils.isEmpty(msgListenerId)) {
			MessageCenter.getInstance().unregisterListener(msgListenerId);
		}
	}

	/**
	 * Maps the byte from PasswordStrength onto the indicator. 0, 1 and 2 select the weak, fair and
	 * strong drawable, label and color, with the drawable loaded into the image as a bitmap
	 * through Glide. -1 hides both views, and any other value leaves them unchanged.
	 */
	public void setNewStrength(byte type) {
		switch (type) {
			case 0:
				newStrengthImage.setVisibility(View.VISIBLE);
				newStrengthText.setVisibility(View.VISIBLE);
				Glide.with(this).load(R.drawable.kk_pwd_strength_weak).asBitmap().into(newStrengthImage);
				newStrengthText.setText(R.string.kk_weak);
				newStrengthText.setTextColor(getResources().getColor(R.color.kk_fe3824));
				break;
			case 1:
				newStrengthImage.setVisibility(View.VISIBLE);
				newStrengthText.setVisibility(View.VISIBLE);
				Glide.with(this).load(R.drawable.kk_pwd_strength_fair).asBitmap().into(newStrengthImage);
				newStrengthText.setText(R.string.kk_fair);
				newStrengthText.setTextColor(getResources().getColor(R.color.kk_style_color));
				break;
			case 2:
				newStrengthImage.setVisibility(View.VISIBLE);
				newStrengthText.setVisibility(View.VISIBLE);
				Glide.with(this).load(R.drawable.kk_pwd_strength_strength).asBitmap().into(newStrengthImage);
				newStrengthText.setText(R.string.kk_strength);
				newStrengthText.setTextColor(getResources().getColor(R.color.kk_2CB62E));
				break;
			case -1:
				newStrengthImage.setVisibility(View.GONE);
				newStrengthText.setVisibility(View.GONE);
				break;
		}
	}
	/**
	 * The same mapping as setNewStrength, applied to the confirm field's indicator views. A change
	 * to one table needs the same change in the other.
	 */
	public void setConfirmStrength(byte type) {
		switch (type) {
			case 0:
				confirmStrengthImage.setVisibility(View.VISIBLE);
				confirmStrengthText.setVisibility(View.VISIBLE);
				Glide.with(this).load(R.drawable.kk_pwd_strength_weak).asBitmap().into(confirmStrengthImage);
				confirmStrengthText.setText(R.string.kk_weak);
				confirmStrengthText.setTextColor(getResources().getColor(R.color.kk_fe3824));
				break;
			case 1:
				confirmStrengthImage.setVisibility(View.VISIBLE);
				confirmStrengthText.setVisibility(View.VISIBLE);
				Glide.with(this).load(R.drawable.kk_pwd_strength_fair).asBitmap().into(confirmStrengthImage);
				confirmStrengthText.setText(R.string.kk_fair);
				confirmStrengthText.setTextColor(getResources().getColor(R.color.kk_style_color));
				break;
			case 2:
				confirmStrengthImage.setVisibility(View.VISIBLE);
				confirmStrengthText.setVisibility(View.VISIBLE);
				Glide.with(this).load(R.drawable.kk_pwd_strength_strength).asBitmap().into(confirmStrengthImage);
				confirmStrengthText.setText(R.string.kk_strength);
				confirmStrengthText.setTextColor(getResources().getColor(R.color.kk_2CB62E));
				break;
			case -1:
				confirmStrengthImage.setVisibility(View.GONE);
				confirmStrengthText.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports statistic code 99 every time the screen resumes, including the first display
		// after onCreate.
		StatRemark.insertPage(this,"25","99");
	}
}

/*
 * Runs an SMS verification step for an abnormal login. It reads an AbnormalLoginParam from the
 * intent extra "param", requests a code for that phone number on entry, and starts a 60-second
 * countdown that keeps the get-code button disabled. The code typed into phoneInput is stored in
 * loginInfo.verifyCode and sent through HttpManager. The result comes back through MessageCenter
 * to onMsg, which saves the login and finishes on success. The countdown runs on a Timer thread,
 * shares time_left with it, and reaches the UI only through messageHandler; the cancel button logs
 * out instead.
 */
package com.galmeto.meshow.main.more;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.LoginDatabase;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.request.KeywordPageRequest;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class SafeLoginActivity extends BaseActivity implements MessageCenter.OnMsgBusListener {
	TextView phoneInfoView;
	private String phoneNumber;
	private Button getCodeButton;
	private Button nextButton;
	private EditText phoneInput;
	private ProgressDialog progressDialog;
	private View deleteButton;
	private String listenerKey;
	/**
	 * Set from the launching intent in onCreate; submitCode later fills in the typed code, and
	 * onMsg reads the account and login type from it.
	 */
	AbnormalLoginParam loginInfo;

	private Timer timer;
	private TimerTask task;
	private int timeTotal = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is registered before any request goes out, so the result handled in onMsg
		// can arrive; the key is kept for unregistering in onDestroy.
		listenerKey = MessageCenter.getInstance().registerListener(this);
		setContentView(R.layout.kk_activity_safe_login);

		loginInfo = (AbnormalLoginParam) getIntent().getSerializableExtra("param");
		phoneNumber = loginInfo.phoneNum;
		initViews();

		// This countdown starts together with the code request made at the end of initViews, so
		// the get-code button is disabled from the start.
		startTimer(timeTotal);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
		MessageCenter.getInstance().unregisterListener(listenerKey);
		listenerKey = null;

		if (this.timer != null) {
			timer.cancel(); // 将原任务从队列中移除
			timer = null;
		}
	}

	private void initViews() {
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel path logs out, broadcasts message type 10001025, dispatches an event
				// with id -65516, reports the stat and closes the screen without verifying.
				AppSettings.getInstance().logout();
				MessageCenter.getInstance().sendMessage(new AppMessage(10001025, 0L, 0, null, null, null));
				TaskManager.getInstance().dispatchEvent(new BaseRequest() {
					@Override
					public int getId() {
						return -65516;
					}
				});
				StatRemark.report(SafeLoginActivity.this, "95", "9504");
				finish();
			}
		});

		phoneInfoView = (TextView) findViewById(R.id.phone_info);
		// Masking is done only for numbers of exactly 11 characters, because showMaskedPhone reads
		// fixed indices up to 11.
		if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {
			showMaskedPhone();
		}

		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatRemark.report(SafeLoginActivity.this, "95", "9503");
				submitCode();
			}
		});

		View verifyCodeView = findViewById(R.id.verify_code_in);
		phoneInput = (EditText) findViewById(R.id.edt_input);
		phoneInput.requestFocus();
		// Despite its name, this field takes the verification code; the watcher below keeps its
		// text to at most six digits.
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneInput.setHint(R.string.account_phone_hint);

		phoneInput.setBackground(null);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		deleteButton = verifyCodeView.findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneInput.setText("");
			}
		});
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					StatRemark.report(SafeLoginActivity.this, "95", "9501");
			}
		});

		phoneInput.addTextChangedListener(new TextWatcher() {
			private CharSequence temp; // 监听前的文本
			private int editStart; // 光标开始位置
			private int editEnd; // 光标结束位置

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each correction deletes the character just before the cursor, which is the one
				// just typed, then calls setText, which runs this watcher again. Example: typing a
				// seventh digit after 123456 with the cursor at 7 deletes range 6..7, leaving
				// 123456, and the re-entry sees length 6 and enables the next button.
				editStart = phoneInput.getSelectionStart();
				editEnd = phoneInput.getSelectionEnd();

				if (temp.length() > 6) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					phoneInput.setText(s);
					phoneInput.setSelection(tempSelection);
				} else if (temp.length() == 6) {
					nextButton.setEnabled(true);
					if (!isDigitsOnly(s.toString()) && 0 < s.length()) {
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart;
						phoneInput.setText(s);
						phoneInput.setSelection(tempSelection);
					}
				} else {
					nextButton.setEnabled(false);
					if (!isDigitsOnly(s.toString()) && 0 < s.length()) {
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart;
						phoneInput.setText(s);
						phoneInput.setSelection(tempSelection);
					}
				}

			}

			public boolean isDigitsOnly(String str) {
				// The pattern accepts an empty string, so clearing the field is not treated as a
				// bad character.
				return Pattern.compile("[0-9]*").matcher(str).matches();
			}
		});
		getCodeButton = (Button) findViewById(R.id.get_code_button);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatRemark.report(SafeLoginActivity.this, "95", "9502");
				// On success requestSmsCode restarts the countdown, which disables this button
				// again.
				requestSmsCode();
			}
		});

		// 刚进入屏幕就调用获取验证码的请求
		requestSmsCode();
	}

	/**
	 * Keeps the first three and last four characters and hides the middle four, so 12345678901 is
	 * shown as 123****8901.
	 */
	private void showMaskedPhone() {
		StringBuilder showNum = new StringBuilder();
		String front = phoneNumber.substring(0, 3);
		showNum.append(front + "****");
		String end = phoneNumber.substring(7, 11);
		showNum.append(end);
		phoneInfoView.setText(getString(R.string.kk_safelogin_phoneinfo, showNum.toString()));
	}

	protected void submitCode() {
		// The answer is not returned here; it arrives later as a message to onMsg.
		String phone = phoneInput.getText().toString();
		CommonUtil.hideSoftInput(this, phoneInput);
		showProgressDialog(getString(R.string.verify_code_submit));
		loginInfo.verifyCode = phone;

		HttpManager.getInstance().verifyAbnormalLogin(loginInfo);
	}

	protected void requestSmsCode() {
		// Requests a code for phoneNumber with the extra argument 29. Result 0 restarts the
		// 60-second countdown, 1220009 shows the login_phone_count_limit text, and any other code
		// is turned into text by ErrorMessages and shown as a toast.
		TaskRegistry.getInstance().submit(new KeywordPageRequest(new ResultCallback<SimpleParser>() {
			@Override
			public void onResult(SimpleParser object) {

				if (object.getCode() == 0) {
					startTimer(timeTotal);
					DebugLog.info(TAG, "get sms code success");
				} else if (object.getCode() == 1220009) {
					CommonUtil.showToast(SafeLoginActivity.this, R.string.login_phone_count_limit);
				} else {
					String errorMsg = ErrorMessages.getErrorMessage(object.getCode());
					CommonUtil.showToast(SafeLoginActivity.this, errorMsg);
					DebugLog.info(TAG, "get sms code failed = " + object.getCode());
				}
			}
		}, phoneNumber, 29));
	}

	public void showProgressDialog(String message) {
		prepareProgressDialog(message);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The dialog is built once; later calls reuse it and keep the message from the first call.
	 */
	public void prepareProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(message);
			progressDialog.setTitle(R.string.app_name);
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}

	@Override
	public void onMsg(AppMessage msg) {
		switch (msg.getMessageType()) {
		// Type 40000022 carries its result in rc, and the dialog is dismissed in both branches. On
		// 0 the account and current token are saved through LoginDatabase, RESULT_OK is set and
		// the screen closes; otherwise the error text for rc is shown and the user can try again.
		case 40000022:
			dismissProgressDialog();
			long rc = msg.getRc();
			if (rc == 0) {
				setResult(RESULT_OK);
				LoginDatabase loginDb = LoginDatabase.getInstance(getApplicationContext());
				loginDb.saveLoginAsync(loginInfo.account, AppSettings.getInstance().getToken(), loginInfo.loginType, 2);
				loginDb.updateTokenAsync(AppSettings.getInstance().getUserId(), AppSettings.getInstance().getToken(), 0, 3);
				finish();
			} else {
				String errMsg = ErrorMessages.getErrorMessage(rc);
				CommonUtil.showToast(this, errMsg);
			}

			break;

		default:
			break;
		}
	}

	private int time_left;

	/**
	 * Any earlier task is cancelled first, so only one task decrements time_left when the
	 * countdown restarts. The task posts what=1 with the seconds left as text, or what=2 once
	 * time_left reaches 0.
	 */
	private TimerTask createTimerTask() {
		if (task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			@Override
			public void run() {
				time_left = time_left - 1;
				if (time_left == 0) {
					Message message = new Message();
					message.what = 2;
					messageHandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = 1;
					message.obj = time_left + "";
					messageHandler.sendMessage(message);
				}

			}
		};
		return task;
	}

	private void startTimer(int leftTime) {
		this.time_left = leftTime;
		// The task fires at once and then every 1000 ms. From startTimer(60) the first tick shows
		// 59, and the 60th tick reaches 0.
		timer = new Timer(true);
		timer.schedule(createTimerTask(), 0, 1000);
	}

	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String time_message = (String) msg.obj;
			switch (msg.what) {
			case 1:
				getCodeButton.setText(time_message + getString(R.string.verify_code_common));
				getCodeButton.setEnabled(false);
				break;
			// At zero the button is re-enabled with the retry text, and the timer is cancelled to
			// end the countdown.
			case 2:
				getCodeButton.setText(R.string.again_verify_code);
				getCodeButton.setEnabled(true);
				timer.cancel();
			}
		}
	};

}

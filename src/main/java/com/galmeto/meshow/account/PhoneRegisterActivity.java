/*
 * Collects an 11-digit phone number and starts registration with it. A TextWatcher trims and
 * filters the input and enables the next button only at 11 characters. Pressing next submits a
 * HashedStringRequest, whose reply opens the verification page and closes this one, offers login
 * for a number already in use, or shows a limit or error message. While resumed, the activity also
 * listens on MessageCenter, where a 10001022 message with rc 1220011 can lead to a second request
 * through requestThunderRegist. Replies routed through TaskManager close the screen on status
 * -65528.
 */
package com.galmeto.meshow.account;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.room.sns.request.HashedStringRequest;
import com.galmeto.meshow.room.sns.request.KeywordPageRequest;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

public class PhoneRegisterActivity extends BaseActivity implements MessageCenter.MessageListener,ResultCallback<BaseParser> {

	private EditText phoneInput;
	private ImageButton clearButton;

	/**
	 * Read from the input when a request is sent, then reused by the reply handlers and the
	 * phone-used dialog.
	 */
	private String phoneNumber;

	/**
	 * MessageCenter subscription key. It is non-null only between onResume and onPause, or until
	 * RegisterHandler clears it.
	 */
	private String subscriptionId;

	private Button nextButton;

	private CustomProgressDialog progressDialog;

	private final int retryLimit = 5;
	private PendingRequestQueue requestHelper = new PendingRequestQueue();
	/**
	 * Holds the activity only through a weak reference, so queued messages do not keep the screen
	 * in memory.
	 */
	private RegisterHandler handler = new RegisterHandler(this);
	String listenerId;

	/**
	 * Taken from the launching intent and 0 when the extra is absent.
	 */
	private long roomId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_phone_register_layout);
		roomId = getIntent().getLongExtra("roomId", 0L);
		// Routes TaskManager replies to onResult; onDestroy unregisters with this key.
		listenerId = TaskManager.getInstance().register(this);
		initViews();
	}

	@SuppressLint("WrongViewCast")
	private void initViews() {
		((TextView) findViewById(R.id.kk_title_text)).setText(R.string.user_register_title);
		((ImageView) findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseActivityCallback)callback).justLoggedIn.set(true);
				PhoneRegisterActivity.super.onBackPressed();
			}
		});

		findViewById(R.id.right_bt).setVisibility(View.GONE);

		nextButton = (Button) findViewById(R.id.nextButton);
		// Stays disabled until the watcher sees exactly 11 characters.
		nextButton.setEnabled(false);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestSmsCode();
			}
		});

		phoneInput = (EditText) findViewById(R.id.edt_input);
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneInput.setHint(R.string.enter_phone);
		phoneInput.setFocusable(true);
		phoneInput.requestFocus();

		clearButton = (ImageButton) findViewById(R.id.btn_delete);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneInput.setText("");
			}
		});

		phoneInput.addTextChangedListener(new TextWatcher() {
			// Set in onTextChanged, which runs before afterTextChanged, so it reflects the text
			// after the current edit.
			private CharSequence lastText;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				lastText = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The cursor is read before any deletion, because the fixes below place the new
				// cursor relative to it.
				selectionStart = phoneInput.getSelectionStart();
				selectionEnd = phoneInput.getSelectionEnd();
				// Keeps the number at 11 characters at most. When input pushes it past 11, the
				// character just before the cursor is removed, or everything past the 11th
				// character when the cursor is at the start. setText then calls this watcher
				// again with the trimmed text.
				if (lastText.length() > 11) { //内容大于11，则移除超出的字符
					if (selectionStart > 0) {
						s.delete(selectionStart - 1, selectionEnd);
					} else {
						s.delete(11, s.length());
					}
					int tempSelection = selectionStart;
					phoneInput.setText(s);
					phoneInput.setSelection(Math.min(tempSelection, phoneInput.length()));
				} else if (lastText.length() == 11) { //等于11，检查输入是否合法
					// Enabled at 11 characters. When a character is removed below, setText runs
					// the watcher again with 10 characters, and that pass disables the button.
					nextButton.setEnabled(true);
					String text = s.toString();
					if (isDigitsOnly(text)) {
						// Only a complete, all-digit number is recorded as a stat remark.
						StatRemark.insertLoginPhoneRemark("25", "2502", text);
					} else {
						// The cursor check guards the delete. With selectionStart at 0, the start
						// index would be -1.
						if (selectionStart > 0) {
							s.delete(selectionStart - 1, selectionEnd);
							// Worked example: typing a letter as the 11th character with the
							// cursor at 11 deletes index 10, leaving 10 characters with the cursor
							// at 10.
							int tempSelection = selectionStart - 1;
							phoneInput.setText(s);
							phoneInput.setSelection(tempSelection);
						}
					}
				} else { //小于11，检查输入是否合法
					nextButton.setEnabled(false);
					// Each pass removes the one character before the cursor. Because setText runs
					// the watcher again, passes repeat while a non-digit remains and the cursor is
					// past 0.
					if (!isDigitsOnly(s.toString())) {
						if (selectionStart > 0) {
							s.delete(selectionStart - 1, selectionEnd);
							int tempSelection = selectionStart - 1;
							phoneInput.setText(s);
							phoneInput.setSelection(tempSelection);
						}
					}
				}
			}

			public boolean isDigitsOnly(String text) {
				// The pattern allows zero digits, so an empty field counts as digits only and is
				// left as is.
				Pattern pattern = Pattern.compile("[0-9]*");
				return pattern.matcher(text).matches();
			}
		});

		//设置服务协议监听
		findViewById(R.id.agreement).setOnClickListener(agreementClickListener);
	}

	/**
	 * Passes the caller's backClass extra on to the agreement page when one was supplied.
	 */
	private View.OnClickListener agreementClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DebugLog.debug("clickOnAgreement", "clickOnAgreement...");
			Intent intent = new Intent(PhoneRegisterActivity.this, ServiceAgreementActivity.class);
			String backClass = getIntent().getStringExtra("backClass");
			if (backClass != null) {
				intent.putExtra("backClass", backClass);
			}
			startActivity(intent);
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void requestSmsCode() {
		// Progress is shown before the number is read, and the reply callback hides it before
		// checking the code.
		showProgress(getString(R.string.registering));
		//先验证手机号是否已经注册。
		phoneNumber = phoneInput.getText().toString();
		// The reply goes to this inline callback, not to the activity's onResult.
		TaskRegistry.getInstance().submit(new HashedStringRequest(this, phoneNumber,new ResultCallback<SimpleParser>(){

			@Override
			public void onResult(SimpleParser parser) {
				hideProgress();
				long code = parser.getCode();
				// Code 0 opens the verify page with the number and the registration flags, then
				// closes this screen.
				if(code == 0){
					Intent intent = new Intent(PhoneRegisterActivity.this,PhoneRegisterVerify.class);
					intent.putExtra("com.galmeto.meshow.account.PhoneRegisterVerify.phonenumber", phoneNumber);
					intent.putExtra("is_from_forget", false);
					intent.putExtra("is_from_regist", true);
					startActivity(intent);
					PhoneRegisterActivity.super.onBackPressed();
				}else if (code == 1220012L){
					showPhoneUsedDialog();
				}else if(parser.getCode() == 1220009L){
					CommonUtil.showMessageDialog(PhoneRegisterActivity.this, R.string.regist_phone_count_limit);
				}else{
					String tip = ErrorMessages.getErrorMessage(parser.getCode());
					CommonUtil.showShortToast(PhoneRegisterActivity.this, tip);
					DebugLog.info("PhoneRegisterActivity",
							"get sms code failed = " + parser.getCode());
				}
			}}));
		CommonUtil.hideKeyboard(PhoneRegisterActivity.this, phoneInput);
		//统stat添加页面数据
		StatRemark.insertPage(null, "25", "2503");
	}

	private void showPhoneUsedDialog() {
		CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
		builder.setTitle(null)
				.setMessage(getResources().getString(R.string.register_phone_used));
		String backClass = getIntent().getStringExtra("backClass");
		// Only a backClass of exactly StartKKLogin counts, and TextUtils.isEmpty covers a null
		// extra.
		final boolean fromKKLogin =  !TextUtils.isEmpty(backClass) && backClass.equals("StartKKLogin");
		// Either branch passes the number on as phoneNum and then closes this screen.
		builder.setPositiveButton(R.string.kk_login_rightnow, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(fromKKLogin){
					Intent intent = new Intent(PhoneRegisterActivity.this,StartPhoneLogin.class);
					intent.putExtra("phoneNum", phoneNumber);
					startActivity(intent);
					PhoneRegisterActivity.super.onBackPressed();
				}else{
					Intent intent = new Intent(PhoneRegisterActivity.this, UserLogin.class);
					intent.putExtra("phoneNum", phoneNumber);
					startActivity(intent);
					PhoneRegisterActivity.super.onBackPressed();
				}
			}
		});
		// Outside the StartKKLogin flow, a second button lets the user leave without logging in.
		// The dialog cannot be cancelled, so a button must be chosen.
		if(!fromKKLogin){
			builder.setNegativeButton(R.string.kk_next_time, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					PhoneRegisterActivity.super.onBackPressed();
				}});
		}
		builder.setCancelable(false);
		builder.create().show();

	}

	

	private void requestThunderRegist(){
		phoneNumber = phoneInput.getText().toString();
		// Nothing is sent when the field is empty.
		if(!TextUtils.isEmpty(phoneNumber)){
			// Success is handled as in requestSmsCode, but the 1220009 limit uses the login
			// message. No progress dialog is shown for this request.
			TaskRegistry.getInstance().submit(new KeywordPageRequest(new ResultCallback<SimpleParser>(){
	
				@Override
				public void onResult(SimpleParser parser) {
					if (parser.getCode() == 0) {
						DebugLog.info("PhoneRegisterActivity","get sms code success");
						Intent intent = new Intent(PhoneRegisterActivity.this,PhoneRegisterVerify.class);
						intent.putExtra("com.galmeto.meshow.account.PhoneRegisterVerify.phonenumber", phoneNumber);
						intent.putExtra("is_from_forget", false);
						intent.putExtra("is_from_regist", true);
						startActivity(intent);
						PhoneRegisterActivity.super.onBackPressed();
					} else if(parser.getCode() == 1220009L){
						CommonUtil.showMessageDialog(PhoneRegisterActivity.this, R.string.login_phone_count_limit);
					}else{
						String tip = ErrorMessages.getErrorMessage(parser.getCode());
						CommonUtil.showShortToast(PhoneRegisterActivity.this, tip);
						DebugLog.info("PhoneRegisterActivity","get sms code failed = " + parser.getCode());
					}
				}}, phoneNumber, 8));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Flushes queued requests and ends TaskManager delivery with the same key used in
		// onCreate.
		requestHelper.flushRequests();
		TaskManager.getInstance().unregister(listenerId);
	}

	@Override
	protected void onPause() {
		// Unsubscribing here limits onMsg to the time the screen is in the foreground; onResume
		// subscribes again.
		if (subscriptionId != null) {
			MessageCenter.getInstance().unregisterListener(subscriptionId);
			subscriptionId = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The page name is set before super.onResume, so it is already in place while the base
		// class resumes.
		BaseActivityCallback.pageName = "25";
		super.onResume();
		// Guarded so that only one subscription exists at a time.
		if (subscriptionId == null) {
			subscriptionId = MessageCenter.getInstance().registerListener(this);
		}
	}

	@Override
	public void onMsg(AppMessage message) {
		// Progress is hidden for every message, whatever its type.
		hideProgress();

		switch (message.getMessageType()) {
			case 10001022:
				long rc = message.getRc();
				// An rc of 0 leaves the screen unchanged. 1220009 shows a limit dialog that cannot
				// be cancelled, 1220011 offers the second registration request, and other codes
				// become a toast of their mapped error text.
				if(rc != 0){
					if (rc == 1220009L) {
						CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
						builder.setCanceledOnTouchOutside(false);
						builder.setTitle(R.string.forget_phone_failed);
						builder.setMessage(R.string.forget_phone_count_limit);

						builder.setPositiveButton(R.string.kk_know, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						builder.setCancelable(false);
						builder.create().show();
					}else if(rc == 1220011L){
						  CustomDialog.AlertDialogBuilder  builder = new CustomDialog.AlertDialogBuilder(this);
						  builder.setCanceledOnTouchOutside(false);
						  builder.setMessage(R.string.kk_need_thunder_regist);
						  builder.setPositiveButton(R.string.kk_thunder_regist, new DialogInterface.OnClickListener() {
							  @Override
							  public void onClick(DialogInterface dialog, int which) {
								  	dialog.dismiss();
									// Sends the second request with the number currently in the
									// field, not the one read earlier.
									requestThunderRegist();
							  }
						  });
						  builder.setNegativeButton(R.string.kk_next_time, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}});
						  builder.setCancelable(false);
						  builder.create().show();
					 }else{
					      CommonUtil.showShortToast(PhoneRegisterActivity.this, ErrorMessages.getErrorMessage(rc));
					}
				}
				break;
		}
	}

	/**
	 * Handles only messages with what 2, which end the MessageCenter subscription the same way
	 * onPause does. Messages arriving after the activity is collected are dropped.
	 */
	private static class RegisterHandler extends Handler {
		private WeakReference<PhoneRegisterActivity> activityRef;

		public RegisterHandler(PhoneRegisterActivity activity) {
			activityRef = new WeakReference<PhoneRegisterActivity>(activity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			PhoneRegisterActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
					case 2:
						if (activity.subscriptionId != null) {
							MessageCenter.getInstance().unregisterListener(activity.subscriptionId);
							activity.subscriptionId = null;
						}
						break;
				}
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void showProgress(String tip) {
		// Stores the dialog so hideProgress can dismiss it.
		progressDialog = CommonUtil.showProgressDialog(this, null, tip, false, true);
	}

	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes a later call do nothing.
			progressDialog = null;
		}
	}

	@Override
	public void onResult(BaseParser result) {
		// Only status -65528 is acted on, closing this screen through the superclass back
		// handling.
		if(result.getStatus() == -65528){
			 super.onBackPressed();
		 }
		
	}
}

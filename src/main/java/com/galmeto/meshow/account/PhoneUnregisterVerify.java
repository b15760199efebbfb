/*
 * Lets a user confirm unbinding a phone number by entering a six-digit code. onCreate reads the
 * number, registers with MessageCenter, builds the views and starts a one-second countdown, so the
 * get-code button is enabled almost at once. A background Timer posts the remaining seconds to the
 * main-thread handler, which updates that button; each successful code request restarts the wait
 * at 60 seconds. Submitting sends the number and code, and a zero reply of type 10001042 closes
 * the screen. onDestroy unregisters, cancels the Timer and nulls the handler so late ticks post
 * nothing.
 */
package com.galmeto.meshow.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.event2.MessageCenter.OnEventListener;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneUnregisterVerify extends BaseActivity implements OnEventListener {
	private static final String TAG = PhoneUnregisterVerify.class.getSimpleName();

	private CustomProgressDialog loadingDialog; 

	private String phoneNumber;

	private EditText codeInput;
	private Button getCodeButton;
	private Button nextButton;

	private int countdown;
	private Timer countdownTimer;
	private TimerTask countdownTask;

	/**
	 * Key returned by registerListener; onDestroy unregisters with it and then clears it.
	 */
	private String registerId;

	private PendingRequestQueue requestHelper = new PendingRequestQueue();
	
	private Dialog limitDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_unregister_phone_number_verify);

		registerId = MessageCenter.getInstance().registerListener(this);

		// Read before initViews, which puts the masked number into the message text.
		phoneNumber = getIntent().getStringExtra("com.galmeto.meshow.account.PhoneUnregisterVerify.phonenumber");

		initViews();

		// With 1, the first tick at 0 ms makes countdown 0 and posts message 1, so the get-code
		// button is enabled and the Timer is cancelled right away.
		startCountdown(1);
	}

	/**
	 * Each call creates a new daemon Timer ticking every second; the earlier task is cancelled in
	 * createTimerTask, and an earlier Timer is cancelled here.
	 */
	private void startCountdown(int time) {
		countdown = time;

		if (countdownTimer != null) {
			countdownTimer.cancel();
		}

		countdownTimer = new Timer(true);
		countdownTimer.schedule(createTimerTask(), 0, 1000);
	}

	private TimerTask createTimerTask() {

		if (countdownTask != null) {
			countdownTask.cancel();
		}

		countdownTask = new TimerTask() {

			@Override
			public void run() {
				// The decrement comes before the null check, so a tick after onDestroy still
				// changes countdown but posts nothing.
				countdown -= 1;

				Handler h = handler;
				if (h == null) {
					return;
				}

				if (countdown == 0) {
					h.sendEmptyMessage(1);
				} else {

					Message msg = h.obtainMessage();
					msg.what = 2;
					msg.obj = countdown + "";
					h.sendMessage(msg);
				}
			}
		};

		return countdownTask;
	}

	/**
	 * Message 1 re-enables the get-code button and stops the Timer; message 2 shows the remaining
	 * seconds. The field is nulled in onDestroy, so a late tick posts nothing.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			String time = (String) msg.obj;
			switch (msg.what) {
			case 1:
				getCodeButton.setText(R.string.get_verify_code_ret);
				getCodeButton.setEnabled(true);
				// Without this cancel, the next tick would reach -1 and post message 2, disabling
				// the button again.
				countdownTimer.cancel();
				break;
			case 2:
				// For example, 42 seconds left shows "42" followed by the resend text.
				getCodeButton.setText(time + getString(R.string.again_verify_code));
				getCodeButton.setEnabled(false);

				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("WrongViewCast") private void initViews() {
		((TextView) findViewById(R.id.kk_title_text)).setText(R.string.not_bind_phone_title2);
		((TextView) findViewById(R.id.unbind_phone_msg)).setText(
				Html.fromHtml(getString(R.string.not_bind_phone_msg,
						!TextUtils.isEmpty(phoneNumber) ? CommonUtil.maskSecret(phoneNumber) : "")));
		((ImageView) findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.hideKeyboard(PhoneUnregisterVerify.this, codeInput);
				finish();
			}
		});
		findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);


		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitVerifyCode();
			}
		});

		codeInput = (EditText) findViewById(R.id.edt_input);
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeInput.setHint(R.string.verify_code6);
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });

		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The filter above caps input at six, so Next is enabled only by a full code.
				if (s.length() == 6) {
					nextButton.setEnabled(true);
				} else {
					nextButton.setEnabled(false);
				}
			}
		});

		getCodeButton = (Button) findViewById(R.id.get_code_button);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestVerifyCode();
			}
		});

		// Focus goes to the surrounding layout here and again on every onResume.
		findViewById(R.id.edit_layout).requestFocus();
	}

	private void requestVerifyCode() {
		loadingDialog = CommonUtil.showAlertDialog(this, null, getString(R.string.kk_phone_registering), false, true);

		// The dialog reference is kept so dismissLoading can close it when onMsg handles the
		// reply; a null task is not queued.
		ServerTask task = HttpManager.getInstance().requestSetting(phoneNumber, 18);
		if (task != null)
			requestHelper.addRequest(task);
	}

	private void submitVerifyCode() {
		loadingDialog = CommonUtil.showAlertDialog(this, null, getString(R.string.kk_phone_registering), false, true);

		// The code is sent as typed; Next is enabled only when it has six characters.
		ServerTask task = HttpManager.getInstance().requestPassword(phoneNumber, codeInput.getText().toString());
		if (task != null)
			requestHelper.addRequest(task);
		
		CommonUtil.hideKeyboard(PhoneUnregisterVerify.this, codeInput);
	}

	@Override
	protected void onResume() {
		super.onResume();
		findViewById(R.id.edit_layout).requestFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (registerId != null) {
			MessageCenter.getInstance().unregisterListener(registerId);
			registerId = null;
		}
		
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		
		if (countdownTask != null) {
			countdownTask = null;
		}
		
		if (handler != null) {
			// With the handler null, Timer ticks return before posting to views of a destroyed
			// screen.
			handler = null;
		}
    	
    	if( limitDialog != null && limitDialog.isShowing() ){
    		limitDialog.dismiss();
    		limitDialog = null;
    	}
		
		requestHelper.flushRequests();
	}

	/**
	 * Does nothing when no dialog is open; a failure from dismiss is printed and swallowed, and
	 * the reference is cleared so repeat calls do nothing.
	 */
	private void dismissLoading() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("InflateParams") @Override
	public void onMsg(AppMessage msg) {
		DebugLog.info(TAG, "onmsg type=" + msg.getMessageType() + ",rc="+msg.getRc());
		switch (msg.getMessageType()) {
		// Reply code 0 restarts the 60-second wait, 1220009 shows the limit dialog, 1220014 shows
		// its own toast and any other code a generic unbind failure toast.
		case 10001022: {
			dismissLoading();
			if (msg.getRc() == 0L) {
				startCountdown(60);
			} else if( 1220009L == msg.getRc()){
				
				if( limitDialog == null ){
					limitDialog = new Dialog(PhoneUnregisterVerify.this, R.style.Theme_KKDialog);
			        limitDialog.setCanceledOnTouchOutside(false);
			        
			        View content = LayoutInflater.from(PhoneUnregisterVerify.this).inflate(R.layout.kk_layout_dialog, null);
			        final Button okButton = (Button) content.findViewById(R.id.dialog_button_ok);
			        final Button cancelButton = (Button) content.findViewById(R.id.dialog_button_cancel);
			        okButton.setText(R.string.kk_know);
			        cancelButton.setVisibility(View.GONE);
			        
			        TextView msgV = (TextView) content.findViewById(R.id.message);
			        TextView textV = (TextView) content.findViewById(R.id.text);
			        
			        msgV.setText(R.string.kk_register_failed_title);
			        textV.setText(R.string.not_bind_phone_failed_limit_count);
			        
			        limitDialog.setContentView(content);
			        limitDialog.show();
			        
			        okButton.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	limitDialog.dismiss();
			            }
			        });
				} if( !limitDialog.isShowing()){
					// Also reached right after creation, when the new dialog is already showing,
					// so this only reopens a dismissed dialog.
					limitDialog.show();
				}
			} else if (1220014L == msg.getRc()){
				CommonUtil.showShortToastById(PhoneUnregisterVerify.this, R.string.kk_phone_verify_minute_error);
			} else{
				CommonUtil.showShortToastById(PhoneUnregisterVerify.this, R.string.not_bind_phone_failed);
			}
			break;
		}
		case 10001042: {
			dismissLoading();
			// On success the screen closes; any other code shows its mapped error text and leaves
			// the screen open for another try.
			if (msg.getRc() == 0L) {
				finish();
			}else {
				CommonUtil.showShortToast((Context) this, ErrorMessages.getErrorMessage(msg.getRc()));
			}
			break;
		}
		default:
			break;
		}
	}
}

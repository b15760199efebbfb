/*
 * Lets a user enter a six-digit code sent to a phone number, then moves on to the password screen.
 * onCreate reads the number and two flow flags from the launching Intent, registers with
 * MessageCenter and starts a 60-second resend countdown. A background Timer counts down and posts
 * each value to the main-thread handler, which updates the resend button. Button taps queue server
 * tasks through HttpManager and PendingRequestQueue. Replies arrive in onMsg, which restarts the
 * countdown, shows errors or launches SetPassword, and onDestroy unregisters, cancels the Timer
 * and nulls the handler.
 */
package com.galmeto.meshow.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.meshow.main.Loading;
import com.galmeto.meshow.main.more.SetPassword;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@Deprecated
public class PhoneRegisterVerify extends BaseActivity implements OnEventListener {
	private static final String TAG = PhoneRegisterVerify.class.getSimpleName();

	private CustomProgressDialog loadingDialog; 

	private String phoneNumber;

	private EditInputLayout verifyCodeLayout;
	private EditText codeInput;
	private ImageButton deleteButton;
	private Button getCodeButton;
	private Button nextButton;
    
    private boolean isFromRegist;
    private boolean isFromForget;

	/**
	 * Decremented by the Timer thread on every tick and reset on the main thread by
	 * startCountdown.
	 */
	private int countdown;
	private Timer countdownTimer;
	private TimerTask countdownTask;

	/**
	 * Key returned by registerListener; onDestroy needs it to unregister, then clears it so
	 * unregistering happens only once.
	 */
	private String registerId;


	private PendingRequestQueue requestHelper = new PendingRequestQueue();
	
	/**
	 * Built on the first 1220009 reply and reused for every later one.
	 */
	private Dialog limitDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_register_phone_number_verify);
		
		// Registered before any button can send a request; onDestroy undoes this through
		// registerId.
		registerId = MessageCenter.getInstance().registerListener(this);
		
		initViews();
		
		phoneNumber = getIntent().getStringExtra("com.galmeto.meshow.account.PhoneRegisterVerify.phonenumber");
        isFromForget = getIntent().getBooleanExtra("is_from_forget", false);
        isFromRegist = getIntent().getBooleanExtra("is_from_regist", false);
		
		// Each tick posts message 2 and disables the resend button, so resending stays blocked
		// until this reaches zero.
		startCountdown(60);
	}

	/**
	 * Each call makes a new daemon Timer ticking every second from now; the previous Timer is
	 * cancelled here, and the old task via createTimerTask. The first tick fires at once,
	 * so with time 60 the button shows 59 immediately.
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
				// The handler is read into a local once, so onDestroy nulling the field between
				// the check and the sends cannot cause a failure; when it is null the tick returns
				// without decrementing.
				Handler h = handler;
				if (h == null) {
					return;
				}
				countdown -= 1;

				// With time 60, the first tick gives 59 and the sixtieth gives 0, which sends
				// message 1 instead of a number.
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
	 * Message 1 ends the countdown and re-enables resending; message 2 carries the remaining
	 * seconds in obj as a String. Timer ticks that arrive after onDestroy nulls this field are
	 * dropped.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			String time = (String) msg.obj;
			switch (msg.what) {
			case 1:
				getCodeButton.setText(R.string.get_verify_code_ret);
				getCodeButton.setEnabled(true);
				// Without this cancel, the next tick would make countdown -1 and post message 2,
				// disabling the button again.
				countdownTimer.cancel();
				break;
			case 2:
				// For example, 59 seconds left shows the resend text followed by "(59)".
				getCodeButton.setText(getString(R.string.again_verify_code) + "(" + time + ")");
				getCodeButton.setEnabled(false);

				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("WrongViewCast") private void initViews() {
		
		((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_register_verify_code_title);
		((ImageView) findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.hideKeyboard(PhoneRegisterVerify.this, codeInput);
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
		// The filter caps input at six characters, so the length check in afterTextChanged is met
		// only by a full code.
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });

		deleteButton = (ImageButton) findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				codeInput.setText("");
			}
		});

		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Next is enabled only at exactly six characters; the stat events fire on every
				// edit that leaves six characters, and both fire if both flags are set.
				if (s.length() == 6) {
					nextButton.setEnabled(true);
                    if(isFromRegist) {
                        StatRemark.insertPage((Context) null, "25", "2504");
                    }
                    if(isFromForget) {
                        StatRemark.insertPage((Context) null, "26", "2604");
                    }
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

		verifyCodeLayout = (EditInputLayout) findViewById(R.id.verify_code_in);
		verifyCodeLayout.setFocusable(true);
		codeInput.setFocusable(true);
		codeInput.requestFocus();
	}

	private void requestVerifyCode() {
		// The reference is kept so dismissLoading can close it when onMsg handles a reply.
		loadingDialog = CommonUtil.showAlertDialog(this, null, getString(R.string.kk_phone_registering), false, true);

		// A null task is not queued, but the dialog is still shown and the stat events are still
		// recorded.
		ServerTask task = HttpManager.getInstance().requestSetting(phoneNumber, 8);
		if (task != null)
			requestHelper.addRequest(task);
        if(isFromRegist) {
            StatRemark.insertPage((Context) null, "25", "2506");
        }
        if(isFromForget) {
            StatRemark.insertPage((Context) null, "26", "2606");
        }
	}

	private void submitVerifyCode() {
		loadingDialog = CommonUtil.showAlertDialog(this, null, getString(R.string.kk_phone_registering), false, true);

		// The code is sent as typed; Next is enabled only when it has six characters.
		ServerTask task = HttpManager.getInstance().requestLogin(phoneNumber, codeInput.getText().toString());
		if (task != null)
			requestHelper.addRequest(task);
		CommonUtil.hideKeyboard(PhoneRegisterVerify.this, codeInput);
        if(isFromRegist) {
            StatRemark.insertPage((Context) null, "25", "2505");
        }
        if(isFromForget) {
            StatRemark.insertPage((Context) null, "26", "2605");
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		
		// With the handler null, a Timer tick already running returns early instead of updating
		// the button of a destroyed screen.
		if (handler != null) {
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
	 * the reference is cleared so a second call does nothing.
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
		// Reply code 0 restarts the 60-second wait, 1220009 shows the limit dialog, 1220012 and
		// 1220014 show their own toasts, and any other code shows a generic failure toast.
		case 10001022: {
			dismissLoading();
			if (msg.getRc() == 0L) {
				startCountdown(60);
			} else if( 1220009L == msg.getRc()){
				
				if( limitDialog == null ){
					limitDialog = new Dialog(PhoneRegisterVerify.this, R.style.Theme_KKDialog);
			        limitDialog.setCanceledOnTouchOutside(false);
			        
			        View content = LayoutInflater.from(PhoneRegisterVerify.this).inflate(R.layout.kk_layout_dialog, null);
			        final Button okButton = (Button) content.findViewById(R.id.dialog_button_ok);
			        final Button cancelButton = (Button) content.findViewById(R.id.dialog_button_cancel);
			        okButton.setText(R.string.kk_know);
			        cancelButton.setVisibility(View.GONE);
			        
			        TextView msgV = (TextView) content.findViewById(R.id.message);
			        TextView textV = (TextView) content.findViewById(R.id.text);
			        
			        msgV.setText(R.string.kk_register_failed_title);
			        textV.setText(R.string.kk_register_failed_limit_count);
			        
			        limitDialog.setContentView(content);
			        limitDialog.show();
			        
			        okButton.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	limitDialog.dismiss();
			            }
			        });
				} if( !limitDialog.isShowing()){
					// Runs for every 1220009 reply, including right after creation; a freshly
					// built dialog is already showing, so show is skipped then and only reopens a
					// dismissed dialog.
					limitDialog.show();
				}
			} else if( 1220012L == msg.getRc()){
				CommonUtil.showShortToastById(PhoneRegisterVerify.this, R.string.kk_register_failed_used);
			} else if (1220014L == msg.getRc()){
				CommonUtil.showShortToastById(PhoneRegisterVerify.this, R.string.kk_phone_verify_minute_error);
			} else{
				CommonUtil.showShortToastById(PhoneRegisterVerify.this, R.string.kk_register_failed_other);
			}
			break;
		}
		case 40001011: {
			dismissLoading();
			if (msg.getRc() == 0L) {
				Intent intent = new Intent(this, SetPassword.class);
				intent.putExtra(UserLogin.loginFromKey, Loading.class.getSimpleName());
                intent.putExtra("is_from_forget", isFromForget);
                intent.putExtra("is_from_regist", isFromRegist);
				if (msg.getData() != null) {
					// The rooms are copied before the message's list is cleared, so the Intent
					// keeps them even though that list is emptied right after.
					ArrayList rooms = new ArrayList<>((ArrayList) msg.getData());
					DebugLog.info(TAG, "roomList->" + rooms.size());
					intent.putExtra("rooms", rooms);
					((ArrayList) msg.getData()).clear();
				}
				
				intent.putExtra("canInvite", msg.getLParam());
				intent.putExtra("RegisterSuccess.udpd", msg.getHParam());
				intent.putExtra("phoneNum", msg.getLParamStr());

				String backClass = getIntent().getStringExtra("backClass");
				// roomId defaults to -1 when absent, and only a present roomId passes backClass
				// and roomId on; with no roomId extra, SetPassword receives neither.
				if (getIntent().getLongExtra("roomId", -1) != -1) {
					intent.putExtra("backClass", backClass);
					intent.putExtra("roomId", getIntent().getLongExtra("roomId", -1));
				}
				
				startActivity(intent);
				finish();
			} else if(msg.getRc() == 1310108) {// 显示弹框
            	// Code 1310108 gets a dialog instead of a toast; every other nonzero code gets a
            	// short toast with its mapped message.
            	CommonUtil.showKnownDialog((Context) this, (CharSequence) ErrorMessages.getErrorMessage(msg.getRc()));
            } else {
				CommonUtil.showShortToast((Context) this, ErrorMessages.getErrorMessage(msg.getRc()));
			}
			break;
		}
		default:
			break;
		}
	}

}

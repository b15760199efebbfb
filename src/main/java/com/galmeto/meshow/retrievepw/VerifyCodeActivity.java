/*
 * Runs the screen where the user types an SMS verification code to bind or verify a phone number,
 * or to go on with a forgotten-password flow. Two intent extras steer it: phoneSmsType picks which
 * HttpManager request is sent and which limit dialog is shown, and FromWhere picks the title, the
 * tip text, whether the countdown starts at once and how Back behaves. Server replies arrive in
 * onMsg through MessageCenter, whose listener is registered only between onResume and onPause. A
 * daemon Timer counts down one tick per second on its own thread and posts each tick to uiHandler,
 * which updates the get-code button on the main thread.
 */
package com.galmeto.meshow.retrievepw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.apply.ApplyLiveHelper;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.LoginDatabase;
import com.galmeto.meshow.account.StartKKLogin;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.main.more.BindActivity;
import com.galmeto.meshow.main.more.PhoneNumActivity;
import com.galmeto.meshow.main.more.ResetPassword;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Also a TaskManager result callback, registered in onCreate and unregistered in onDestroy, used
 * only to close the screen on one status code.
 */
@SuppressLint("HandlerLeak") 
public class VerifyCodeActivity extends BaseActivity implements  MessageCenter.MessageListener, ResultCallback<BaseParser>{
	/**
	 * Message-type code from the intent: 10001018 and 40000025 take the bind path, 40000010 the
	 * forgot-password path, and the default 0 matches none, so no request is sent.
	 */
	private int phoneSmsType;
	private String phoneNum;
	private TextView titleText;
	private  Button nextButton;
	private ImageView leftButton;
	private TextView tipText;
	private EditText inputEdit;
	private CustomProgressDialog loadingDialog;
	/**
	 * MessageCenter registration id; it is null while the activity is paused.
	 */
	private String requestId;
	private  String phone;
	private int codeCountdownSeconds = 60;
	/**
	 * Written by the timer thread in each tick and reset on the main thread by startCountdown.
	 */
	private int remainingSeconds;
	private Timer countdownTimer;
	private TimerTask countdownTask;
	private ImageButton deleteButton;
	private String listenerId;
	/**
	 * Only forwarded to ResetPassWordActivity; every other origin check reads the intent extra
	 * again.
	 */
	private String fromWhere;
	private Button getCodeButton;
	/**
	 * Set only after a code request succeeds in the ResetPassword flow; it turns on the quit
	 * confirmation in onBackPressed.
	 */
	private boolean resetPasswordFlowReady = false;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_user_verifycode);

		phoneSmsType = getIntent().getIntExtra("phoneSmsType", 0);
		phoneNum = getIntent().getStringExtra("phoneNum");
		phone = getIntent().getStringExtra("phone");
		fromWhere = getIntent().getStringExtra("FromWhere");
		//listener
		listenerId = TaskManager.getInstance().register(this);
		
		// Must run before configureByOrigin, which writes to nextButton, tipText and
		// getCodeButton.
		initViews();

		//判断从哪个页面跳到验证页面
		configureByOrigin();
	}

	/**
	 * Any earlier timer is cancelled first, so pressing resend never leaves two timers counting
	 * against the same remainingSeconds.
	 */
	private void startCountdown(int time) {
		remainingSeconds = time;
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = new Timer(true);
		// Zero delay means the first tick runs at once: starting from 60, the button first reads
		// 59. After 59 more ticks the value reaches 0 and the finish message is posted instead.
		countdownTimer.schedule(createCountdownTask(), 0, 1000);
	}
	
	/**
	 * Cancels the previous task before building a new one; the task is scheduled on the timer's
	 * background thread, so it touches no views itself.
	 */
	private TimerTask createCountdownTask() {
		if (countdownTask != null) {
			countdownTask.cancel();
		}
		countdownTask = new TimerTask() {


			@Override
			public void run() {
				// Decrements before the check, so a start value of 1 posts only the finish message
				// and never a seconds message.
				remainingSeconds -- ;
				if (remainingSeconds == 0) {
					Message message = new Message();
					message.what = 2;
					// uiHandler is set to null in onDestroy while a tick may still be running on
					// the timer thread.
					if (null != uiHandler) {
						uiHandler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					message.what = 1;
					message.obj = remainingSeconds+"";
					if (null != uiHandler) {
						uiHandler.sendMessage(message);
					}
				}
			}
		};
		return countdownTask;
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views. what 1 carries the seconds as a String in obj, and what 2 carries no obj.
	 */
	Handler uiHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For what 2 obj is null, and the cast yields null without throwing.
			String second = (String)msg.obj;
			switch (msg.what) {
			case 1:
				getCodeButton.setText(second + getString(R.string.verify_code_common));
				getCodeButton.setEnabled(false);
				break;

			case 2:
				getCodeButton.setText(R.string.again_verify_code);
				getCodeButton.setEnabled(true);
				// Stops further ticks once the button is usable again.
				countdownTimer.cancel();
				break;

			default:
				break;
			}
		};
	};

	//判断从哪个页面来到验证页面
	private void configureByOrigin() {
		String title = "";
		// Bind origin is recognised by the BindActivity simple name plus the literal suffix, not
		// by the plain class name.
		if(TextUtils.equals(getIntent().getStringExtra("FromWhere"), BindActivity.class.getSimpleName()+"IDENTIFY_PHONE")){	//绑定手机
			title = getString(R.string.kk_phone_identify);
			nextButton.setText(R.string.kk_submit);
			startCountdown(codeCountdownSeconds);
			tipText.setText(getString(R.string.kk_phone_num_title, CommonUtil.maskSecret(phone)));
		} else if (TextUtils.equals(getIntent().getStringExtra("FromWhere"), PhoneNumActivity.class.getSimpleName())) {	//修改手机号
			title = getString(R.string.kk_change_ver_phone_title_done);
			nextButton.setText(R.string.kk_submit);
			startCountdown(codeCountdownSeconds);					//点击来第一次显示验证码有效期60s的文字
			// Unlike the other branches, the number is shown unmasked.
			tipText.setText(getString(R.string.kk_phone_num_title, phone));
		} else if (TextUtils.equals(getIntent().getStringExtra("FromWhere"), ResetPassword.class.getSimpleName())) {	//忘记密码
			tipText.setText(getString(R.string.kk_phone_num_is, CommonUtil.maskSecret(phone)));
			title = getString(R.string.forget);	
			// No countdown here; the user must press get code first, and onMsg starts the
			// countdown when that request succeeds.
			getCodeButton.setEnabled(true);
			nextButton.setText(R.string.kk_change_ver_phone_next);
		}else if (TextUtils.equals(getIntent().getStringExtra("FromWhere"), StartKKLogin.class.getSimpleName())) {
			title = getString(R.string.forget);	
			nextButton.setText(R.string.kk_submit);
			startCountdown(codeCountdownSeconds);	
			tipText.setText(getString(R.string.kk_phone_num_title, CommonUtil.maskSecret(phone)));
		}else {
			title = getString(R.string.kk_phone_identify);
			nextButton.setText(R.string.kk_submit);
			startCountdown(codeCountdownSeconds);
			tipText.setText(getString(R.string.kk_phone_num_title, CommonUtil.maskSecret(phone)));
		}
		
		// The title bar's back action goes through onBackPressed, so the origin-specific
		// confirmation dialogs apply.
		initTitleBar(title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, null);
	}

	@SuppressLint("WrongViewCast")
	private void initViews() {
		titleText = (TextView) findViewById(R.id.kk_title_text);
		nextButton = (Button) findViewById(R.id.nextButton);
		leftButton = (ImageView) findViewById(R.id.left_bt);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes directly and so bypasses the confirmation dialogs in onBackPressed.
				finish();
				if(TextUtils.equals(getIntent().getStringExtra("FromWhere"), PhoneNumActivity.class.getSimpleName())){
					StatRemark.insertPage(VerifyCodeActivity.this, "93", "98");
				}
			}
		});
		findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitVerifyCode();
			}
		});

		tipText = (TextView) findViewById(R.id.kk_user_verifycode_tip);
		inputEdit = (EditText) findViewById(R.id.edt_input);
		getCodeButton = (Button) findViewById(R.id.get_code_button);
		inputEdit.requestFocus();
		inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		inputEdit.setHint(R.string.kk_change_ver_phone_code);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, which opens it on entry as the field has just
		// taken focus.
		imm.toggleSoftInput(0,  
				InputMethodManager.HIDE_NOT_ALWAYS);
		deleteButton = (ImageButton) findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputEdit.setText("");
			}
		});
		// Keeps the field to at most six ASCII digits and enables nextButton only at exactly six.
		inputEdit.addTextChangedListener(new TextWatcher() {	
			private CharSequence text;  //当前文本   
			private int selStart;//光标开始位置   
			private int selEnd;//光标结束位置 
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps a reference to the live text; afterTextChanged reads its length after the
				// edit has been applied.
				text = s;
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int after, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				selStart = inputEdit.getSelectionStart();   
				selEnd = inputEdit.getSelectionEnd();  
				// A seventh character is removed by deleting the single character before the
				// cursor, which is the one just typed.
				if (text.length() > 6) {
					s.delete(selStart - 1, selEnd);   
				    int tempSelection = selStart; 
				    // setText runs this watcher again; the second pass sees the shortened text and
				    // sets the button state for it.
				    inputEdit.setText(s);
				    inputEdit.setSelection(tempSelection); 
				} else if (text.length() == 6) {
					nextButton.setEnabled(true);
					// For example, typing "12a" with the cursor at 3 deletes the range 2 to 3,
					// which leaves "12".
					if (!isDigitsOnly(s.toString()) && s.length() > 0) {
						s.delete(selStart - 1, selEnd);   
					    int tempSelection = selStart; 
					    inputEdit.setText(s);
					    inputEdit.setSelection(tempSelection); 
					}
				} else {
					nextButton.setEnabled(false);
					if (!isDigitsOnly(s.toString()) && s.length() > 0) {
						s.delete(selStart - 1, selEnd);   
					    int tempSelection = selStart; 
					    inputEdit.setText(s);
					    inputEdit.setSelection(tempSelection); 
					}
				}
			}

			public boolean isDigitsOnly(String str) {
			    // "[0-9]*" also matches the empty string, so an empty field counts as digits-only;
			    // the length check beside it keeps that case from deleting anything.
			    return Pattern.compile("[0-9]*").matcher(str).matches();
			}
		});

		inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if(TextUtils.equals(getIntent().getStringExtra("FromWhere"), PhoneNumActivity.class.getSimpleName())){
						StatRemark.insertPage(VerifyCodeActivity.this, "93", "9301");
					}
				}

			}
		});
		// 点击来第二次显示验证码有效期60s的文字
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resend path: asks for a new code, and the countdown restarts only when onMsg
				// sees a success reply.
				requestVerifyCode();
				if(TextUtils.equals(getIntent().getStringExtra("FromWhere"), PhoneNumActivity.class.getSimpleName())){
					StatRemark.insertPage(VerifyCodeActivity.this, "93", "9302");
				}
			}
		});
	}



	protected void requestVerifyCode() {
		// The loading dialog stays up until the next message reaches onMsg, which dismisses it for
		// any type.
		showLoading(getString(R.string.kk_loading));
		// 40000010: 忘记密码; 10001018 / 40000025: 绑定或验证手机
		if (phoneSmsType == 10001018 || phoneSmsType == 40000025) {
			// The second argument is 20 for the bind or verify types and 2 for the forgot-password
			// type, matching the codes in the comment above.
			HttpManager.getInstance().requestSetting(phone, 20);
		} else if (phoneSmsType == 40000010) {
			HttpManager.getInstance().requestSetting(phone, 2);
		} 
		if(TextUtils.equals(getIntent().getStringExtra("FromWhere"), PhoneNumActivity.class.getSimpleName())){
			StatRemark.insertPage(this, "93", "9303");
		}
	}

	/**
	 * No length check here; the text watcher enables nextButton only while the field holds six
	 * characters.
	 */
	protected void submitVerifyCode() {
		String code = inputEdit.getText().toString();
		CommonUtil.hideKeyboard(this, inputEdit);
		showLoading(getString(R.string.verify_code_submit));
		if (phoneSmsType == 10001018 || phoneSmsType == 40000025) {
			// The bind types send the code with requestBindAccount, and the forgot-password type
			// sends it with requestRegister.
			HttpManager.getInstance().requestBindAccount(phone, code);
		} else if (phoneSmsType == 40000010){
			HttpManager.getInstance().requestRegister(phone, code);
		} 
	}

	@Override
	protected void onPause() {
		// Paired with onResume, so replies are only handled while this screen is in front.
		MessageCenter.getInstance().unregisterListener(requestId);
		requestId = null;
		super.onPause();
	}

	@Override
	protected void onResume() {
		requestId = MessageCenter.getInstance().registerListener(this);
		super.onResume();
		StatRemark.insertPage(this, "93", "99");
	}
	
	@Override
	protected void onDestroy() {
		// recycle immediately
		dismissLoading();
		super.onDestroy();
		TaskManager.getInstance().unregister(listenerId);
		snsManager.flushRequests();
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		if (null != uiHandler) {
			// Drops any ticks already queued, and nulling the field stops the timer thread from
			// posting new ones.
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}
	}


	/**
	 * Initialised at construction, so it exists before onCreate even though it is declared here.
	 */
	private PendingRequestQueue snsManager = new PendingRequestQueue();

	@Override
	public void onMsg(AppMessage msg) {
		// Runs for every message type, including types this screen ignores.
		dismissLoading();
		// Forgot-password submit reply: rc 0 opens ResetPassWordActivity with the caller's extras,
		// stores the login through LoginDatabase with the current token, then finishes.
		if (msg.getMessageType() == 40000010) {
			long rc = msg.getRc();
			if(rc == 0){
				Intent i = new Intent(VerifyCodeActivity.this, ResetPassWordActivity.class);
				i.putExtra(UserLogin.loginFromKey, getIntent().getStringExtra(UserLogin.loginFromKey));
				i.putExtra("roomId", getIntent().getLongExtra("roomId", -1L));
				i.putExtra("backclass", getIntent().getStringExtra("backclass"));
				i.putExtra("from_verify", fromWhere);
				startActivity(i);
				String token = AppSettings.getInstance().getToken();
				LoginDatabase instance = LoginDatabase.getInstance(getApplicationContext());
				instance.saveLoginAsync(phone, token, -4, 2);
				instance.saveLoginAsync(null, token, 0, 3);
				finish();
			}else if(rc == 1290104){
				// 1290104 gets a dialog that must be acknowledged; every other failure gets a
				// short toast.
				CommonUtil.showKnownDialog(VerifyCodeActivity.this,
						ErrorMessages.getErrorMessage(rc));
			}else {
				CommonUtil.showShortToast(VerifyCodeActivity.this,
						ErrorMessages.getErrorMessage(rc));
			}
		}else if (msg.getMessageType() == 10001022 ) {
			long rc = msg.getRc();
			if (rc == 0) {
				startCountdown(codeCountdownSeconds);					//点击来第一次显示验证码有效期60s的文字
				if(TextUtils.equals(getIntent().getStringExtra("FromWhere"), ResetPassword.class.getSimpleName())){
					resetPasswordFlowReady = true;
				}
			} else if (rc == 1220009) {
				CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(VerifyCodeActivity.this);
				builder.setCancelable(false);
				if(phoneSmsType == 40000010) {
					builder.setTitle(R.string.forget_phone_failed);
					builder.setMessage(R.string.forget_phone_count_limit);
				} else if (phoneSmsType == 40000025) {
					builder.setTitle(R.string.kk_phone_identify_failed);
					builder.setMessage(R.string.identify_phone_count_limit);

				} else {
					builder.setTitle(R.string.bind_phone_failed);
					builder.setMessage(R.string.bind_phone_count_limit);
				}
				builder.setPositiveButton(R.string.kk_know, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
					}
				});
				builder.setCanceledOnTouchOutside(Boolean.valueOf(false));
				Dialog sDialog=builder.create();
				sDialog.show();
			} else {
				CommonUtil.showShortToast(VerifyCodeActivity.this,
						ErrorMessages.getErrorMessage(rc));
			}
		} else if (msg.getMessageType() == 40000025 || msg.getMessageType() == 10001018) {
			long rc = msg.getRc();
			if(rc == 0){
				if(TextUtils.equals(getIntent().getStringExtra("FromWhere"), PhoneNumActivity.class.getSimpleName())){
					CommonUtil.showShortToast(VerifyCodeActivity.this, getString(R.string.more_count_identify_success_phone));	
				}else
				{
					CommonUtil.showShortToast(VerifyCodeActivity.this, getString(R.string.reset_pwd_success));
				}
				AppSettings.getInstance().setPhoneNum(phone);
				AppSettings.getInstance().setBindPhone(phone);
				// -1 when the extra is missing, so the room branch below needs a positive id.
				long roomId = getIntent().getLongExtra("roomId", -1L);
				String backClass = getIntent().getStringExtra("backclass");
				if (backClass != null && TextUtils.equals(backClass, "ApplyLiveHelper")) {
					setResult(Activity.RESULT_OK);
					// This screen finishes only in onAccepted; onPrepare and onPending leave it
					// open.
					ApplyLiveHelper.getInstance().checkAndApply(this, new ApplyLiveHelper.ApplyCallback() {
						@Override
						public void onPrepare() {

						}

						@Override
						public void onPending() {
						}

						@Override
						public void onAccepted() {
							RoomCommonUtils.showPosterDialog(VerifyCodeActivity.this);
							VerifyCodeActivity.this.finish();
						}
				   }, true, false);
				} else {
					if (roomId > 0) {
						try {
							// The room activity is looked up by name, and a missing class is only
							// logged, which leaves this screen open.
							Intent intent = new Intent(this, Class.forName("com.galmeto.kkcommon.activity.KKRoomActivity"));
							intent.putExtra("roomId", roomId);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							CommonUtil.enterRoom(this, intent);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					} else {
						setResult(Activity.RESULT_OK);
						finish();
					}
				}
			}else if(rc == 1440005){
				CommonUtil.showKnownDialog(VerifyCodeActivity.this,
						ErrorMessages.getErrorMessage(rc));
			}else if(rc == 1440006){	
				// Shows the same success toast as rc 0 but stores the number differently and
				// always returns RESULT_OK.
				if(TextUtils.equals(getIntent().getStringExtra("FromWhere"), PhoneNumActivity.class.getSimpleName())){
					CommonUtil.showShortToast(VerifyCodeActivity.this, getString(R.string.more_count_identify_success_phone));	
				}else
				{
					CommonUtil.showShortToast(VerifyCodeActivity.this, getString(R.string.reset_pwd_success));
				}
				// setBindPhone writes the same stored number, so it is cleared first and the new
				// number written after it.
				AppSettings.getInstance().setBindPhone(null);
				AppSettings.getInstance().setPhoneNum(phone);
				setResult(RESULT_OK);
				finish();
			} else if(rc == 1440007){
				CommonUtil.showShortToastById(VerifyCodeActivity.this,R.string.kk_phone_inentify_same);
			} else if(rc == 1440008){
				CommonUtil.showShortToastById(VerifyCodeActivity.this,R.string.kk_phone_inentify_error);
			} else if(rc == 1440009){
				// The button texts are kk_know and 0; the positive button closes with RESULT_OK.
				showConfirmDialog(VerifyCodeActivity.this, R.string.kk_verify_code_overtime, R.string.kk_know, 0);
			} else {
				CommonUtil.showShortToast(VerifyCodeActivity.this,
						ErrorMessages.getErrorMessage(rc));
			}
		}
}

	public void showLoading(String title) {
		// One dialog instance is reused; each call only replaces its message.
		ensureLoadingDialog(title);
		loadingDialog.show();

	}

	public void dismissLoading() {
		// Does nothing when the dialog was never created or is already hidden.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void ensureLoadingDialog(String title) {
		if (loadingDialog == null) {
			loadingDialog = new CustomProgressDialog(this);
			// Taps outside do not close it; it ends through dismissLoading.
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.setMessage(title);
	}
	
	@Override
	public void onResult(BaseParser message) {
		// Any other status is ignored.
		if (message.getStatus() == -65528) { // 收到该状态码时结束页面
			VerifyCodeActivity.this.finish();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// From PhoneNumActivity, Back asks first, and quitting returns RESULT_OK to the caller.
		if(TextUtils.equals(getIntent().getStringExtra("FromWhere"), PhoneNumActivity.class.getSimpleName())){
			CommonUtil.createCenteredDialog(this, null,
					getString(R.string.kk_verify_back_right), getString(R.string.kk_quit),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							setResult(RESULT_OK);
							finish();
						}
					}, getString(R.string.kk_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, false);
			StatRemark.insertPage(this, "93", "97");
		} else if(TextUtils.equals(getIntent().getStringExtra("FromWhere"), ResetPassword.class.getSimpleName()) && resetPasswordFlowReady){
				CommonUtil.createCenteredDialog(this, null, getString(R.string.kk_find_pwd_back_tip),
					getString(R.string.kk_quit),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}, getString(R.string.kk_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, false);
		} else {
			super.onBackPressed();
		}
		

	}
	
	/**
	 * titleID is shown as the message, and the dialog has no title. Positive finishes with
	 * RESULT_OK; negative calls CommonUtil.showLoginCheck.
	 */
	private void showConfirmDialog(Context context,int titleID, int postBtn,int negBth) {
		CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
		builder.setMessage(titleID);
		builder.setPositiveButton(postBtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		});
		builder.setNegativeButton(negBth, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
				CommonUtil.showLoginCheck(VerifyCodeActivity.this);
			}
		});
		// Taps outside cannot close it, so the user must choose one of the two buttons.
		builder.setCanceledOnTouchOutside(Boolean.valueOf(false));
		Dialog sDialog=builder.create();
		sDialog.show();
	}
}

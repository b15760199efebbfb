/*
 * Verifies a phone number by SMS code before password recovery. The number arrives as the
 * "phoneNum" intent extra. The code button requests an SMS and, on success, starts a 60-second
 * countdown that keeps the button disabled. The next button is enabled only while the code field
 * holds text, and it submits the code together with the number. A successful check opens
 * ForgotPassWordActivity for a result, and a RESULT_OK from it closes this screen too; one shared
 * progress dialog covers both requests, and once a countdown timer exists, Back asks for
 * confirmation before leaving.
 */
package com.galmeto.meshow.retrievepw;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.meshow.main.more.PhoneNumActivity;
import com.galmeto.meshow.room.sns.request.KeywordLangRequest;
import com.galmeto.meshow.room.sns.request.KeywordPageRequest;

/**
 * 手机号校验界面
 */
public class VerifyPhoneActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private String phoneNum; //手机号
    private EditInputLayout codeInput; //验证码输入框
    private Button codeButton; //获取验证码按钮
    private Button nextButton; //下一步按钮
    private VerifyCountDownTimer countDownTimer; //倒计时
    private int countdownSeconds = 60;//倒计时秒数
    /**
     * Created on the first showLoading call and reused for every later request on this screen.
     */
    private CustomProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_verify_phone);

        // Read once here and reused unchanged by the tip text, the code request and the submit
        // request.
        phoneNum = getIntent().getStringExtra("phoneNum");
        initViews();
    }

    private void initViews() {
        initTitleBar(getString(R.string.kk_verify_phone_title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, null);

        TextView phoneTip = (TextView)findViewById(R.id.kk_verify_phone_tip);
        // The tip shows the number in the masked form returned by CommonUtil.maskSecret rather
        // than in full.
        phoneTip.setText(getString(R.string.kk_verify_phone_tips, CommonUtil.maskSecret(phoneNum)));

        codeInput = (EditInputLayout) findViewById(R.id.kk_verify_phone_code_in);
        // Caps the code at 6 characters; together with the number input type set below, the field
        // holds digits only when it reaches submitCode.
        codeInput.setMaxLength(6);
        codeInput.setHint(getString(R.string.kk_verify_phone_hint));
        codeButton = (Button)findViewById(R.id.kk_verify_phone_code_button);
        codeButton.setOnClickListener(this);
        nextButton = (Button)findViewById(R.id.kk_verify_phone_nextButton);
        nextButton.setOnClickListener(this);

        codeInput.getEditext().addTextChangedListener(this);
        codeInput.getEditext().setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text, even a single digit, enables the next button, so submitCode is
        // reachable only with at least one character typed.
        if (TextUtils.isEmpty(s.toString())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /*按钮操作事件*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kk_verify_phone_code_button:
                requestCode();
                break;
            case R.id.kk_verify_phone_nextButton:
                submitCode();
                break;
        }
    }

    /**
     * 验证验证码
     */
    private void submitCode() {
        // The dialog cannot be cancelled, so the screen stays blocked until the request callback
        // calls hideLoading.
        showLoading(getString(R.string.verify_code_submit));
        TaskRegistry.getInstance().submit(new KeywordLangRequest(this, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser result) throws Exception {
                hideLoading();
                // On failure the dialog is simply closed and the user stays here to retry; on
                // success the next screen is started for a result so that onActivityResult can
                // close this one afterwards.
                if(result.isSuccess()) {
                    Intent i = new Intent(VerifyPhoneActivity.this, ForgotPassWordActivity.class);
                    // The from extra carries the simple name of PhoneNumActivity, and phoneSmsType
                    // carries a fixed number; both are handed to ForgotPassWordActivity.
                    i.putExtra("from", PhoneNumActivity.class.getSimpleName());
                    i.putExtra("phoneSmsType", 40000025);
                    startActivityForResult(i, 1);
                }
            }
        }, codeInput.getText(), phoneNum));
    }

    /**
     * 获取验证码
     */
    private void requestCode() {
        showLoading(getString(R.string.kk_loading));
        TaskRegistry.getInstance().submit(new KeywordPageRequest(this, result -> {
                hideLoading();
                if (result.isSuccess()) {
                    // The timer is built once and restarted on later successes;
                    // CountDownTimer.start counts again from the full 60 seconds each time.
                    if(countDownTimer == null) {
                        countDownTimer = new VerifyCountDownTimer(60000L, 1000L);
                    }
                    countDownTimer.start();
                    CommonUtil.showShortToastById(this, R.string.get_verify_code);
                } else if (result.getErrorCode() == 1440004L) {
                    CommonUtil.showMessageWithButton(VerifyPhoneActivity.this, getString(R.string.kk_forget_pwd_word_phone_same_none), (DialogInterface.OnClickListener) null);
                }
            }, phoneNum, 30) {
            // 这些返回码由回调自行处理
            @Override
            public long[] getIgnoredCodes() {
                return new long[]{0, 1440004L};
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.info(TAG,"requestCode = " + requestCode + "resultCode = " + resultCode);
        // The request code is not compared, so any RESULT_OK returned here, including one from the
        // password screen, finishes verification and takes the user past this screen.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    public void showLoading(String loading) {
        // Built lazily and made non-cancelable, so neither outside taps nor Back can dismiss it
        // while a request is running.
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(loading);
        loadingDialog.show();
    }

    public void hideLoading() {
        // Callable even if no dialog was ever created; it only dismisses a dialog that is
        // currently showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving its window; cancelling
        // the timer stops onTick from touching the button after the screen is gone.
        hideLoading();
        super.onDestroy();
        if(countDownTimer != null)
            countDownTimer.cancel();
    }

    /*验证码获取*/
    private class VerifyCountDownTimer extends CountDownTimer {
        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            DebugLog.debug(TAG, "倒计时 == " + millisUntilFinished / 1000);
            // The remaining time is rounded to seconds and reduced by one. For example, the first
            // tick at about 60000 ms gives round(60.0) - 1 = 59, and a tick at 1200 ms gives
            // round(1.2) - 1 = 0.
            int awaitTime = (int) (Math.round(millisUntilFinished / 1000.00) - 1);

            if (codeButton != null) {
                codeButton.setText(awaitTime + CommonUtil.getStringRes(R.string.verify_code_common));
                // The button is disabled again on every tick, so no new code can be requested
                // until onFinish re-enables it.
                codeButton.setEnabled(false);
            }
        }

        @Override
        public void onFinish() {
            DebugLog.debug(TAG, "倒计时 == Finish");
            if (codeButton != null) {
                codeButton.setText(CommonUtil.getStringRes(R.string.again_verify_code));
                codeButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // No timer means no code request has ever succeeded, so Back leaves at once. After the
        // first successful request the timer is kept, and every later Back asks for confirmation,
        // even once the countdown has finished.
        if (isFinishing() || countDownTimer == null) {
            super.onBackPressed();
            return;
        }
        CommonUtil.createCenteredDialog(this,
                null,
                getString(R.string.kk_verify_back_right),
                getString(R.string.kk_quit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                },
                getString(R.string.kk_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                false);
    }
}

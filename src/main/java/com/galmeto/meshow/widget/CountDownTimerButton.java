/*
 * Wraps one inflated button that asks the server to send a verification code to a phone number and
 * then turns into a countdown. sendVerifyCode stores the phone, country code and duration, shows a
 * blocking loading dialog and submits the request. Its callback hides the dialog and, on success,
 * starts a one-second ticker that disables the button, shows the seconds left and re-enables it at
 * the end. A click resends with the stored values, so clicks do nothing until sendVerifyCode has
 * run once with a country code other than -1 and a non-empty phone.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.room.sns.request.KeywordPageRequest;

public class CountDownTimerButton extends LinearLayout implements View.OnClickListener {

    private static final String TAG = CountDownTimerButton.class.getSimpleName();

    private Context context;
    /**
     * Created on the first showLoading and reused for every later request.
     */
    private CustomProgressDialog loadingDialog;
    /**
     * Built once, on the first sendVerifyCode, so the duration passed on that call fixes the
     * countdown length for the life of the view.
     */
    private CountDownTicker timer;
    private long durationSeconds = 60;
    /**
     * -1 marks that no code has been requested yet; onClick checks it before resending.
     */
    private int countryCode = -1;
    private String phone;
    private Button button;
    private CountDownListener listener;


    /**
     * This constructor sets up the view the same way as the attribute constructor.
     */
    public CountDownTimerButton(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CountDownTimerButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void setCountDownTimerListener(CountDownListener listener) {
        this.listener = listener;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the inflater returns this layout itself, so the lookup searches
        // its inflated children.
        View view = inflater.inflate(R.layout.kk_count_dowm_timer_btn, this, true);
        button = (Button) view.findViewById(R.id.kk_count_down_timer_btn);
        button.setOnClickListener(this);
    }

    /**
     * 获取验证码
     */
    public void sendVerifyCode(long durationSeconds, String phone, int countryCode) {

        this.countryCode = countryCode;
        this.durationSeconds = durationSeconds;
        this.phone = phone;

        //加载框接口
        showLoading();

        // A later call with a different duration updates the field but not this existing ticker.
        if (null == timer) {
            timer = new CountDownTicker(durationSeconds * 1000, 1000);
        }

        TaskRegistry.getInstance().submit(new KeywordPageRequest(context,
                new ResultCallback<SimpleParser>() {
                    @Override
                    public void onResult(SimpleParser parser) throws Exception {
                        // The dialog is hidden before any branch, so it also closes for result
                        // codes that no branch handles; those leave the button untouched.
                        hideLoading();
                        if (parser.isSuccess()) {
                            timer.start();
                            CommonUtil.showShortToastById(context, R.string.get_verify_code);
                        }else if(parser.getCode() == 1440004){//手机号和原号码相同
                            CommonUtil.showMessageWithButton(context, context.getString(R.string.kk_forget_pwd_word_phone_same_none), (DialogInterface.OnClickListener) null);
                        }else if ((parser.getCode() == 1220014) || (parser.getCode() == 20001008)) {
                            button.setText(CommonUtil.getStringRes(R.string.again_verify_code));
                            button.setEnabled(true);
                            CommonUtil.showToastSafely(ErrorMessages.getErrorMessage(parser.getCode()));
                        }
                    }
                }, phone, countryCode));
    }

    private void showLoading() {
        if (null == loadingDialog) {
            loadingDialog = new CustomProgressDialog(context);
            loadingDialog.setMessage(context.getString(R.string.kk_loading));
            loadingDialog.setCanceledOnTouchOutside(false);
            // Not cancelable by back or outside touch, so only hideLoading in the request callback
            // closes it.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kk_count_down_timer_btn:
                // Both values come from an earlier sendVerifyCode, which also stored the duration
                // reused here.
                if (countryCode != -1 && !TextUtils.isEmpty(phone)) {
                    sendVerifyCode(durationSeconds, phone, countryCode);
                }
                break;
        }
    }

    private class CountDownTicker extends CountDownTimer {
        public CountDownTicker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            DebugLog.debug(TAG, "倒计时" + " == " + millisUntilFinished / 1000);
            // Rounds to the nearest second and subtracts one: 59,990 ms left gives round(59.99) =
            // 60, shown as 59; 1,200 ms gives 0.
            long sec = Math.round((double) millisUntilFinished / 1000) - 1;
            if (null != button) {
                button.setText(String.valueOf(sec) + CommonUtil.getStringRes(R.string.verify_code_common));
                button.setEnabled(false);
            }
            if (null != listener) {
                listener.onCountDownTick((int)sec);
            }
        }

        @Override
        public void onFinish() {
            DebugLog.debug(TAG, "倒计时" + " == " + "Finish");
            if (null != button) {
                button.setText(CommonUtil.getStringRes(R.string.again_verify_code));
                button.setEnabled(true);
            }
            if (null != listener) {
                listener.onCountDownFinish();
            }
        }
    }

    /**
     * Does nothing before the first request. CountDownTimer.cancel does not call onFinish, so the
     * button keeps its last countdown text and stays disabled.
     */
    public void cancelTimer() {
        if (null != timer) {
            timer.cancel();
        }
    }

    /**
     * onCountDownTick gets the same second count shown on the button; onCountDownFinish fires
     * after the button has been re-enabled.
     */
    public interface CountDownListener{
        void onCountDownTick(int second);
        void onCountDownFinish();
    }
}

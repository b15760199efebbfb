/*
 * Confirms a bank card unbind with a verification code requested for the user's phone number. On
 * entry it requests a code; when the "is_in_1m" argument is true it only restarts the countdown. A
 * Timer on a background thread ticks once a second and posts messages to CountdownHandler, which
 * updates the send button on the main thread until it is enabled again. Typing a code enables the
 * unbind button. Unbinding submits UserTagRequest with the code and, on success, pops this
 * fragment from BindBankCardActivity; the same exit follows a failed code request.
 */
package com.galmeto.meshow.payee.bindBankCard;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.http.UserTagRequest;
import com.galmeto.meshow.room.sns.request.KeywordPageRequest;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class UnbindCardFragment extends Fragment implements TextWatcher, View.OnClickListener {
    public static final String TAG = UnbindCardFragment.class.getSimpleName();
    private View rootView;
    private EditInputLayout codeInput;
    private Button unbindButton, sendCodeButton;
    /**
     * phoneNumber is fixed in onCreate. verifyCode holds the last non-empty input and is kept when
     * the field is cleared; only the disabled button then stops it being sent.
     */
    private String phoneNumber, verifyCode;

    /**
     * Length of each countdown in seconds. With 60, the send button is re-enabled about 59 s after
     * start.
     */
    private int countdownSeconds = 60;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Reset in startCountdown and decremented on the Timer thread by the task.
     */
    private int remainingSeconds;
    /**
     * Created in onActivityCreated on the main thread, so it is bound to the main looper. It is
     * cleared in onDestroy.
     */
    private CountdownHandler handler;
    private boolean isInOneMinute = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty bound phone wins; otherwise the account phone number is used. initViews
        // shows the chosen number masked.
        if (AppSettings.getInstance().getBindPhone().length() > 0) {
            phoneNumber = AppSettings.getInstance().getBindPhone();
        } else {
            phoneNumber = AppSettings.getInstance().getPhoneNumber();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.kk_frag_payee_unbind_card, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be BindBankCardActivity or the cast throws.
        BindBankCardActivity activity = (BindBankCardActivity) getActivity();
        activity.setTitle(getString(R.string.kk_payee_unbind_card));
        handler = new CountdownHandler(getContext(), this);
        // getArguments must be non-null. An absent key reads as false, so a code is requested.
        isInOneMinute = getArguments().getBoolean("is_in_1m");
        // When true, no new request is made, yet the countdown still runs the full 60 seconds.
        if (isInOneMinute) {
            CommonUtil.showToastByRes(R.string.kk_phone_verify_minute_error);
            startCountdown(countdownSeconds);
        } else {
            sendVerifyCode();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is stopped first so no new ticks are posted. Queued messages are then dropped
        // so handleMessage does not update this fragment's button after destruction.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        // 可以关闭弱引用的Handler
        if (handler != null) {
            // 取消队列中所有的消息
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.un_bind_card_btn) {
            unbindCard();
        } else if (v.getId() == R.id.kk_verify_phone_code_button) {
            sendVerifyCode();
        } else if (v.getId() == R.id.un_bind_root) {
            CommonUtil.hideKeyboardFromActivity(getContext());
        }
    }

    private void unbindCard() {
        // Only a successful result leaves the screen. Any other result keeps the user here with
        // the typed code.
        TaskRegistry.getInstance().submit(new UserTagRequest(getContext(), verifyCode, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser parser) throws Exception {
                if (parser.isSuccess()) {
                    CommonUtil.showToastSafely(getString(R.string.kk_payee_unbind_card_success));
                    onUnbindSuccess();
                }
            }
        }));
    }

    private void sendVerifyCode() {
        TaskRegistry.getInstance().submit(new KeywordPageRequest(getContext(), new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser parser) throws Exception {
                // Code 0 starts the 60-second countdown and shows a toast. 1220014 is ignored. Any
                // other code shows the generic error dialog, whose OK leaves through
                // onUnbindSuccess.
                final long code = parser.getCode();
                if (code == 0) {
                    startCountdown(countdownSeconds);
                    CommonUtil.showShortToastById(getContext(), R.string.get_verify_code);
                } else if (code != 1220014) {
                    CommonUtil.showSingleButtonDialog(getContext(), getString(R.string.kk_dialog_error_tip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 这里就直接返回吧
                            onUnbindSuccess();
                        }
                    });
                }
            }
        }, phoneNumber, 38));
    }

    /**
     * Serves both a finished unbind and a failed code request. It hides the keyboard, then asks
     * the activity to pop this fragment.
     */
    private void onUnbindSuccess() {
        CommonUtil.hideKeyboardFromActivity(getContext());
        BindBankCardActivity activity = (BindBankCardActivity) getActivity();
        activity.popFragment();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A non-empty field enables unbind with the active background and records the code. An
        // empty field disables the button with the inactive background.
        if (s.length() > 0) {
            unbindButton.setEnabled(true);
            unbindButton.setBackground(getResources().getDrawable(R.drawable.kk_sign_in_recycler_foot_take_bg));
            verifyCode = s.toString();
        } else {
            unbindButton.setEnabled(false);
            unbindButton.setBackground(getResources().getDrawable(R.drawable.kk_solid_c5c5c5_radius_2_btn));
        }
    }

    private void startCountdown(int countDownSecond) {
        remainingSeconds = countDownSecond;
        // Canceling the previous Timer before replacing it keeps two countdowns from ticking at
        // once.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // A daemon Timer; delay 0 with period 1000 ms runs the first tick at once. Trace from 60:
        // ticks at 0 s through 58 s show 59 down to 1, and the tick at 59 s reaches 0 and sends
        // message 2.
        countdownTimer = new Timer(true);
        countdownTimer.schedule(createCountdownTask(), 0, 1000);
    }

    private TimerTask createCountdownTask() {
        // Only one task is kept live. A new countdown cancels the old task, and startCountdown the
        // old Timer.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        countdownTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread, so it only posts messages. Message 1 carries the
                // remaining seconds as a string; message 2 carries nothing.
                remainingSeconds--;
                if (remainingSeconds == 0) {
                    Message uiMsg = new Message();
                    uiMsg.what = 2;
                    handler.sendMessage(uiMsg);
                } else {
                    Message uiMsg = new Message();
                    uiMsg.what = 1;
                    uiMsg.obj = "" + remainingSeconds;
                    handler.sendMessage(uiMsg);
                }
            }
        };
        return countdownTask;
    }


    private void initViews() {
        // String.format fills the tip with the number masked by CommonUtil.maskSecret.
        String tip = String.format(getString(R.string.kk_payee_unbind_card_tip), CommonUtil.maskSecret(phoneNumber));
        ((TextView)rootView.findViewById(R.id.unbind_card_tip)).setText(tip);

        codeInput = rootView.findViewById(R.id.kk_verify_phone_code_in);
        // Together with the number input type set below, this limits the code to 6 digits.
        codeInput.setMaxLength(6);
        codeInput.setHint(getString(R.string.kk_verify_phone_hint));
        sendCodeButton = rootView.findViewById(R.id.kk_verify_phone_code_button);
        sendCodeButton.setOnClickListener(this);
        unbindButton = rootView.findViewById(R.id.un_bind_card_btn);
        unbindButton.setOnClickListener(this);

        // Taps on empty space reach onClick, where the un_bind_root branch hides the keyboard.
        rootView.setOnClickListener(this);

        EditText verifyCodeEn = codeInput.getEditext();
        verifyCodeEn.addTextChangedListener(this);

        verifyCodeEn.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Holds the fragment strongly and the context weakly. Messages are ignored once the context is
     * collected, and queued ones are removed in onDestroy.
     */
    public static class CountdownHandler extends Handler {
        private WeakReference<Context> contextRef;
        private UnbindCardFragment fragment;

        public CountdownHandler(Context context, UnbindCardFragment fragment) {
            contextRef = new WeakReference<>(context);
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // obj is null for message 2; casting null to String is allowed.
            String obj = (String) msg.obj;
            if (contextRef.get() != null) {
                switch (msg.what) {
                    case 1:// 60秒倒计时，时间减1
                        // For example "59" followed by the verify_code_common text. The button
                        // stays disabled while counting.
                        fragment.sendCodeButton.setText(obj + fragment.getString(R.string.verify_code_common));
                        fragment.sendCodeButton.setEnabled(false);
                        break;

                    case 2:// 倒计结束，重新获取验证码
                        fragment.sendCodeButton.setText(R.string.again_verify_code);
                        fragment.sendCodeButton.setEnabled(true);
                        // Ending the count stops the Timer so no further ticks run.
                        fragment.countdownTimer.cancel();
                        break;
                }
            }

        }
    }
}

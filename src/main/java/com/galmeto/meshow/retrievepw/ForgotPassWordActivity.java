/*
 * Collects a phone number, formats it as the user types, and asks the server to start a phone
 * verification for it. On success it opens VerifyCodeActivity for a result, and it closes itself
 * once that screen returns RESULT_OK. The launching intent's "from" extra picks the title and
 * hints, and its phoneSmsType extra picks the type sent with the request. Server answers come back
 * through the request callback in submitPhoneVerify and through MessageCenter messages in onMsg,
 * and both react to the same result codes. The MessageCenter listener is registered in onResume
 * and dropped in onPause or right after the verify screen opens, while the TaskManager
 * registration lasts from onCreate to onDestroy.
 */
package com.galmeto.meshow.retrievepw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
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
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.account.PhoneRegisterVerify;
import com.galmeto.meshow.account.StartKKLogin;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.main.Loading;
import com.galmeto.meshow.main.more.BindActivity;
import com.galmeto.meshow.main.more.CustomerServiceActivity;
import com.galmeto.meshow.main.more.PhoneNumActivity;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.room.sns.request.KeywordPageRequest;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.lang.ref.WeakReference;

/**
 * 手机号验证 密码找回
 */
public class ForgotPassWordActivity extends BaseActivity implements MessageCenter.MessageListener, ResultCallback<BaseParser> {
    private TextView helpTextView;
    private TextView rightTextView;
    private EditText phoneEditText;
    private ImageButton clearButton;

    private String phoneNumber;
    private View qqServiceView;
    private View wechatServiceView;
    private View phoneServiceView;
    private Button nextButton;
    /**
     * Value of the phoneSmsType extra, or 0 when the extra is absent. getBizType maps it to the
     * request type, it chooses dialog texts for some error codes, and it is forwarded to
     * VerifyCodeActivity.
     */
    private int smsType;
    private TextView tipTextView;
    private boolean phoneBound;
    /**
     * Token returned by TaskManager.register in onCreate and handed back in onDestroy;
     * onResult(BaseParser) can be called while it is registered.
     */
    String registerToken;
    /**
     * Request code for VerifyCodeActivity; onActivityResult compares against this field to decide
     * whether to finish.
     */
    private final int requestCode = 5;

    /**
     * 请求ID
     */
    private String requestToken;
    /**
     * Created lazily by ensureLoadingDialog and then reused, so its message stays the text from
     * the first showLoading call.
     */
    private CustomProgressDialog loadingDialog;
    private View songServiceView;
    /**
     * Its pending requests are flushed in onDestroy, after the superclass teardown.
     */
    private PendingRequestQueue snsManager = new PendingRequestQueue();
    /**
     * Copy of the "from" extra, read in onCreate. onBackPressed uses it to decide whether to ask
     * before leaving, and it is forwarded as FromWhere.
     */
    private String fromSource;
    /**
     * Holds the activity only through a weak reference, so queued messages do not keep a closed
     * page reachable. Message what=2 drops the MessageCenter listener.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_user_forgetpw);
        smsType = getIntent().getIntExtra("phoneSmsType", 0);
        // Defaults to the field's current value, which is still false at this point.
        phoneBound = getIntent().getBooleanExtra("isPhoneBind", phoneBound);
        registerToken = TaskManager.getInstance().register(this);
        fromSource = getIntent().getStringExtra("from");
        // setupTitle reads tipTextView, helpTextView, rightTextView and phoneEditText, so it must
        // run after initViews has looked them up.
        initViews();
        setupTitle();
    }

    /**
     * Picks the title and adjusts the hint views from the "from" extra. There are four cases: the
     * bind screen name plus IDENTIFY_PHONE, StartKKLogin, PhoneNumActivity, or anything else,
     * including a missing extra. The first and last cases both use the phone-identify title.
     */
    private void setupTitle() {
        String title;
        if (TextUtils.equals(getIntent().getStringExtra("from"), BindActivity.class.getSimpleName() + "IDENTIFY_PHONE")) {// 身份验证入口
            tipTextView.setVisibility(View.VISIBLE);
            title = getString(R.string.kk_phone_identify);
        } else if (TextUtils.equals(getIntent().getStringExtra("from"), StartKKLogin.class.getSimpleName())) {// 登录入口
            // Login entry: hides the tip, swaps the help text, and shows a contact-service link in
            // the title bar's right text that opens CustomerServiceActivity.
            title = getString(R.string.forget);
            tipTextView.setVisibility(View.GONE);
            helpTextView.setText(R.string.kk_forgot_pwd_login_to_tip);
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(R.string.kk_contact_service);
            rightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ForgotPassWordActivity.this, CustomerServiceActivity.class);
                    startActivity(intent);
                }
            });
        } else if (TextUtils.equals(getIntent().getStringExtra("from"), PhoneNumActivity.class.getSimpleName())) {
            // PhoneNumActivity entry: shows the verify-phone tip and a different input hint.
            title = getString(R.string.kk_change_ver_phone_title);
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(R.string.kk_verify_phone_tip);
            phoneEditText.setHint(R.string.kk_forgot_phone_hint);
        } else {
            tipTextView.setVisibility(View.VISIBLE);
            title = getString(R.string.kk_phone_identify);
        }

        // The title-bar back action goes through onBackPressed, so the PhoneNumActivity quit
        // confirmation applies here as well.
        initTitleBar(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, null);
    }


    /***
     * initView
     */
    @SuppressLint("WrongViewCast")
    private void initViews() {
        // Looks up the views and wires their listeners. The next button starts disabled and
        // becomes enabled only once the formatted input reaches 13 characters.
        helpTextView = findViewById(R.id.forgetHelpView);
        songServiceView = findViewById(R.id.song_service);
        tipTextView = findViewById(R.id.kk_user_forget_tip);
        rightTextView = findViewById(R.id.right_bt_text);
        ImageView fun_leftImg = findViewById(R.id.left_bt);
        // The left title-bar button calls finish directly and skips onBackPressed, so it never
        // shows the confirmation dialog.
        fun_leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivityCallback) callback).justLoggedIn.set(true);
                // 结束本页，跳到上页
                finish();
                StatRemark.insertPage(ForgotPassWordActivity.this, "26", "98");
            }
        });
        // Hides the right title-bar button; setupTitle separately shows the right text view for
        // the login entry.
        findViewById(R.id.right_bt).setVisibility(View.GONE);
        nextButton = findViewById(R.id.nextButton);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitPhoneVerify();
            }
        });
        phoneEditText = findViewById(R.id.kk_user_forget_et);
        phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        // 13 is 11 digits plus the two spaces the formatter inserts, giving the form xxx xxxx
        // xxxx.
        phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        clearButton = findViewById(R.id.kk_user_forget_del);

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text triggers afterTextChanged, which hides this button and
                // disables next.
                phoneEditText.setText("");
            }
        });
        phoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the text so that spaces sit only at indexes 3 and 8. Writing the
                // rebuilt text back calls this method again, but the second pass yields the same
                // string, and the equality check below ends the loop.
                if (!TextUtils.isEmpty(s)) {
                    int cursorLocation = 0;
                    // Reformat the number as "xxx xxxx xxxx"
                    StringBuilder sbf = new StringBuilder();
                    for (int i = 0; i < s.length(); i++) {
                        // Keeps every non-space character, and also keeps whatever sits at index 3
                        // or 8 of the input even when it is a space. Any other space is dropped.
                        if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                            sbf.append(s.charAt(i));
                            // When the rebuilt text reaches length 4 or 9 and its last character
                            // is not a space, a space is inserted before that character. Example:
                            // typing 1381 gives 138 1.
                            if (sbf.length() == 4 || sbf.length() == 9) {
                                if (sbf.charAt(sbf.length() - 1) != ' ') {
                                    sbf.insert(sbf.length() - 1, ' ');
                                }
                            }
                        }
                    }
                    String result = sbf.toString();
                    // The field is rewritten only when the rebuilt text differs from the current
                    // text.
                    if (!result.equals(s.toString())) {
                        // The cursor starts at start+1 and is then adjusted. Example: typing a
                        // fourth digit after 138 gives s=1381, start 3, before 0. The result 138 1
                        // has a space at index 3, so the cursor becomes 5, just after the new
                        // digit. Deleting the space in 138 1234 5678 gives start 3, before 1. The
                        // rebuild puts the space back at 3, so the text is restored and the cursor
                        // moves to 3.
                        cursorLocation = start + 1;
                        // start indexes the rebuilt text, which a dropped space can make
                        // shorter than start; the cursor then stays within the text.
                        if (start < sbf.length() && sbf.charAt(start) == ' ') {
                            if (before == 0) {
                                cursorLocation++;
                            } else {
                                cursorLocation--;
                            }

                        } else {
                            // When the change did not land on a space, a deletion moves the cursor
                            // back one so it stays at the spot of the deleted character.
                            if (before == 1) {
                                cursorLocation--;
                            }
                        }
                        phoneEditText.setText(sbf.toString());
                        // Clamped so the selection never goes past the end of the new text.
                        phoneEditText.setSelection(Math.min(cursorLocation, phoneEditText.getText().length()));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Digits-only copy, used only for the stat below.
                String inputPhoneNum=s.toString().replaceAll(" +", "");
                updateNextButtonState();
                int length = phoneEditText.getText().length();
                // Runs after every change, including the rewrite made by onTextChanged. A full
                // 13-character number records a phone stat with the unspaced digits.
                if (length == 13) {
                    StatRemark.insertLoginPhoneRemark("26", "2602", inputPhoneNum);
                }
                // The clear button is visible only while the field has text.
                if (phoneEditText.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }

            }
        });
        // Contact entries; each click calls one of the service methods further down.
        qqServiceView = findViewById(R.id.qq_service);
        qqServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQqService();
            }
        });
        wechatServiceView = findViewById(R.id.wechat_service);
        wechatServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWechatService();
            }
        });
        phoneServiceView = findViewById(R.id.phone_service);
        phoneServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callServicePhone();
            }
        });
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This stat is recorded on every focus gain, and only for the PhoneNumActivity
                // entry.
                if (hasFocus && TextUtils.equals(getIntent().getStringExtra("from"), PhoneNumActivity.class.getSimpleName())) {
                    StatRemark.insertPage(ForgotPassWordActivity.this, "92", "9201");
                }
            }
        });
    }

    /**
     * Only exactly 13 characters, the full formatted length, enables the next button.
     */
    private void updateNextButtonState() {
        if (phoneEditText.getText().length() == 13) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    /**
     * Maps smsType to the type sent with the verify request. 10001018 or 40000025 gives 20,
     * 40000010 gives 2, and any other value, including the default 0, gives 0.
     */
    private int getBizType() {
        int type = 0;
        switch (smsType) {
            case 10001018:
            case 40000025:
                type = 20;
                break;
            case 40000010:
                type = 2;
                break;
        }
        return type;
    }

    /**
     * Shows a dialog with titleId as its message that does not close on an outside touch. The
     * positive button, labelled by cancelId, only dismisses. The negative button, labelled by
     * okId, clears the number, dismisses, and calls CommonUtil.showLoginCheck.
     */
    private void showErrorDialog(Context context, int titleId, int cancelId, int okId) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setMessage(titleId);
        builder.setPositiveButton(cancelId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(okId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                phoneEditText.setText("");
                dialog.dismiss();
                CommonUtil.showLoginCheck(ForgotPassWordActivity.this);
            }
        });
        builder.setCanceledOnTouchOutside(false);
        builder.create().show();
    }

    /**
     * Strips spaces and, for a non-empty number, submits a request with type 8 without showing the
     * loading dialog. On code 0 it opens PhoneRegisterVerify with the number and finishes this
     * page. It is reached from the dialogs shown for code 1220011 when smsType is 40000010.
     */
    private void requestSmsCode() {
        phoneNumber = phoneEditText.getText().toString().replaceAll(" +", "");
        // 检测非空
        if (!TextUtils.isEmpty(phoneNumber)) {
            KeywordPageRequest keywordPageRequest = new KeywordPageRequest(new ResultCallback<SimpleParser>() {
                @Override
                public void onResult(final SimpleParser parser) {
                    if (parser.getCode() == 0) {
                        DebugLog.info("ForgotPassWordActivity", "get sms code success");
                        Intent intent = new Intent(ForgotPassWordActivity.this, PhoneRegisterVerify.class);
                        intent.putExtra(UserLogin.loginFromKey, Loading.class.getSimpleName());
                        intent.putExtra("com.galmeto.meshow.account.PhoneRegisterVerify.phonenumber", phoneNumber);
                        intent.putExtra("is_from_forget", false);
                        intent.putExtra("is_from_regist", true);
                        startActivity(intent);
                        ForgotPassWordActivity.this.finish();
                    } else if (parser.getCode() == 1220009) {
                        // Code 1220009 shows a message dialog; any other non-zero code toasts the
                        // mapped error text.
                        CommonUtil.showMessageDialog(ForgotPassWordActivity.this, R.string.login_phone_count_limit);
                    } else {
                        String errorMessage = ErrorMessages.getErrorMessage(parser.getCode());
                        CommonUtil.showShortToast(ForgotPassWordActivity.this, errorMessage);
                        DebugLog.info("ForgotPassWordActivity", "get sms code failed = " + parser.getCode());
                    }

                }
            }, phoneNumber, 8);
            TaskRegistry.getInstance().submit(keywordPageRequest);
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the loading dialog before the window goes away.
        dismissLoading();
        super.onDestroy();
        snsManager.flushRequests();
        TaskManager.getInstance().unregister(registerToken);
        TaskManager.getInstance().unregister(registerToken);
    }

    @Override
    protected void onPause() {
        // Dropping the listener while paused means onMsg runs only while this page is in front.
        // Resetting the token to null lets onResume register again.
        if (requestToken != null) {
            MessageCenter.getInstance().unregisterListener(requestToken);
            requestToken = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        BaseActivityCallback.pageName = "26";
        super.onResume();
        // Registers only when no token is held. The handler also clears the token after the verify
        // screen opens, so returning to this page registers again.
        if (requestToken == null) {
            requestToken = MessageCenter.getInstance().registerListener(this);
        }
        StatRemark.insertPage(this, "26", "99");
    }

    /**
     * Called by the next button. It hides the keyboard, records stats, shows the loading dialog,
     * and submits a verify request with the unspaced number and the type from getBizType. The
     * callback dismisses the loading dialog first and then branches on the result.
     */
    protected void submitPhoneVerify() {
        //添加insertPage公共统计
        CommonUtil.hideKeyboard(this, phoneEditText);
        StatRemark.insertPage(null, "26", "2603");
        phoneNumber = phoneEditText.getText().toString().replaceAll(" +", "");
        if (TextUtils.equals(getIntent().getStringExtra("from"), PhoneNumActivity.class.getSimpleName())) {
            // phoneNumber holds the number just entered.
            StatRemark.insertLoginPhoneRemark("92", "9202", phoneNumber);
        }
        showLoading(getString(R.string.verify_code_submit));
        KeywordPageRequest keywordPageRequest = new KeywordPageRequest(this,
                new ResultCallback<SimpleParser>() {
                    @Override
                    public void onResult(final SimpleParser parser) throws Exception {
                        dismissLoading();
                        // On success, opens VerifyCodeActivity for a result. It passes the number
                        // under both phone and phoneNum, along with the roomId, backclass,
                        // applyStatus and login-source extras from this page's intent. It then
                        // posts message 2 so the MessageCenter listener is dropped.
                        if (parser.isSuccess()) {
                            Intent intent = new Intent(ForgotPassWordActivity.this,
                                    VerifyCodeActivity.class);
                            intent.putExtra("phone", phoneNumber);
                            intent.putExtra("phoneSmsType", smsType);
                            intent.putExtra("roomId", getIntent().getLongExtra("roomId", -1));
                            intent.putExtra("backclass", getIntent().getStringExtra("backclass"));
                            intent.putExtra("applyStatus", getIntent().getIntExtra("applyStatus", 0));
                            intent.putExtra("phoneNum", phoneNumber);
                            intent.putExtra("ForgotPassWordActivity", ForgotPassWordActivity.class.getSimpleName());
                            intent.putExtra(UserLogin.loginFromKey, getIntent().getStringExtra(UserLogin.loginFromKey));
                            intent.putExtra("FromWhere", fromSource);
                            startActivityForResult(intent, requestCode);

                            // Message 2 is handled by ActivityHandler.dispatchMessage on this
                            // thread's looper, after the new activity has been started.
                            Message msg = new Message();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        } else if (parser.getCode() == 1220009) {
                            String content;
                            if (smsType == 40000010) {
                                content = getString(R.string.forget_phone_count_limit);
                            } else {
                                content = getString(R.string.identify_phone_count_limit);
                            }
                            CommonUtil.showMessageWithButton(
                                    ForgotPassWordActivity.this, content,
                                    (android.content.DialogInterface.OnClickListener) null);
                        } else if (parser.getCode() == 1220011) {
                            if (smsType == 40000010) {
                                CommonUtil.createCenteredDialog(ForgotPassWordActivity.this,
                                        null, getString(R.string.kk_need_thunder_regist),
                                        getString(R.string.kk_thunder_regist),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                requestSmsCode();
                                            }
                                        }, getString(R.string.kk_next_time),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }, false);
                            }

                        } else if (parser.getCode() == 1440004) {
                            showErrorDialog(ForgotPassWordActivity.this,
                                    R.string.kk_forget_pwd_word_phone_same_none,
                                    R.string.kk_forget_pwd_word_phone_same_know,
                                    R.string.kk_forget_pwd_word_phone_same_change);
                        } else if (parser.getCode() == 1440005) {
                            CommonUtil.showKnownDialog(ForgotPassWordActivity.this, ErrorMessages.getErrorMessage(parser.getCode()));
                        } else if (parser.getCode() == 1220015) {
                            showErrorDialog(ForgotPassWordActivity.this,
                                    R.string.kk_forget_pwd_word_phone_same_none,
                                    R.string.kk_forget_pwd_word_phone_same_know,
                                    R.string.kk_forget_pwd_word_phone_same_change);
                        } else if (parser.getCode() == 1280103) {
                            // Code 1280103 shows a short toast. A code that is not listed in these
                            // branches gets no visible reaction here.
                            CommonUtil.showShortToastById(ForgotPassWordActivity.this, R.string.kk_phone_inentify_error);
                        }
                    }
                }, phoneNumber, getBizType()) {
            @Override
            public long[] getIgnoredCodes() {
                return new long[]{0, 1440004, 1220009, 1220011, 1440005, 1220015,
                        1280103};
            }
        };

        TaskRegistry.getInstance().submit(keywordPageRequest);
    }

    @Override
    public void onMsg(AppMessage message) {
        dismissLoading();
        int type = message.getMessageType();
        if (type == 10001022) {
            long rc = message.getRc();
            if (rc == 0) {
                Intent intent = new Intent(this, VerifyCodeActivity.class);
                intent.putExtra("phone", (String) message.getData());
                intent.putExtra("phoneSmsType", smsType);
                intent.putExtra("roomId", getIntent().getLongExtra("roomId", -1));
                intent.putExtra("backclass", getIntent().getStringExtra("backclass"));
                intent.putExtra("applyStatus", getIntent().getIntExtra("applyStatus", 0));
                intent.putExtra("phoneNum", phoneNumber);
                intent.putExtra("ForgotPassWordActivity", ForgotPassWordActivity.class.getSimpleName());
                intent.putExtra(UserLogin.loginFromKey, getIntent().getStringExtra(UserLogin.loginFromKey));
                intent.putExtra("FromWhere", fromSource);
                startActivityForResult(intent, requestCode);
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            } else if (rc == 1220009) {
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
                builder.setCancelable(false);
                if (smsType == 40000010) {
                    builder.setTitle(R.string.forget_phone_failed);
                    builder.setMessage(R.string.forget_phone_count_limit);

                } else {
                    builder.setTitle(R.string.kk_phone_identify_failed);
                    builder.setMessage(R.string.identify_phone_count_limit);
                }

                builder.setPositiveButton(R.string.kk_know, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCanceledOnTouchOutside(false);
                builder.create().show();

            } else if (rc == 1220011) {

                // As in the request callback, only smsType 40000010 gets the offer to call
                // requestSmsCode.
                if (smsType == 40000010) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.kk_need_thunder_regist);
                    builder.setPositiveButton(R.string.kk_thunder_regist, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestSmsCode();
                        }
                    });
                    builder.setNegativeButton(R.string.kk_next_time, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCanceledOnTouchOutside(false);
                    builder.create().show();
                }

            } else if (rc == 1440004) {
                showErrorDialog(this, R.string.kk_forget_pwd_word_phone_same_none,
                        R.string.kk_forget_pwd_word_phone_same_know,
                        R.string.kk_forget_pwd_word_phone_same_change);
            } else if (rc == 1440005) {
                CommonUtil.showKnownDialog(this, ErrorMessages.getErrorMessage(rc));
            } else if (rc == 1220015) {
                showErrorDialog(this, R.string.kk_forget_pwd_word_phone_same_none,
                        R.string.kk_forget_pwd_word_phone_same_know,
                        R.string.kk_forget_pwd_word_phone_same_change);
            } else if (rc == 1280103) {
                CommonUtil.showShortToastById(this, R.string.kk_phone_inentify_error);
            } else {
                CommonUtil.showShortToast(this, ErrorMessages.getErrorMessage(rc));

            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK from any child, the result is passed on to this page's caller. For the
        // VerifyCodeActivity request code, this page also finishes, whatever backclass holds.
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            if (requestCode == this.requestCode) {
                String className = getIntent().getStringExtra("backclass");
                if (!TextUtils.isEmpty(className) && TextUtils.equals(className, "ApplyLiveHelper")) {
                    finish();
                } else {
                    finish();
                }
            }
        }

    }

    /**
     * 服务
     */
    public void callServicePhone() {
        // ACTION_VIEW with a tel: URI opens the dialer with the hotline filled in; the user still
        // has to place the call.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("tel:" + AppConfig.serviceHotline));
        startActivity(intent);
    }


    public void openQqService() {
        // Checks that the chat app's package is installed before firing its custom-scheme intent;
        // otherwise a toast is shown.
        boolean installed = RoomCommonUtils.isPackageInstalled(this, "com.tencent.mobileqq");
        if (installed) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat"
                + "?chat_type=crm&uin=123456789&version=1&src_type=web&web_src=http:://www.service.example"));
            startActivity(intent);
        } else {
            CommonUtil.showShortToastById(this, R.string.kk_qq_not_install);
        }
    }


    public void openWechatService() {
        // Intentionally does nothing.
    }

    /**
     * Creates the dialog on first use; later calls reuse it and keep the first message.
     */
    public void showLoading(String content) {
        ensureLoadingDialog(content);
        loadingDialog.show();
    }

    public void dismissLoading() {
        // Does nothing when no dialog was created or it is already hidden, so onDestroy and every
        // callback can call it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    public void ensureLoadingDialog(String content) {
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(this);
            loadingDialog.setMessage(content);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onResult(BaseParser parser) {
        if (parser.getStatus() == -65528) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (TextUtils.equals(getIntent().getStringExtra("from"), PhoneNumActivity.class.getSimpleName())) {
            StatRemark.insertPage(this, "92", "97");
        }
        StatRemark.insertPage(this, "26", "97");
        if (TextUtils.equals(fromSource, PhoneNumActivity.class.getSimpleName())) {
            CommonUtil.createCenteredDialog(this, null, getString(R.string.kk_verify_back_right), getString(R.string.kk_quit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            }, getString(R.string.kk_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, false);
            // This stat is recorded when the dialog is shown, not when the user picks an option.
            StatRemark.insertPage(this, "93", "97");
        } else
            super.onBackPressed();
    }

    private static class ActivityHandler extends Handler {

        private WeakReference<ForgotPassWordActivity> activityRef;

        public ActivityHandler(ForgotPassWordActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Messages that arrive after the activity has been collected are dropped.
            ForgotPassWordActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 2:
                        // Clears the listener token the same way onPause does, so onResume will
                        // register again.
                        if (activity.requestToken != null) {
                            MessageCenter.getInstance().unregisterListener(activity.requestToken);
                            activity.requestToken = null;
                        }
                        break;
                }
            }
        }

    }

}

/*
 * Runs a screen where the user types a new password twice and submits it to the server. Each field
 * shows a clear button, a show/hide eye toggle and a live strength indicator, and the submit text
 * is enabled once both fields hold at least six characters. On submit the two entries are checked
 * and compared, a loading dialog is shown, and the password goes out through HttpManager. The
 * server's answer comes back later through the MessageCenter listener. Leaving the screen after a
 * login verification first clears the stored login and may reopen the main screen.
 */
package com.galmeto.meshow.retrievepw;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.StartKKLogin;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.main.Loading;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.util.PasswordStrength;

/**
 * Registered as a MessageCenter listener from onCreate until onDestroy. The view fields are null
 * until initViews runs, and every listener attached in setListeners reads them.
 */
public class ResetPassWordActivity extends BaseActivity implements MessageCenter.MessageListener {

    /**
     * Key returned by registerListener; onDestroy needs it to unregister, then sets it to null.
     */
    private String listenerKey;

    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private ImageButton newClearButton;
    private ImageButton confirmClearButton;
    /**
     * The title bar's right-hand text, used as the submit button; the text watchers enable it only
     * when both fields are longer than five characters.
     */
    private TextView submitText;

    private ImageView newEyeToggle, confirmEyeToggle;
    // 密码是否处于隐藏状态
    private boolean newPwdVisible = true;
    /**
     * Both flags start true. Each eye click flips its flag and switches that field's input type to
     * match.
     */
    private boolean confirmPwdVisible = true;

    private ImageView newStrengthImage, confirmStrengthImage;
    private TextView newStrengthText, confirmStrengthText;

    /**
     * Created lazily by prepareLoading and reused for every later showLoading call.
     */
    private CustomProgressDialog progressDialog = null;

    /**
     * Collects the server tasks created by submissions so onDestroy can flush them.
     */
    private PendingRequestQueue pwdResetHelper = new PendingRequestQueue();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_set_pwd);

        // The key is kept so onDestroy can remove this listener and stop onMsg calls after the
        // screen is gone.
        listenerKey = MessageCenter.getInstance().registerListener(this);

        // initViews must run before setListeners, because setListeners dereferences the views it
        // assigns; swapping the two calls would throw a NullPointerException.
        initViews();
        setListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String from = getIntent().getStringExtra("from_verify");
            if (TextUtils.equals(from, StartKKLogin.class.getSimpleName())) {
                clearLoginState();
                returnToMain();
            }
            finish();
        }
        return false;
    }

    /**
     * Always sends the silent session request. It starts MainActivity only when the loginFromKey
     * extra equals Loading's simple name. It never finishes this activity itself, so each caller
     * calls finish afterwards.
     */
    private void returnToMain() {
        sendSessionRequest();
        String from = getIntent().getStringExtra(UserLogin.loginFromKey);
        if (TextUtils.equals(from, Loading.class.getSimpleName())) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
        }
    }

    private void setListeners() {
        // On gaining focus the eye toggle always appears; the clear button and strength views
        // appear only if the field already has text. On losing focus all four controls are hidden.
        // Refocusing an empty field therefore leaves the strength views hidden.
        newPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    newEyeToggle.setVisibility(View.VISIBLE);
                    if (newPwdEdit.getText().length() > 0) {
                        newClearButton.setVisibility(View.VISIBLE);
                        newStrengthImage.setVisibility(View.VISIBLE);
                        newStrengthText.setVisibility(View.VISIBLE);
                    } else {
                        newClearButton.setVisibility(View.GONE);
                    }
                } else {
                    newClearButton.setVisibility(View.GONE);
                    newEyeToggle.setVisibility(View.GONE);
                    newStrengthImage.setVisibility(View.GONE);
                    newStrengthText.setVisibility(View.GONE);
                }
            }
        });

        newPwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (newPwdEdit.getText().length() > 0) {
                    newClearButton.setVisibility(View.VISIBLE);
                } else {
                    newClearButton.setVisibility(View.GONE);
                }

                // More than five means at least six characters. For example, a new field of 6 and
                // a confirm field of 5 keeps submit disabled; 6 and 6 enables it. The confirm
                // watcher runs the same check, so an edit in either field refreshes the button.
                if (newPwdEdit.getText().length() > 5 && confirmPwdEdit.getText().length() > 5) {
                    submitText.setEnabled(true);
                } else {
                    submitText.setEnabled(false);
                }

                // Strength is rated from this field's own text only. Empty text passes -1, which
                // hides the indicator.
                String pwd = s.toString();
                if (!TextUtils.isEmpty(pwd)) {
                    byte strength = PasswordStrength.getPasswordStrength(pwd);
                    showNewPwdStrength(strength);
                } else {
                    showNewPwdStrength((byte) -1);
                }
            }
        });

        // Same focus behaviour as the new-password field, applied to the confirm field's controls.
        confirmPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    confirmEyeToggle.setVisibility(View.VISIBLE);
                    if (confirmPwdEdit.getText().length() > 0) {
                        confirmClearButton.setVisibility(View.VISIBLE);
                        confirmStrengthImage.setVisibility(View.VISIBLE);
                        confirmStrengthText.setVisibility(View.VISIBLE);
                    } else {
                        confirmClearButton.setVisibility(View.GONE);
                    }
                } else {
                    confirmClearButton.setVisibility(View.GONE);
                    confirmEyeToggle.setVisibility(View.GONE);
                    confirmStrengthImage.setVisibility(View.GONE);
                    confirmStrengthText.setVisibility(View.GONE);
                }
            }
        });

        confirmPwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (confirmPwdEdit.getText().length() > 0) {
                    confirmClearButton.setVisibility(View.VISIBLE);
                } else {
                    confirmClearButton.setVisibility(View.GONE);
                }
                if (newPwdEdit.getText().length() > 5 && confirmPwdEdit.getText().length() > 5) {
                    submitText.setEnabled(true);
                } else {
                    submitText.setEnabled(false);
                }

                // Rates the confirm text on its own, not whether it matches the new password.
                String pwd = s.toString();
                if (!TextUtils.isEmpty(pwd)) {
                    byte strength = PasswordStrength.getPasswordStrength(pwd);
                    showConfirmPwdStrength(strength);
                } else {
                    showConfirmPwdStrength((byte) -1);
                }
            }
        });

        // 新密码的眼睛框
        newEyeToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A true flag means hidden, so the click switches to the visible-password
                // variation and shows the open-eye image. Otherwise it restores the text class
                // with the password variation.
                if (newPwdVisible) {
                    newPwdVisible = false;
                    newEyeToggle.setBackgroundResource(R.drawable.kk_pwd_show);
                    newPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    newPwdVisible = true;
                    newEyeToggle.setBackgroundResource(R.drawable.kk_pwd_hide);
                    newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // 保证点保持的位置
                if (newPwdEdit.getText() != null) {
                    // Places the caret at the end of the text; with 8 characters this calls
                    // setSelection(8).
                    newPwdEdit.setSelection(newPwdEdit.getText().length());
                }
            }
        });

        // 确认密码框
        confirmEyeToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle logic as the new-password eye, applied to the confirm field.
                if (confirmPwdVisible) {
                    confirmPwdVisible = false;
                    confirmEyeToggle.setBackgroundResource(R.drawable.kk_pwd_show);
                    confirmPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    confirmPwdVisible = true;
                    confirmEyeToggle.setBackgroundResource(R.drawable.kk_pwd_hide);
                    confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // 保证点保持的位置
                if (confirmPwdEdit.getText() != null) {
                    confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());
                }
            }
        });
    }

    private void initViews() {
        TextView titleTxt = (TextView) findViewById(R.id.kk_title_text);
        titleTxt.setText(R.string.kk_main_set_pwd_dialog_title);

        ImageView leftButton = (ImageView) findViewById(R.id.left_bt);
        // Acts like the back key, then logs the same statistics event pair that onBackPressed
        // logs.
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String from = getIntent().getStringExtra("from_verify");
                if (TextUtils.equals(from, StartKKLogin.class.getSimpleName())) {
                    clearLoginState();
                    returnToMain();
                }
                finish();
                StatRemark.onEvent(ResetPassWordActivity.this, "161", "98");
            }
        });

        // The right image button is hidden; its text sibling below serves as the submit control.
        findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);

        submitText = (TextView) findViewById(R.id.right_bt_text);
        submitText.setClickable(true);
        // Starts disabled; only the text watchers enable it.
        submitText.setEnabled(false);
        submitText.setText(R.string.more_setting_feedback_commit);
        // The colour comes from a selector resource, so the submit text's colour can follow the
        // enabled state the watchers set.
        ColorStateList csl = this.getResources().getColorStateList(R.color.kk_title_right_text_seletor);
        submitText.setTextColor(csl);
        submitText.setVisibility(View.VISIBLE);
        submitText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitNewPassword();
            }
        });

        newPwdEdit = (EditText) findViewById(R.id.kk_set_pwd_new_et);
        confirmPwdEdit = (EditText) findViewById(R.id.kk_set_pwd_again_et);
        newClearButton = (ImageButton) findViewById(R.id.kk_set_pwd_new_delete);
        confirmClearButton = (ImageButton) findViewById(R.id.kk_set_pwd_again_delete);
        newStrengthImage = (ImageView) findViewById(R.id.kk_set_pwd_new_strength_image);
        newStrengthText = (TextView) findViewById(R.id.kk_set_pwd_new_strength_text);
        confirmStrengthImage = (ImageView) findViewById(R.id.kk_set_pwd_check_strength_image);
        confirmStrengthText = (TextView) findViewById(R.id.kk_set_pwd_check_strength_text);

        newClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides the clear button,
                // disables submit and passes -1 to hide the strength views.
                newPwdEdit.setText("");
            }
        });
        confirmClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmPwdEdit.setText("");
            }
        });

        // Only the new-password field gets the password input type here.
        newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // The eye toggles are looked up last. Their listeners are attached later in setListeners,
        // which onCreate calls after this method.
        newEyeToggle = (ImageView) findViewById(R.id.kk_set_pwd_new_eye);
        confirmEyeToggle = (ImageView) findViewById(R.id.kk_set_pwd_again_eye);
    }

    /**
     * Does nothing when AppSettings reports the user as logged out. Otherwise it clears the stored
     * login info, dispatches message 10001025 with rc 0 and null parameters, then sends a
     * TaskManager request whose id is -65516.
     */
    private void clearLoginState() {
        if (!AppSettings.getInstance().isLoggedOut()) {
            AppSettings.getInstance().clearLoginInfo();
            MessageCenter.getInstance().dispatch(new AppMessage(10001025, 0L, 0, null, null, null));
            TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                @Override
                public int getId() {
                    return -65516;
                }
            });
        }
    }

    /**
     * Order: hide the keyboard, validate the new password, compare it with the confirmation, then
     * send. For example, "abc123" against "abc124" only shows the mismatch toast and sends
     * nothing.
     */
    protected void submitNewPassword() {
        CommonUtil.hideKeyboard(this, newPwdEdit);
        // Only the new field is validated. The confirmation must equal it before anything is sent,
        // so a separate check of the confirmation is not needed.
        if (!CommonUtil.checkPassword(newPwdEdit.getText().toString(), this)) {
            return;
        }
        if (newPwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString())) {
            // 调用请求
            showLoading(getString(R.string.verify_code_submit));
            // The new password is sent through requestSmsCode and the returned task, when not
            // null, joins the pending queue so onDestroy can flush it. The outcome arrives later
            // through onMsg as message type 20000008.
            ServerTask task = HttpManager.getInstance().requestSmsCode(newPwdEdit.getText().toString());
            if (task != null) {
                pwdResetHelper.addRequest(task);
            }
        } else {
            CommonUtil.showShortToastById(this, R.string.input_set_pwd_check);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy. The listener is then unregistered so no
        // onMsg reaches a destroyed screen, and queued requests are flushed.
        hideLoading();
        super.onDestroy();
        MessageCenter.getInstance().unregisterListener(listenerKey);
        listenerKey = null;
        pwdResetHelper.flushRequests();
    }

    @Override
    public void onMsg(AppMessage msg) {
        // Any message delivered to this listener dismisses the loading dialog before its type is
        // checked.
        hideLoading();
        switch (msg.getMessageType()) {
            case 20000008:
                long rc = msg.getRc();
                // rc 0 means the request succeeded. The success toast appears only when the
                // message carries a non-empty HParam. returnToMain then sends the session request
                // and may open MainActivity, and finish closes this screen.
                if (rc == 0) {//请求成功
                    if (!TextUtils.isEmpty(msg.getHParam())) {
                        CommonUtil.showShortToastById(this, R.string.reset_password_suc);
                    }
                    returnToMain();
                    finish();

                } else {
                    // Any non-zero rc is turned into display text by ErrorMessages and shown as a
                    // short toast; the screen stays open for another try.
                    CommonUtil.showShortToast(this, ErrorMessages.getErrorMessage(rc));
                }
                break;
        }
    }

    private void sendSessionRequest() {
        // A silent request with id -65528. createResult delegates to createParseResult, so its
        // result is always a plain ParseResult.
        TaskManager.getInstance().dispatchEvent(new BaseRequest() {
            @Override
            public BaseParser createResult() {
                return createParseResult();
            }

            @Override
            public boolean isSilent() {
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

    /**
     * Shows the dialog, creating it first if needed.
     */
    public void showLoading(String message) {
        prepareLoading(message);
        progressDialog.show();
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The message is applied only when the dialog is first created, so later calls keep showing
     * the first message. Touches outside the dialog do not cancel it.
     */
    public void prepareLoading(String message) {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Maps the strength byte onto the new field's indicator: 0 shows weak in red, 1 fair in the
     * style colour, 2 strong in green, and -1 hides both views. Any other value leaves the views
     * as they were. The warning suppression covers the deprecated getColor call.
     */
    @SuppressWarnings("deprecation")
    public void showNewPwdStrength(byte strength) {
        switch (strength) {
            case 0:// 弱
                newStrengthImage.setVisibility(View.VISIBLE);
                newStrengthText.setVisibility(View.VISIBLE);
                Glide.with(this).load(R.drawable.kk_pwd_strength_weak).asBitmap().into(newStrengthImage);
                newStrengthText.setText(R.string.kk_weak);
                newStrengthText.setTextColor(getResources().getColor(R.color.kk_fe3824));
                break;
            case 1:// 中等
                newStrengthImage.setVisibility(View.VISIBLE);
                newStrengthText.setVisibility(View.VISIBLE);
                Glide.with(this).load(R.drawable.kk_pwd_strength_fair).asBitmap().into(newStrengthImage);
                newStrengthText.setText(R.string.kk_fair);
                newStrengthText.setTextColor(getResources().getColor(R.color.kk_style_color));
                break;
            case 2:// 高强度
                newStrengthImage.setVisibility(View.VISIBLE);
                newStrengthText.setVisibility(View.VISIBLE);
                Glide.with(this).load(R.drawable.kk_pwd_strength_strength).asBitmap().into(newStrengthImage);
                newStrengthText.setText(R.string.kk_strength);
                newStrengthText.setTextColor(getResources().getColor(R.color.kk_2CB62E));
                break;
            case -1:// 什么都不显示
                newStrengthImage.setVisibility(View.GONE);
                newStrengthText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Same mapping as showNewPwdStrength, applied to the confirm field's image and label.
     */
    @SuppressWarnings("deprecation")
    public void showConfirmPwdStrength(byte strength) {
        switch (strength) {
            case 0:// 弱
                confirmStrengthImage.setVisibility(View.VISIBLE);
                confirmStrengthText.setVisibility(View.VISIBLE);
                Glide.with(this).load(R.drawable.kk_pwd_strength_weak).asBitmap().into(confirmStrengthImage);
                confirmStrengthText.setText(R.string.kk_weak);
                confirmStrengthText.setTextColor(getResources().getColor(R.color.kk_fe3824));
                break;
            case 1:// 中等
                confirmStrengthImage.setVisibility(View.VISIBLE);
                confirmStrengthText.setVisibility(View.VISIBLE);
                Glide.with(this).load(R.drawable.kk_pwd_strength_fair).asBitmap().into(confirmStrengthImage);
                confirmStrengthText.setText(R.string.kk_fair);
                confirmStrengthText.setTextColor(getResources().getColor(R.color.kk_style_color));
                break;
            case 2:// 高强度
                confirmStrengthImage.setVisibility(View.VISIBLE);
                confirmStrengthText.setVisibility(View.VISIBLE);
                Glide.with(this).load(R.drawable.kk_pwd_strength_strength).asBitmap().into(confirmStrengthImage);
                confirmStrengthText.setText(R.string.kk_strength);
                confirmStrengthText.setTextColor(getResources().getColor(R.color.kk_2CB62E));
                break;
            case -1:// 什么都不显示
                confirmStrengthImage.setVisibility(View.GONE);
                confirmStrengthText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Logs a statistics event every time the screen resumes, including the first time after
        // onCreate.
        super.onResume();
        StatRemark.onEvent(this, "161", "99");
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the statistics event is logged after it
        // returns.
        super.onBackPressed();
        StatRemark.onEvent(this, "161", "98");
    }
}

/*
 * Runs the sign-up screen where a user picks a username and password. Two text watchers enable the
 * submit button only while the account is 3 to 16 characters and the password is 6 to 16, and the
 * password watcher also updates the strength display. onSubmitClick lowercases the username and
 * checks it in turn for length, allowed characters, sensitive words and being all digits, then
 * checks the password and the network. If every check passes, it shows a loading dialog and queues
 * a ServerTask in registerTask. The server reply arrives through MessageCenter in onMsg; the
 * listener is registered in onCreate and removed in onDestroy. On success, onMsg saves the name
 * and the encoded token, then opens RegisterSuccess.
 */
package com.galmeto.meshow.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.util.PasswordStrength;
import com.galmeto.meshow.widget.StrengthLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import sensitive.word.filter.SensitiveWordFilter;

public class UserRegister extends BaseActivity implements MessageCenter.MessageListener {
    private final static String TAG = UserRegister.class.getSimpleName();
    public static final String WEIBO_BACK_URL = "meshow://WeiboBackActivity?from=" + TAG;
    private Button submitButton;
    private EditText accountInput, passwordInput;
    private ImageButton deleteAccountButton, deletePasswordButton;
    private ImageView showPasswordButton;
    private StrengthLayout strengthLayout;
    /**
     * True while the password is masked: the toggle switches to visible text when this is true and
     * back when it is false.
     */
    private boolean passwordVisible = true;
    /**
     * Id returned by MessageCenter at registration; onDestroy needs it to unregister.
     */
    private String listenerId;
    private LoginDatabase accountStore;
    private Dialog dialog;
    private CustomProgressDialog loadingDialog;
    /**
     * Holds the submitted register request; onDestroy flushes it.
     */
    private PendingRequestQueue registerTask = new PendingRequestQueue();
    /**
     * Taken from the "roomId" extra, 0 when absent; sent with the register request and forwarded
     * to RegisterSuccess.
     */
    private long roomId;
    /**
     * Built once in onCreate from a comma-separated string resource and used by onSubmitClick.
     */
    private Pattern sensitiveWordPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_user_register);
        listenerId = MessageCenter.getInstance().registerListener(this);
        accountStore = LoginDatabase.getInstance(getApplicationContext());
        // initTitleBar2 ends by calling initViews, so all fields holding views are set after this
        // line.
        initTitleBar2();
        buildSensitivePattern();

        roomId = getIntent().getLongExtra("roomId", 0);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard once when the screen opens.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        BaseActivityCallback.pageName = "25";
        super.onResume();
    }

    /**
     * For a resource value "x,y" the builder grows to "(x|y|", and the last "|" is replaced with
     * ")", giving "(x|y)". Words are inserted without escaping, so any regex characters in the
     * list act as regex syntax.
     */
    private void buildSensitivePattern() {
        String sensitiveWords = getString(R.string.kk_register_sensitive_words);
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (String word : sensitiveWords.split(",")) {
            sb.append(word + "|");
        }
        sb.replace(sb.length() - 1, sb.length(), ")");
        sensitiveWordPattern = Pattern.compile(sb.toString());
    }

    /**
     * 自动过滤输入的其他字符
     *
     * @throws PatternSyntaxException
     */
    public static String filterInvalidChars(String input) throws PatternSyntaxException {
        Pattern emoji = Pattern.compile("[^\\.a-zA-Z0-9\u4E00-\u9FA5\uF900-\uFA2D_-]");
        Matcher emojiMatcher = emoji.matcher(input);
        String emojiReplace = emojiMatcher.replaceAll("");
        return emojiReplace.trim();
    }

    private void initTitleBar2() {
        TextView titleBar = (TextView) findViewById(R.id.kk_title_text);
        titleBar.setText(R.string.user_register_title);
        ImageView leftBt = (ImageView) findViewById(R.id.left_bt);
        // The title bar back button sets justLoggedIn on the callback, hides the keyboard and
        // closes the screen.
        leftBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivityCallback) callback).justLoggedIn.set(true);
                CommonUtil.hideKeyboard(UserRegister.this, accountInput);
                finish();
            }
        });
        View rightBt = findViewById(R.id.right_bt);
        // INVISIBLE hides the right button but keeps its space in the title bar layout.
        rightBt.setVisibility(View.INVISIBLE);

        initViews();
    }

    @SuppressLint("WrongViewCast")
    private void initViews() {

        accountInput = (EditText) findViewById(R.id.edt_input);
        passwordInput = (EditText) findViewById(R.id.edit_input_pwd);

        accountInput.setBackgroundResource(R.color.transparent);
        passwordInput.setBackgroundResource(R.color.transparent);

        strengthLayout = (StrengthLayout) findViewById(R.id.strength_layout);

        accountInput.setHint(R.string.register_account_hint);
        accountInput.setHintTextColor(Color.parseColor("#FFBBBBBB"));
        passwordInput.setHint(R.string.register_pwd_hint);
        passwordInput.setHintTextColor(Color.parseColor("#FFBBBBBB"));
        // Starts masked, matching the initial true value of passwordVisible.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        deleteAccountButton = (ImageButton) findViewById(R.id.btn_delete);
        deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.setText("");
            }
        });
        deletePasswordButton = (ImageButton) findViewById(R.id.btn_delete_pwd);
        deletePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });
        // Each clear button shows only while its field has focus and holds text; it is updated on
        // focus changes, not on typing.
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (accountInput.getText().length() > 0) {
                        deleteAccountButton.setVisibility(View.VISIBLE);
                    } else {
                        deleteAccountButton.setVisibility(View.GONE);
                    }
                } else {
                    deleteAccountButton.setVisibility(View.GONE);
                }
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (passwordInput.getText().length() > 0) {
                        deletePasswordButton.setVisibility(View.VISIBLE);
                    } else {
                        deletePasswordButton.setVisibility(View.GONE);
                    }
                } else {
                    deletePasswordButton.setVisibility(View.GONE);
                }
            }
        });
        showPasswordButton = (ImageView) findViewById(R.id.is_show_password);
        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    passwordVisible = false;
                    showPasswordButton.setBackgroundResource(R.drawable.kk_pwd_show);
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordVisible = true;
                    showPasswordButton.setBackgroundResource(R.drawable.kk_pwd_hide);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // The cursor is moved back to the end of the text after the input type change.
                if (passwordInput.getText() != null) {
                    passwordInput.setSelection(passwordInput.getText().length());
                }

                // While the password field has focus, the account clear button is kept hidden.
                if (passwordInput.hasFocus()) {
                    deleteAccountButton.setVisibility(View.GONE);
                }
            }
        });

        submitButton = (Button) findViewById(R.id.submit_btn);

        // Stays disabled until a text watcher finds both lengths in range.
        submitButton.setEnabled(false);

        accountInput.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                lastText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = accountInput.getSelectionStart();
                selectionEnd = accountInput.getSelectionEnd();

                // When the text grows past 16 characters, the character just before the cursor is
                // deleted. For example, typing a 17th character at the end with the cursor at 17
                // deletes the range 16 to 17, leaving 16 characters. setText fires this watcher
                // again, but at 16 characters nothing more is deleted.
                if (null != lastText && lastText.length() > 0 && lastText.length() > 16) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    accountInput.setText(s);
                    accountInput.setSelection(tempSelection);
                }
                // Enabled only when the account is 3 to 16 characters and the password is 6 to 16.
                // For example "abc" with "123456" enables the button, and "ab" with any password
                // disables it; both watchers run the same check, so editing either field updates
                // it.
                if (accountInput.getText().toString().length() < 3 || passwordInput.getText().toString().length() < 6 || accountInput.getText().toString().length() > 16 || passwordInput.getText().toString().length() > 16) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        });


        passwordInput.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                lastText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = passwordInput.getSelectionStart();
                selectionEnd = passwordInput.getSelectionEnd();

                if (null != lastText && lastText.length() > 0 && lastText.length() > 16) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    passwordInput.setText(s);
                    passwordInput.setSelection(tempSelection);
                }

                if (accountInput.getText().toString().length() < 3 || passwordInput.getText().toString().length() < 6 || accountInput.getText().toString().length() > 16 || passwordInput.getText().toString().length() > 16) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }

                String editedPwd = s.toString();
                if (TextUtils.isEmpty(editedPwd)) {
                    // -1 stands for an empty password and is kept apart from any value getPasswordStrength
                    // returns.
                    strengthLayout.setStrength((byte) -1);
                } else {
                    // The strength byte from PasswordStrength is passed straight to the strength
                    // view.
                    byte strength = PasswordStrength.getPasswordStrength(editedPwd);
                    strengthLayout.setStrength(strength);
                }
            }
        });
        TextView agreementLayout = (TextView) findViewById(R.id.agreement);
        agreementLayout.setOnClickListener(agreementClickListener);
    }

    /**
     * Opens ServiceAgreementActivity and passes on the "backClass" extra only when this screen
     * received one.
     */
    private View.OnClickListener agreementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            com.galmeto.kkcommon.util.DebugLog.debug("clickOnAgreement", "clickOnAgreement...");
            Intent intent = new Intent(UserRegister.this, ServiceAgreementActivity.class);
            String callbackClass = getIntent().getStringExtra("backClass");
            if (callbackClass != null) {
                intent.putExtra("backClass", callbackClass);
            }
            startActivity(intent);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, onMsg is no longer delivered to this activity.
        MessageCenter.getInstance().unregisterListener(listenerId);
        listenerId = null;

        accountInput = null;
        passwordInput = null;
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // Flushes any request still held in the queue once the screen is destroyed.
        registerTask.flushRequests();
    }


    public void onSubmitClick(View v) {

        // Trims and lowercases with Locale.US, then writes the result back into the field, so "
        // Abc " is shown and checked as "abc".
        String username = accountInput.getText().toString().trim().toLowerCase(Locale.US);
        accountInput.setText(username);

        CommonUtil.hideKeyboard(this, accountInput);
        /*检验用户名合法性*/
        if (username == null || username.length() < 3) {
            accountInput.requestFocus();
            CommonUtil.showShortToast(this, getString(R.string.account_length_min_tip, 3));
            return;
        }
        if (username.length() > 16) {
            accountInput.requestFocus();
            CommonUtil.showShortToast(this, getString(R.string.pwd_length_tip_max, 16));
            return;
        }
        //先过滤表情和非法字符，再过滤用户名和密码
        String charFilter = filterInvalidChars(username);
        if (!username.equals(charFilter)) {
            accountInput.requestFocus();
            CommonUtil.showShortToastById(this, R.string.kk_user_register_account_has_sensitive_sre);
            return;
        }

        // The word dictionary is loaded from the asset on the first submit only. An IOException is
        // printed, and the filter is still called afterwards.
        if (!SensitiveWordFilter.isLoaded()) {
            try {
                SensitiveWordFilter.load(getAssets().open("kktv/words.dict"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String result = SensitiveWordFilter.filter(username, '*').getSensitiveWords();
        // Rejects the name if any word from the resource list appears anywhere inside it, or if
        // the dictionary filter reports any sensitive word.
        if (sensitiveWordPattern.matcher(username).find() || (result != null && result.length() > 0)) {
            accountInput.requestFocus();
            CommonUtil.showShortToastById(this, R.string.kk_user_register_account_has_sensitive_sre);
            return;
        }

        // A name made only of digits, such as "12345", is rejected.
        if (CommonUtil.isNumeric(username)) {
            accountInput.requestFocus();
            CommonUtil.showShortToastById(this, R.string.kk_user_register_account_all_number);
            return;
        }

        // The password is used as typed, without trimming or lowercasing.
        String password = passwordInput.getText().toString();
        if (password == null || password.length() < 6) {
            passwordInput.requestFocus();
            CommonUtil.showShortToast(this, getString(R.string.pwd_length_tip, 6));
            return;
        }

        if (password.length() > 16) {
            passwordInput.requestFocus();
            CommonUtil.showShortToast(this, getString(R.string.pwd_length_tip_max, 16));
            return;
        }

        if (!CommonUtil.checkPassword(password, this)) {
            return;
        }

        // A network type of 0 is treated as having no connection.
        if (CommonUtil.getNetworkType(this) == 0) {
            CommonUtil.showShortToastById(this, R.string.kk_error_no_network);
            return;
        }

        // The loading dialog stays up until onMsg receives the register reply and calls
        // dismissLoading.
        loadingDialog = CommonUtil.showProgressDialog(this, null, getString(R.string.registering), false, false);
        ServerTask task = HttpManager.getInstance().buildAddFriendRequest(username, password, roomId);

        // A null task queues nothing.
        if (task != null)
            registerTask.addRequest(task);
    }


    /**
     * Clearing the field after dismiss makes later calls do nothing; an exception from dismiss is
     * printed and ignored.
     */
    private void dismissLoading() {
        try {
            if (null != loadingDialog) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        com.galmeto.kkcommon.util.DebugLog.info(TAG, "resultCode=" + requestCode);
        // Only request code 256 with RESULT_OK closes this screen; every other result goes to the
        // base class.
        if (requestCode == 256 && resultCode == Activity.RESULT_OK) {
            CommonUtil.hideKeyboard(this, accountInput);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike the title bar back button, this closes the screen without setting justLoggedIn.
        finish();
    }

    @SuppressLint("InflateParams")
    @Override
    public void onMsg(AppMessage msg) {
        DebugLog.info(TAG, "onMsg->type=" + msg.getMessageType() + ",rc=" + msg.getRc());
        // Only message type 10001002 is handled, and every other type is ignored. An rc of 0 means
        // success.
        switch (msg.getMessageType()) {
            case 10001002:
                dismissLoading();
                long rc = msg.getRc();
                if (rc == 0) {
                    AppSettings.getInstance().resetClientIdIfChanged();
                    com.galmeto.kkcommon.util.DebugLog.verbose(TAG, "register success");
                    // On success, hParam carries the user name, lParamStr the token, and lParam
                    // the value later passed as "canInvite".
                    String userName = msg.getHParam();
                    String userToken = msg.getLParamStr();
                    int grantToAll = msg.getLParam();
                    AppSettings.getInstance().setUserName(userName);
                    AppSettings.getInstance().setLoginType(-2);

                    // The same encoded value built from the name and token is stored in
                    // AppSettings and in LoginDatabase.
                    String encodeuToken = CommonUtil.encodeCredentials(userName, userToken);
                    AppSettings.getInstance().setToken(encodeuToken);

                    accountStore.saveLoginAsync(userName, encodeuToken, -2, 2);
                    CommonUtil.hideKeyboard(getApplicationContext(), accountInput);

                    Intent intent = new Intent(UserRegister.this, RegisterSuccess.class);
                    String callbackClass = getIntent().getStringExtra("backClass");
                    // roomId is forwarded only when a "backClass" extra is present.
                    if (callbackClass != null) {
                        intent.putExtra("backClass", callbackClass);
                        intent.putExtra("roomId", roomId);
                    }
                    if (msg.getData() != null) {
                        // The room list is copied before the message's own list is cleared, so the
                        // intent keeps the entries.
                        ArrayList list = new ArrayList((ArrayList) msg.getData());
                        DebugLog.info(TAG, "roomList->" + list.size());
                        intent.putExtra("rooms", list);
                        ((ArrayList) msg.getData()).clear();
                    }
                    intent.putExtra("canInvite", grantToAll);
                    startActivity(intent);
                    finish();
                    CommonUtil.showShortToastById(this, R.string.kk_register_success);
                } else {
                    com.galmeto.kkcommon.util.DebugLog.error(TAG, "register failed->" + rc);
                    // An rc of 1020001 shows the not-allowed-character message; any other non-zero
                    // rc shows the text from ErrorMessages.
                    if (rc == 1020001)
                        CommonUtil.showShortToastById(this, R.string.kk_username_contains_not_allow_character);
                    else
                        CommonUtil.showShortToast(this, ErrorMessages.getErrorMessage(rc));
                }
                break;
        }
    }
}

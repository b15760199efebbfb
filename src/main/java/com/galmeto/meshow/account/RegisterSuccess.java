/*
 * Lets a newly registered user confirm a nickname and gender before entering the app. onCreate
 * registers the page with MessageCenter, reads the phone number from the intent, fills the form
 * from AppSettings and stores the registration password if the intent carries a token. The title
 * back button, the complete button and the back key each run checkNickName and then
 * submitUserInfo. That either sends a profile update and waits for its reply in onMsg, or finishes
 * at once through completeRegister. Closing dispatches one TaskManager event in completeRegister
 * and another in the overridden finish.
 */
package com.galmeto.meshow.account;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.main.Loading;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

import sensitive.word.filter.SensitiveWordFilter;

public class RegisterSuccess extends BaseActivity implements MessageCenter.MessageListener {
    private static final String TAG = RegisterSuccess.class.getSimpleName();
    /**
     * Compared with the trimmed length, so "  ab  " counts as 2 and is too short.
     */
    private static final int MIN_NICKNAME_COUNT = 3;

    private String listenerKey;
    private ProgressDialog loadingDialog;
    private ArrayList<RoomNode> pendingItems;
    /**
     * Compared with the edited text in submitUserInfo to decide whether to send an update, and in
     * checkNickName to let an unchanged name skip the digit rule.
     */
    private String currentNickName;//初始昵称
    private TextView userIdText;
    private ImageView manChoiceView, womanChoiceView;
    private EditText userNameEdit;
    private int gender;//0-female 1-man
    private Pattern sensitivePattern;
    private CustomProgressDialog waitDialog;
    private Button mLogin;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.getInstance().setEnterFlag(true);

        setContentView(R.layout.kk_user_register_success);
        // The key is needed to unregister in onDestroy; registering here, before any request, lets
        // onMsg receive the reply to the profile update.
        listenerKey = MessageCenter.getInstance().registerListener(this);

        Intent intent = getIntent();
        // Must be read before saveRegisterPassword, which pairs it with the decoded password.
        phoneNumber = intent.getStringExtra("phoneNum");

        initViews();
        saveRegisterPassword();

    }

    private void initViews() {
        ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.register_success_title);
        ((ImageView) findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               // The title back button submits like the complete button instead of discarding the
               // form.
               if(checkNickName()){
                   submitUserInfo();
               }
            }
        });

        mLogin = (Button) findViewById(R.id.login);
        userIdText = (TextView) findViewById(R.id.user_id);
        manChoiceView = (ImageView) findViewById(R.id.man_choice);
        womanChoiceView = (ImageView) findViewById(R.id.woman_choice);
        userNameEdit = (EditText) findViewById(R.id.username_edit);

        initSensitivePattern();
        currentNickName = AppSettings.getInstance().getNickName();
        if (TextUtils.isEmpty(currentNickName)) {
            // With no stored nickname the button stays disabled until the watcher sees enough
            // characters.
            mLogin.setEnabled(false);
        } else {
            userNameEdit.setText(currentNickName);
            mLogin.setEnabled(true);
            userNameEdit.setSelection(userNameEdit.getText().length());
            findViewById(R.id.username_clear).setVisibility(View.VISIBLE);
        }

        manChoiceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectMan();
            }
        });

        womanChoiceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectWoman();
            }
        });

        userNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear icon and disables the button; otherwise the icon
                // shows and the button is enabled only for a trimmed length of at least
                // MIN_NICKNAME_COUNT, e.g. "a b" (3) enables it but " ab " (2) does not.
                if (userNameEdit.getText().length() == 0) {
                    findViewById(R.id.username_clear).setVisibility(View.GONE);
                    mLogin.setEnabled(false);
                } else if (userNameEdit.getText().toString().trim().length() >= MIN_NICKNAME_COUNT) {
                    findViewById(R.id.username_clear).setVisibility(View.VISIBLE);
                    mLogin.setEnabled(true);
                } else {
                    findViewById(R.id.username_clear).setVisibility(View.VISIBLE);
                    mLogin.setEnabled(false);
                }

            }
        });

        // Concatenating with an empty string turns the numeric id into text for display.
        userIdText.setText(AppSettings.getInstance().getUserId() + "");
        gender = AppSettings.getInstance().getGender();
        // Any stored value other than 0 selects man, so gender is 0 or 1 from here on.
        if (gender == 0) {
            selectWoman();
        } else
            selectMan();
    }

    // Builds a regex matching any reserved word that must not appear in a nickname
    private void initSensitivePattern() {
        // Builds "(k1|k2|...|kn)": each key is appended with a trailing bar and the last bar
        // becomes the closing parenthesis. Keys go in unescaped and the pattern is case-sensitive,
        // so case variants are listed as separate keys.
        StringBuilder sbRegex = new StringBuilder();
        sbRegex.append("(");
        String[] strKeys = "KK\u5531\u54cd,\u5b98\u65b9,\u8fd0\u8425,\u4ee3\u7406,\u5ba2\u670d,\u7c73\u79c0,\u5c0f\u7c73,\u5de1\u7ba1,\u7ba1\u7406,kktv,kktv1,kktv2,kktv3,kktv4,kktv5,kktv6,kktv7,kktv8,kktv9,kk\u5531\u54cd"
                .split(",");
        for (String s : strKeys) {
            sbRegex.append(s + "|");
        }
        // Relies on at least one key having been appended; with none, the opening parenthesis
        // itself would be replaced.
        sbRegex.replace(sbRegex.length() - 1, sbRegex.length(), ")");
        sensitivePattern = Pattern.compile(sbRegex.toString());

    }


    /**
     * Takes a View so it can serve as a layout click handler; clearing the text fires the watcher,
     * which hides the clear icon and disables the button.
     */
    public void clearNameEdit(View v) {
        userNameEdit.setText("");
    }


    /**
     * Layout click handler for the complete button; nothing is sent unless the nickname passes
     * checkNickName.
     */
    public void onCompleteClick(View v) {
        if(checkNickName()){
            submitUserInfo();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void submitUserInfo() {
        // Sends a server update only when the nickname is empty or changed, or the gender is 0 or
        // differs from the stored one. Otherwise registration completes at once.
        if (TextUtils.isEmpty(currentNickName)
            || !currentNickName.equals(userNameEdit.getText().toString())
            || gender == 0
            || gender != AppSettings.getInstance().getGender()) {
            // Modal wait dialog that stays up until onMsg gets the update reply and calls
            // dismissWaitDialog.
            waitDialog = CommonUtil.showAlertDialog(RegisterSuccess.this, null,
                    getString(R.string.kk_quick_register_update_userinfo), false,
                    false);
            // The reply comes back asynchronously as message 10001008 in onMsg, which decides
            // whether the page closes.
            HttpManager.getInstance().requestLoginSession("", gender, userNameEdit.getText().toString());
        } else {
            completeRegister();
        }
    }

    /**
     * Dispatches event -65495 and then closes, and closing through finish dispatches -65440, so a
     * completed registration sends both, in that order.
     */
    private void completeRegister() {
        TaskManager.getInstance().dispatchEvent(new BaseRequest() {
            @Override
            public int getId() {
                return -65495;
            }
        });
        closePage();
    }

    /**
     * Only logs when the intent has no token. Otherwise the token is decoded to JSON, its password
     * is combined with the phone number, and the result is stored in AppSettings and,
     * asynchronously, in LoginDatabase. Any exception during decoding or storing is caught and
     * logged, so the page still opens.
     */
    private void saveRegisterPassword() {
        String udpd = getIntent().getStringExtra("RegisterSuccess.udpd");
        if(TextUtils.isEmpty(udpd)){
            DebugLog.error(TAG, "not phoneregister or other register");
        }else {
            try {
                JSONObject jResp = CommonUtil.decodeLoginToken(udpd);
                // A null result or one without a "password" key is only logged.
                if(jResp != null && jResp.has("password")) {
                    String password = jResp.getString("password");
                    String savePassword = CommonUtil.encodeCredentials(phoneNumber, password);
                    AppSettings.getInstance().setSavedPassword(savePassword);
                    //缓存密码和手机号到本地数据库
                    LoginDatabase.getInstance(getApplicationContext()).saveLoginAsync(phoneNumber, savePassword, -4, 2);
                } else {
                    DebugLog.error(TAG, "server error:quick register has no phoneNumber1");
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, "server error:quick register has no phoneNumber2");
            }

        }
    }

    private void closePage() {
        // Only a page launched with the login-from extra set to Loading's simple name opens
        // MainActivity on its "live" fragment; from anywhere else it just finishes back to the
        // previous screen.
        if (TextUtils.equals(getIntent().getStringExtra(UserLogin.loginFromKey), Loading.class.getSimpleName())) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("Fragment", "live");
            startActivity(intent);
        }
        finish();
    }


    @Override
    public void onBackPressed() {
        // Back never leaves the page with an invalid name: a failed check shows a toast and the
        // page stays.
        if(checkNickName()){
            submitUserInfo();
        }
    }

    @Override
    public void finish() {
        // Every finish, including the one in closePage, dispatches event -65440 before the
        // activity closes.
        TaskManager.getInstance().dispatchEvent(new BaseRequest() {
            @Override
            public int getId() {
                return -65440;

            }
        });

        DebugLog.info("xlg", "finish");
        super.finish();
    }

    /**
     * Checks in order: empty text, trimmed length below MIN_NICKNAME_COUNT, reserved or dictionary
     * words, then the digit rule; the first failure focuses the field and shows its toast, and
     * true is returned only when all pass. The untrimmed text is used for the word checks and the
     * equality test.
     */
    private boolean checkNickName() {
        boolean result = false;
        String name = userNameEdit.getText().toString();

        if (TextUtils.isEmpty(name)) {
            userNameEdit.requestFocus();
            CommonUtil.showShortToastById(this, R.string.kk_name_cant_null);
        } else if (name.trim().length() < MIN_NICKNAME_COUNT) {
            userNameEdit.requestFocus();
            CommonUtil.showShortToast(this, getString(R.string.kk_nick_name_length_min_tip,String.valueOf(MIN_NICKNAME_COUNT)));
        } else {
            // The dictionary is loaded from assets on first use; if opening it throws, the error
            // is printed and filtering still proceeds.
            if (!SensitiveWordFilter.isLoaded()) {
                try {
                    SensitiveWordFilter.load(getAssets().open("kktv/words.dict"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String filterName = SensitiveWordFilter.filter(name, '*')
                    .getSensitiveWords();
            // Rejected if the reserved-word pattern occurs anywhere in the name, or if the filter
            // finds any dictionary word.
            if (sensitivePattern.matcher(name).find() || (filterName != null && filterName.length() > 0)) {
                userNameEdit.requestFocus();
                CommonUtil.showShortToast(this, getString(R.string.kk_user_register_account_has_sensitive_sre));
            } else if (name.equals(currentNickName) || !CommonUtil.hasMoreThanSixDigits(name)) {
                result = true;
            } else {
                userNameEdit.requestFocus();
                CommonUtil.showShortToast(this,
                        getString(R.string.kk_name_series_number));

            }

        }
        return result;
    }

    /**
     * The gender chosen here is what submitUserInfo sends; selectMan mirrors this with 1.
     */
    protected void selectWoman() {
        womanChoiceView.setImageResource(R.drawable.kk_select_sex_woman_pressed);
        manChoiceView.setImageResource(R.drawable.kk_select_sex_man_normal);
        gender = 0;
    }

    protected void selectMan() {
        manChoiceView.setImageResource(R.drawable.kk_select_sex_man_pressed);
        womanChoiceView.setImageResource(R.drawable.kk_select_sex_woman_normal);
        gender = 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops onMsg from being called on a destroyed page.
        MessageCenter.getInstance().unregisterListener(listenerKey);
        listenerKey = null;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        if (pendingItems != null) {
            pendingItems.clear();
        }
        pendingItems = null;
        currentNickName = null;
        userIdText = null;
        manChoiceView = null;
        womanChoiceView = null;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onMsg(AppMessage msg) {
        DebugLog.info(TAG, "onMsg->" + msg.getMessageType());

        switch (msg.getMessageType()) {
            case 202:
                break;

            case 10001008: // 修改个人数据
                dismissWaitDialog();
                // On rc 0 the nickname is saved and registration completes; rc 30001047 also
                // completes but shows its error message; any other code shows the message and
                // keeps the page open so the user can retry.
                if (msg.getRc() == 0) {
                    // The main screen's me tab, made after this page, reads the stored nickname.
                    AppSettings.getInstance().setNickName(userNameEdit.getText().toString());
                    completeRegister();
                } else {
                    if (msg.getRc() == 30001047) {
                        completeRegister();
                        CommonUtil.showShortToast(this, ErrorMessages.getErrorMessage(msg.getRc()));
                    } else {
                        CommonUtil.showShortToast(this, ErrorMessages.getErrorMessage(msg.getRc()));
                    }
                }
                break;

            default:
                break;
        }
    }



    // 关闭请稍等提示
    private void dismissWaitDialog() {
        // Nulling the field makes a second call do nothing; exceptions from dismiss are printed so
        // onMsg carries on.
        try {
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Collects a real name and an ID number, enables the submit button only when both pass the checks
 * in refreshSubmitState, then sends a ZmCertRequest and continues verification either in the
 * Alipay app or through ZmAuthManager. onCreate resolves applyType from the intent, bindViews
 * looks up the views and the manager, and initListeners wires the input filtering, the focus
 * handling and the submit flow, so the two must run in that order. Each RegexLengthWatcher strips
 * characters, trims to a length limit and re-evaluates the button after every edit. A successful
 * request stores the biz number, the ID number, a zero cert state and applyType in CommonSettings
 * before handing off.
 */
package com.galmeto.meshow.zmcert;

import com.galmeto.meshow.room.util.RoomCommonUtils;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zmauth.ZmAuthListener;
import com.zmauth.ZmAuthManager;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DeviceUtils;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.push.apply.PreApplyLiveActivity;
import com.galmeto.meshow.zmcert.result.ZmCertResult;
import com.galmeto.meshow.zmcert.request.ZmCertRequest;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 包名         ： com.galmeto.meshow.zmcert
 * @类描述		：个人认证申请
 */
public class ApplyPersonalActivity extends BaseActivity
{
    /**
     * Wrapper layouts: initListeners takes the inner EditTexts from them, while refreshSubmitState
     * and one focus listener read text through the layouts themselves.
     */
    private EditInputLayout nameLayout;
    private EditInputLayout numberLayout;
    private EditText nameEdit;
    private EditText numberEdit;
    private CheckBox agreeCheckBox;
    private TextView agreeTextView;
    private Button submitButton;
    private LinearLayout rootLayout;
    private CustomProgressDialog loadingDialog;

    private SpannableString agreeText;
    private ZmAuthManager zmManager;
    /**
     * Chosen on each submit click from whether Alipay is installed, and read again in the result
     * callback to pick the hand-off path.
     */
    private int authMode;
    private int applyType; // 0.用于主播认证，2.用于找回密码
    /**
     * Sent with the request; for a visitor outside password recovery neither branch of the submit
     * handler assigns it, so it keeps its previous value, 0 at first.
     */
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_apply_personal);
        // A missing "Type" extra yields -1, a mode that shows neither the agreement row nor the
        // reset tip.
        applyType = getIntent().getIntExtra("Type", -1);
        // A string extra under PreApplyLiveActivity.TAG whose value equals that tag forces anchor
        // certification (0), whatever "Type" said.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(PreApplyLiveActivity.TAG))
                && getIntent().getStringExtra(PreApplyLiveActivity.TAG).equals(PreApplyLiveActivity.TAG)){
            applyType = 0;
        }
        // Views must be bound first, because initListeners dereferences the layouts, the checkbox
        // and the text view.
        bindViews();
        initListeners();
    }

    private void initListeners() {
        // The agreement checkbox row is made visible only for anchor certification;
        // refreshSubmitState requires the box to be checked only in that mode.
        if(applyType == 0){
            findViewById(R.id.kk_apply_personal_agree_layout).setVisibility(View.VISIBLE);
        }
        if(applyType == 2){
            ((TextView)findViewById(R.id.kk_apply_personal_title_tip_tv)).setText(getString(R.string.kk_find_pwd_reset_apply_tip));
        }

        // The name field gets the common input filter and a 16-character cap with no character
        // filtering, since the regex is null.
        nameEdit = nameLayout.getEditext();
        nameEdit.setTextSize(16);
        CommonUtil.applyInputFilter(nameEdit);
        nameLayout.setHint(getString(R.string.kk_apply_personal_name_hint));
        nameEdit.addTextChangedListener(new RegexLengthWatcher(nameEdit, null, 16));
        numberEdit = numberLayout.getEditext();
        numberEdit.setTextSize(16);
        numberLayout.setHint(getString(R.string.kk_apply_personal_num_hint));
        // Any character other than a digit, x or X is removed and the length is capped at 18;
        // typing "11a" leaves "11".
        numberEdit.addTextChangedListener(new RegexLengthWatcher(numberEdit, "[^0-9xX]", 18));

        // Built once: tapping its span opens the service agreement screen, and drawing drops the
        // underline and uses the style colour. onDestroy releases it.
        if (agreeText == null) {
            agreeText = new SpannableString(getString(R.string.kk_apply_personal_agree));
            agreeText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openServiceAgreement(R.string.main_apply_live_agreewithfamily_use, R.string.actor_service_agreement);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.kk_style_color));
                }
            }, 7, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(agreeText != null){
            // LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
            // highlight hides the pressed background.
            agreeTextView.setMovementMethod(LinkMovementMethod.getInstance());
            agreeTextView.setHighlightColor(getResources().getColor(R.color.transparent));
            agreeTextView.setText(agreeText);
        }


        // Touching the background hides the keyboard for both fields and pulls focus onto the
        // root, so the focus listeners below hide the bars; returning false lets the touch carry
        // on.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtil.hideSoftInput(ApplyPersonalActivity.this, nameEdit);
                CommonUtil.hideSoftInput(ApplyPersonalActivity.this, numberEdit);
                rootLayout.setFocusable(true);
                rootLayout.setFocusableInTouchMode(true);
                rootLayout.requestFocus();
                return false;
            }
        });
        nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setCursorVisible(true);
            }
        });
        numberEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberEdit.setCursorVisible(true);
            }
        });
        // The bar is shown only when the field gains focus while holding text, and hidden on any
        // loss of focus.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    nameLayout.hideBar();
                } else if (!TextUtils.isEmpty(nameEdit.getText().toString()) && hasFocus) {
                    nameLayout.showBar();
                }
            }
        });
        numberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    numberLayout.hideBar();
                } else if (!TextUtils.isEmpty(numberLayout.getText().toString()) && hasFocus) {
                    numberLayout.showBar();
                }
            }
        });
        // This second watcher refreshes only for non-empty text; clearing the field is still
        // covered, because RegexLengthWatcher refreshes after every edit.
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    refreshSubmitState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshSubmitState();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that CommonUtil.checkClickable rejects return before any dialog is shown or
                // request is sent.
                if (!CommonUtil.checkClickable()) {
                    return;
                }
                showLoading(getString(R.string.kk_loading));
                // 1: 支付宝客户端认证，2: 网页认证
                if (CommonUtil.isAlipayInstalled(ApplyPersonalActivity.this)) {
                    authMode = 1;
                } else {
                    authMode = 2;
                }
                // Password recovery takes the user id from the intent, 0 if it is absent, and
                // stores it as the cert user id; otherwise a logged-in user's own id is used.
                if(applyType == 2){
                    userId = getIntent().getLongExtra("userId", 0L);
                    CommonSettings.getInstance().setCertUserId(userId);
                }else if (!CommonSettings.getInstance().isVisitor()) {
                    userId = CommonSettings.getInstance().getUserId();
                }
                // The loading dialog is hidden on every result, but storage and hand-off happen
                // only on success; the stored ID number is read from the field when the callback
                // runs, not taken from the request.
                TaskRegistry.getInstance().submit(new ZmCertRequest(ApplyPersonalActivity.this, new ResultCallback<ZmCertResult>() {
                    @Override
                    public void onResult(ZmCertResult result) throws Exception {
                        hideLoading();
                        if (result.isSuccess()) {
                            CommonSettings.getInstance().setZmBizNo(result.bizNo);
                            CommonSettings.getInstance().setCertNo(numberEdit.getText().toString());
                            CommonSettings.getInstance().setZmCertState(0);
                            CommonSettings.getInstance().setCertType(applyType);
                            // Case 1 leaves for Alipay and finishes this screen; case 2 starts the
                            // verification through ZmAuthManager and stays until its listener
                            // fires.
                            switch (authMode) {
                                case 1:
                                    openAlipayAuth(result);
                                    break;
                                case 2:
                                    showAuthResult(result);
                                    break;
                            }
                            StatRemark.record(ApplyPersonalActivity.this, "620", "62001");
                        }
                    }
                }, authMode, nameEdit.getText().toString(), numberEdit.getText().toString(), applyType, userId));
            }
        });
    }

    /**
     * Opens the URL-encoded verifyUrl, passed as a query parameter of the Alipay scheme, through
     * ACTION_VIEW and then finishes; a null result does nothing.
     */
    private void openAlipayAuth(ZmCertResult zmCertResult) {
        if (zmCertResult != null) {
            Intent alipayIntent = new Intent(Intent.ACTION_VIEW);
            alipayIntent.setData(Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(zmCertResult.verifyUrl)));
            startActivity(alipayIntent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the button whenever the screen returns, for example from the agreement screen.
        refreshSubmitState();
    }

    /**
     * Starts verification with the biz number and merchant id, then registers a listener that
     * unregisters itself on its first result. Cancel shows a toast and keeps this screen; pass or
     * fail opens ZMCertStateActivity with the state, the error code on failure, this class's
     * simple name as "from" and Type 1, then finishes.
     */
    private void showAuthResult(ZmCertResult zmCertResult) {
        if (zmCertResult != null) {
            zmManager.startVerify(this, zmCertResult.bizNo, zmCertResult.merchantId, null);
            zmManager.setListener(new ZmAuthListener() {
                @Override
                public void onResult(boolean isCancel, boolean isPassed, int errCode) {
                    zmManager.setListener((ZmAuthListener) null);
                    if (isCancel) {
                        CommonUtil.showToast((Context) ApplyPersonalActivity.this, getString(R.string.kk_zm_state_cancel));
                    } else {
                        Intent gotoCertState = new Intent(ApplyPersonalActivity.this, ZMCertStateActivity.class);
                        if (isPassed) {
                            gotoCertState.putExtra("state", "isPassed");
                        } else {
                            gotoCertState.putExtra("state", "unPassed");
                            gotoCertState.putExtra("errorCode", errCode);
                        }
                        gotoCertState.putExtra("from", ApplyPersonalActivity.class.getSimpleName());
                        gotoCertState.putExtra("Type",1);
                        startActivity(gotoCertState);
                        finish();

                    }
                }
            });
        }
    }

    /**
     * Also caches the ZmAuthManager instance that showAuthResult uses and onDestroy releases.
     */
    private void bindViews() {
        title(getString(R.string.kk_apply_persoanl_title));
        findViewById(R.id.title_bar).setBackgroundColor(getResources().getColor(R.color.kk_ffffff));
        nameLayout = (EditInputLayout) findViewById(R.id.kk_apply_personal_name_edit);
        numberLayout = (EditInputLayout) findViewById(R.id.kk_apply_personal_num_edit);
        agreeCheckBox = (CheckBox) findViewById(R.id.kk_apply_personal_checkbox);
        agreeTextView = (TextView) findViewById(R.id.kk_apply_personal_agree_tv);
        submitButton = (Button) findViewById(R.id.kk_apply_personal_btn);
        rootLayout = (LinearLayout) findViewById(R.id.kk_apply_personal_rootview);
        zmManager = ZmAuthManager.getInstance();
    }

    /**
     * The number check passes lengths 15 and 18 and any length above 18, so 14, 16 or 17
     * characters disable the button. The watcher trims input to 18, which leaves 15 and 18 as the
     * usual passing lengths.
     */
    private void refreshSubmitState() {
        String name = nameLayout.getText().toString();
        String num = numberLayout.getText().toString();
        boolean active = true;
        if (TextUtils.isEmpty(name)) {
            active = false;
        }
        // 证件号只接受15位或18位
        if (TextUtils.isEmpty(num) || num.length() < 15 || num.length() == 16 || num.length() == 17) {
            active = false;
        }
        // A null checkbox does not block submission; only an unchecked one does, in anchor certification mode.
        if (applyType == 0 && agreeCheckBox != null && !agreeCheckBox.isChecked()) {
            active = false;
        }
        if (active) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Resolves the agreement screen by class name through reflection and passes the title and body
     * resource ids; if the class is absent, the trace is printed and nothing opens.
     */
    private void openServiceAgreement(int resTitleId, int resId) {
        try {
            Class clz = Class.forName("com.galmeto.meshow.account.ServiceAgreementActivity");
            Intent intent = new Intent(this, clz);
            intent.putExtra("resTitleId", resTitleId);
            intent.putExtra("resId", resId);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is created only on the first call, so msg takes effect only then; later calls
     * reuse the first message.
     */
    public void showLoading(String msg) {
        createLoadingDialog(msg);
        if (null != loadingDialog && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void createLoadingDialog(String msg) {
        if (null == loadingDialog) {
            loadingDialog = new CustomProgressDialog(this);
            loadingDialog.setMessage(msg);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Unregisters the auth listener so that a late verification result does not reach this
     * finished activity, and drops the manager and span text references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (zmManager != null) {
            zmManager.setListener((ZmAuthListener) null);
            zmManager = null;
        }
        if (agreeText != null) {
            agreeText.removeSpan(null);
            agreeText = null;
        }

        DeviceUtils.clearTextLineCache();
    }
    /**
     * Removes characters that match the regex, keeps the cursor at the end, deletes text beyond
     * maxChars and then re-evaluates the submit button.
     */
    class RegexLengthWatcher implements TextWatcher{

        private Pattern pattern;
        private int     maxLength = 0;
        private EditText editText;
        private int        inputLength   = 0;

        /**
         * 构造函数
         * @param editText 输入框
         * @param regex 过滤正则表达式
         * @param maxChars 输入最大字符数
         */
        public RegexLengthWatcher(EditText editText, String regex, int maxChars){
            // A null or empty regex leaves pattern null, so applyRegex returns the input
            // unchanged.
            if(!TextUtils.isEmpty(regex)) {
                pattern = Pattern.compile(regex);
            }
            maxLength = maxChars;
            this.editText = editText;
        }

        public String applyRegex(String input){
            if(pattern != null){
                Matcher matcher = pattern.matcher(input);
                return matcher.replaceAll("");
            }
            return input;
        }
        int selectionEnd = 0;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /* 过滤不符合正则的字符，并把光标移到末尾 */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // When editText is set, this is replaced by the field's length after filtering; before
            // + count survives only when editText is null.
            inputLength = before + count;
            if(editText!=null) {
                String input = editText.getText().toString();
                String regexed = applyRegex(input);
                if (!input.equals(regexed)) {
                    // setText runs this watcher again, and on that pass the text already matches
                    // its filtered form, so the nesting stops after one level.
                    editText.setText(regexed);
                }
                // The cursor always goes to the end, even when nothing was filtered, so edits in
                // the middle of the text lose their cursor position.
                editText.setSelection(editText.length());
                inputLength = editText.length();
            }
        }

        /* 超出maxLength时删除多余的字符 */
        public void afterTextChanged(Editable s) {
            // Deletes from maxLength up to the cursor, which onTextChanged placed at the end;
            // pasting 4 characters into a full 16-character name gives 20 and deletes indices 16
            // to 19. The delete runs the watcher again, and on that pass the length is within the
            // limit.
            if(maxLength>0 && inputLength > maxLength) {
                selectionEnd = editText.getSelectionEnd();
                s.delete(maxLength,selectionEnd);
            }
            // Runs after every edit, including deleting back to empty.
            refreshSubmitState();
        }
    }
    @Override
    public void onBackPressed() {
        // During password recovery, back asks for confirmation: quitting sets RESULT_OK and
        // finishes, cancelling only dismisses the dialog.
        if(!isFinishing() && applyType == 2){
            RoomCommonUtils.showConfirmDialog(ApplyPersonalActivity.this, null, getString(R.string.kk_find_pwd_back_tip), getString(R.string.kk_quit),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    },getString(R.string.kk_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false);
            return;
        }
        super.onBackPressed();
    }
}

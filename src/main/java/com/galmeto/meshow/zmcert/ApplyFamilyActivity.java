/*
 * Collects an applicant's name, ID-card number and family ID, confirms the family against the
 * server, and then starts identity verification either through the Alipay app or through the
 * ZmAuthManager SDK. onCreate must run initViews before initListeners, because the listeners use
 * the views and the main-thread handler that initViews sets up. Typing a family ID posts a delayed
 * search that fills a popup list; picking an entry or leaving the field sets familyId and
 * familyName. updateSubmitState reads those fields together with the name, number and checkbox to
 * enable the submit button. Submitting sends the certification request; its bizNo result routes to
 * Alipay or the SDK, and the outcome arrives in openCertState.
 */
package com.galmeto.meshow.zmcert;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zmauth.ZmAuthListener;
import com.zmauth.ZmAuthManager;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DeviceUtils;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.push.apply.FamilyApplyAdapter;
import com.galmeto.meshow.push.apply.request.FamilyApplyRequest;
import com.galmeto.meshow.push.apply.response.FamilyListResponse;
import com.galmeto.meshow.zmcert.request.ZmCertRequest;
import com.galmeto.meshow.zmcert.result.ZmCertResult;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 入驻家族信息填写
 */
public class ApplyFamilyActivity extends BaseActivity implements ZmAuthListener{
    private LinearLayout rootView;//底层布局
    private Button submitButton;//提交按钮
    private EditText familyIdEdit;
    private EditText nameEdit;
    private EditText numEdit;
    private EditInputLayout idLayout;
    private EditInputLayout nameLayout;
    private EditInputLayout numLayout;
    private TextView agreeTextView;
    /**
     * Set only after the server confirms an ID or the user picks a list entry; an empty value
     * keeps the submit button disabled.
     */
    private String familyName;
    private CheckBox agreeCheckBox;

    /**
     * Replaced each time a search runs; dismissFamilyPopup clears it only when it is showing.
     */
    private PopupWindow popupWindow;
    private ListView listView;
    private FamilyApplyAdapter familyAdapter;
    private SpannableString agreeSpan;//用户服务协议
    /**
     * Zero means no confirmed family; updateSubmitState requires it to be non-zero, and it is sent
     * with every family and certification request.
     */
    private int familyId;
    /**
     * Paging stays fixed at page 1 with 10 items for every family lookup.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private Handler handler;
    /**
     * Holds the most recently posted search so the next keystroke can cancel it before posting a
     * new one.
     */
    public Runnable searchRunnable;//用于搜索的runnable
    private CustomProgressDialog loadingDialog;
    private ZmAuthManager certHelper;
    /**
     * 1 routes the successful result to the Alipay URL and 2 routes it to the SDK; it is chosen at
     * submit time and read again inside the callback.
     */
    private int certType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_apply_family);

        initViews();
        initListeners();
        updateSubmitState();
    }

    /**
     * Enables submit only when the name is non-empty, the ID number has a valid length, the
     * checkbox is ticked, and a family has been confirmed.
     */
    private void updateSubmitState(){
        boolean nameEmpty = TextUtils.isEmpty(nameLayout.getText().toString());//姓名是否为空
        String numString = numLayout.getText().toString();
        boolean numValid = !TextUtils.isEmpty(numString);//身份证不为空
        if(numValid){
            //校验身份证号码
            if(numString.length() < 15){
                numValid = false;
            }

            if(numString.length() == 16 || numString.length() == 17){
                numValid = false;
            }
        }
        // A missing checkbox counts as agreed.
        boolean agreeChecked = agreeCheckBox != null ? agreeCheckBox.isChecked(): true;
        boolean familyIdValid = !TextUtils.isEmpty(familyName) && familyId != 0;

        //遍历所有条件
        boolean allowSubmit = true;
        if(nameEmpty == true || numValid == false || agreeChecked == false || familyIdValid == false){
            allowSubmit = false;
        }

        if(allowSubmit){
            submitButton.setEnabled(true);
        }else{
            submitButton.setEnabled(false);
        }
    }

    /**
     * 初始化点击事件
     */
    private void initListeners() {
        // agreeCheckBox and submitButton are not part of this check and are used further down.
        if(numLayout == null || nameLayout == null || rootView == null || agreeTextView == null || idLayout == null){
            return ;
        }
        //姓名
        nameLayout.setHint(getString(R.string.kk_apply_personal_name_hint));
        nameEdit = nameLayout.getEditext();
        nameEdit.setTextSize(16);
        CommonUtil.filterSpecialChars(nameEdit);
        // A null pattern means no characters are removed; only the 16-character cap applies.
        nameEdit.addTextChangedListener(new PatternTextWatcher(nameEdit, null, 16));

        //身份证号码
        numEdit = numLayout.getEditext();
        numEdit.setTextSize(16);
        numLayout.setHint(getString(R.string.kk_apply_personal_num_hint));

        //家族ID
        familyIdEdit = idLayout.getEditext();
        idLayout.setHint(getString(R.string.main_apply_live_input_familyid));
        familyIdEdit.setTextSize(16);
        familyIdEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Strips every character except digits and x/X, then caps the result at 18; for example,
        // typing "1101-0119" leaves "11010119".
        numEdit.addTextChangedListener(new PatternTextWatcher(numEdit, "[^0-9xX]", 18));
        //隐藏输入法监听
        rootView.setOnTouchListener(new View.OnTouchListener() {
            // Hides the keyboard for all three fields and moves focus to the root, so each field's
            // focus-lost handling runs; this includes the family ID check. Returning false lets
            // the touch continue through normal dispatch.
            public boolean onTouch(View v, MotionEvent event) {
                //监听触点
                CommonUtil.hideKeyboard(ApplyFamilyActivity.this, nameEdit);
                CommonUtil.hideKeyboard(ApplyFamilyActivity.this, numEdit);
                CommonUtil.hideKeyboard(ApplyFamilyActivity.this, familyIdEdit);
                rootView.setFocusable(true);
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
                return false;
            }
        });

        //输入框点击
        nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //主播用户姓名
                nameEdit.setCursorVisible(true);
            }
        });

        numEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //主播用户身份
                numEdit.setCursorVisible(true);
            }
        });

        familyIdEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //家族ID
                familyIdEdit.setCursorVisible(true);
            }
        });

        //焦点发生变化
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows only while the field is focused and has text.
                if(!hasFocus){
                    nameLayout.hideClearIcon();
                }else if(!TextUtils.isEmpty(nameEdit.getText().toString()) && hasFocus){
                    nameLayout.showClearIcon();
                }
            }
        });

        numEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    numLayout.hideClearIcon();
                } else {
                    if(!TextUtils.isEmpty(numLayout.getText().toString()) && hasFocus){
                        numLayout.showClearIcon();
                    }
                }
            }
        });

        familyIdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    idLayout.hideClearIcon();
                }else {
                    if(!TextUtils.isEmpty(familyIdEdit.getText().toString()) && hasFocus){
                        idLayout.showClearIcon();
                    }
                }
            }
        });

        //初始化用户服务协议可点击字样
        if(agreeSpan == null) {
            // The span offsets are fixed character indexes into the resource text, so any change
            // to its wording has to keep them aligned. Characters 0–6 keep the default color, and
            // index 28 is colored but not clickable.
            agreeSpan = new SpannableString(getString(R.string.main_apply_live_agreewithfamily));
            agreeSpan.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openAgreement(R.string.main_apply_live_agreewithfamily_use, R.string.actor_service_agreement);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Clickable spans are underlined by default; this keeps the links plain
                    // colored text.
                    ds.setUnderlineText(false);
                }
            }, 7, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreeSpan.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openAgreement(R.string.main_apply_live_agreewithfamily_join, R.string.actor_to_family_threepart_service_agreement);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 15, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreeSpan.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openAgreement(R.string.main_apply_live_agreewithfamily_exclusive, R.string.actor_threepart_service_agreement);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 29, agreeSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            agreeSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kk_style_color)), 7, agreeSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(agreeSpan != null){
            // A transparent highlight hides the press flash, and LinkMovementMethod is required
            // for the ClickableSpans to receive taps.
            agreeTextView.setHighlightColor(getResources().getColor(R.color.transparent));
            agreeTextView.setText(agreeSpan);
            agreeTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        //ID输入监听
        familyIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //根据家族ID查询家族信息
                if(!TextUtils.isEmpty(s.toString()) && handler != null){
                    int length = s.toString().length();
                    try {
                        // Debounce: every keystroke cancels the pending search, so only the last
                        // value typed within 500 ms is searched. With four or more characters,
                        // "12345" typed quickly yields one search for 12345.
                        handler.removeCallbacks(searchRunnable);
                        if(length >= 4) {
                            // Text such as "1234(Name)" cannot be parsed, so no search is posted
                            // and the pending one has already been removed.
                            int searchId = Integer.valueOf(s.toString());
                            handler.postDelayed(createSearchRunnable(searchId), 500);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    updateSubmitState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shortening the text to four characters or fewer drops the confirmed family. A
                // rewritten "1234(Name)" is longer than that, so it keeps familyId.
                if(s.length() <= 4){
                    familyId = 0;
                }
                updateSubmitState();
            }
        });
        // Only the most recent focus listener stays attached, so this one governs the ID field.
        familyIdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String userIdStr = familyIdEdit.getText().toString();
                if(!TextUtils.isEmpty(userIdStr)) {
                    if (!hasFocus) {
                        //失去焦点隐藏popup
                        idLayout.hideClearIcon();
                        try {
                            // verifyFamilyId parses the field text before it sends anything, so a
                            // non-numeric value such as "1234(Name)" throws here and no request
                            // goes out.
                            verifyFamilyId(userIdStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else if(hasFocus && !TextUtils.isEmpty(userIdStr) && userIdStr.indexOf("(") != -1){
                        //有焦点去掉姓名
                        String newText = userIdStr.substring(0, userIdStr.indexOf('('));
                        familyIdEdit.setText(newText);
                    }else if(hasFocus && !TextUtils.isEmpty(userIdStr)){
                        idLayout.showClearIcon();
                    }
                }
            }
        });


        agreeCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSubmitState();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both requests below share one loading dialog; either a failed family lookup or
                // the certification callback can hide it.
                if(CommonUtil.allowClick()){
                    //提交
                    showLoading(getString(R.string.kk_loading));
                    loadFamilyList();

                    // Alipay verification is used when the app is installed; otherwise the SDK is
                    // used.
                    if(CommonUtil.isAlipayInstalled(ApplyFamilyActivity.this)){
                        certType = 1;
                    }else{
                        certType = 2;
                    }
                    TaskRegistry.getInstance().submit(new ZmCertRequest(ApplyFamilyActivity.this, new ResultCallback<ZmCertResult>() {
                        @Override
                        public void onResult(ZmCertResult result) throws Exception {
                            hideLoading();
                            // The bizNo, ID number, familyId and a verify type of 0 are stored
                            // only on success. A failed result just closes the dialog, and this
                            // code shows no message for it.
                            if(result.isSuccess()){
                                CommonSettings.getInstance().setBizNo(result.bizNo);
                                CommonSettings.getInstance().setCertNo(numEdit.getText().toString());//成功之后，才能保存
                                CommonSettings.getInstance().setFamilyId(familyId);
                                CommonSettings.getInstance().setUserVerifyType(0);
                                switch(certType){
                                    case 1:
                                        jumpToAlipay(result);
                                        break;
                                    case 2:
                                        startCertSdk(result);
                                        break;
                                    default:
                                        break;
                                }
                                StatRemark.insertPage(ApplyFamilyActivity.this,"621", "62101");
                            }
                        }
                    }, certType, nameEdit.getText().toString(), numEdit.getText().toString(), familyId, 0, AppSettings.getInstance().getBindingMarket()));
                }
            }
        });
    }

    /**
     * Sends a family lookup with the current familyId and acts only on failure, by hiding the
     * loading dialog and showing a toast; a successful response is ignored.
     */
    private void loadFamilyList(){
        TaskRegistry.getInstance().submit(new FamilyApplyRequest(this, new ResultCallback<FamilyListResponse>() {
            @Override
            public void onResult(FamilyListResponse result) throws Exception {
                if(!result.isSuccess()){
                    hideLoading();
                    CommonUtil.showToastById(ApplyFamilyActivity.this, R.string.kk_apply_family_toast);
                }
            }
        }, familyId, pageIndex, pageSize));
    }

    /**
     * 打开支付宝进行认证
     */
    private void jumpToAlipay(ZmCertResult result){
        // Nothing happens unless a family is confirmed. The verify URL is URL-encoded into the url
        // parameter of the alipays scheme, and the activity finishes after launching so the form
        // does not stay behind it.
        if(result != null && familyId != 0){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("alipays://platformapi/startapp?appId=20000067" + "&url=" + URLEncoder.encode(result.verifyUrl)));
            startActivity(intent);
            finish();
        }
    }

    /**
     * The singleton is initialised with this activity, and verification starts from the bizNo and
     * merchantId returned by the certification request.
     */
    private void startCertSdk(ZmCertResult result){
        certHelper = ZmAuthManager.getInstance();
        certHelper.init(this);
        certHelper.startVerify(this, result.bizNo, result.merchantId, null);
    }

    /**
     * 展示信息提交之后的状态
     * @param isPassed
     * @param errCode
     */
    @Override
    public void openCertState(boolean authCancel, boolean isPassed, int errCode) {
        // Acts only when a family is confirmed. A cancelled verification shows a message and
        // leaves the form open; any other outcome opens ZMCertStateActivity and finishes this one.
        if(!TextUtils.isEmpty(familyName) &&  familyId > 0) {
            if (authCancel) {//如果用户退出支付宝认证，给予提示
                CommonUtil.showMessage(this,getString(R.string.kk_zm_state_cancel));
            } else {
                Intent intent = new Intent(this, ZMCertStateActivity.class);
                if (isPassed) {
                    intent.putExtra("state", "isPassed");
                } else {
                    // An error code is sent only for a failed verification.
                    intent.putExtra("state", "unPassed");
                    intent.putExtra("errorCode", errCode);
                }
                intent.putExtra("from", ApplyFamilyActivity.class.getSimpleName());
                intent.putExtra("Type", 0);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * 创建家族查询的任务
     *
     * @param searchId
     */
    private Runnable createSearchRunnable(final int searchId) {
        // Stored in the field so that the ID watcher can cancel it. When it runs, it first builds
        // a fresh, empty popup and then requests the family data.
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                initFamilyPopup();
                searchFamilyById(searchId);
            }
        };
        return searchRunnable;
    }

    /**
     * 根据输入框中的家族ID查询家族
     */
    private void searchFamilyById(int familyId) {
        try {
            TaskRegistry.getInstance().submit(new FamilyApplyRequest(this, new ResultCallback<FamilyListResponse>() {
                @Override
                public void onResult(FamilyListResponse response) throws Exception {
                    // On code 0 the results fill the adapter that initFamilyPopup created. With
                    // more than 4 items the popup is rebuilt at a fixed 220dp height; with 4 or
                    // fewer the wrap-content popup stays.
                    if(response.getCode() == 0) {
                        familyAdapter.updateItems(response.familyList, true);
                        familyAdapter.refresh();
                        if(familyAdapter.getCount() > 4) {
                            showFamilyList(response);
                        }
                    } else if(response.getCode() == 1230001) {
                        ApplyFamilyActivity.this.familyId = 0;
                        listView.setVisibility(View.GONE);
                    }
                    updateSubmitState();
                }
            }, familyId, pageIndex, pageSize));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证家族ID:如果未获取到家族，不可提交
     * @param familyId
     */
    private void verifyFamilyId(final String familyId) {
        // The request ID comes from the current field text, which equals the argument at call
        // time. A non-numeric value throws before anything is submitted.
        TaskRegistry.getInstance().submit(new FamilyApplyRequest(this, new ResultCallback<FamilyListResponse>() {
            @Override
            public void onResult(FamilyListResponse response) throws Exception {
                if(response.isSuccess()) {
                    if(0 < response.familyList.size()) {
                        // Only the first result is checked. A match sets the id and name, rewrites
                        // the field as "id(name)" and moves the cursor to the end. That setText
                        // cannot be parsed by the ID watcher, so no new search starts, and its
                        // length stays over 4, so familyId is kept.
                        if (TextUtils.equals(familyId, String.valueOf(response.familyList.get(0).id))) {
                            ApplyFamilyActivity.this.familyId = response.familyList.get(0).id;
                            ApplyFamilyActivity.this.familyName = response.familyList.get(0).name;
                            familyIdEdit.setText(response.familyList.get(0).id + "(" + response.familyList.get(0).name + ")");
                            familyIdEdit.setSelection(familyIdEdit.length());
                            updateSubmitState();
                        } else {
                            ApplyFamilyActivity.this.familyId = 0;
                            familyIdEdit.setText(familyIdEdit.getText().toString() + getString(R.string.kk_apply_live_family_edit_focus));
                            familyIdEdit.setSelection(familyIdEdit.getText().toString().length());
                        }
                    }
                } else if(response.getCode() == 1230001){
                    ApplyFamilyActivity.this.familyId = 0;
                    familyIdEdit.setText(familyIdEdit.getText().toString() + getString(R.string.kk_apply_live_family_edit_focus));
                    familyIdEdit.setSelection(familyIdEdit.getText().toString().length());
                }
            }
        }, Integer.valueOf(familyIdEdit.getText().toString()), pageIndex, pageSize));
    }

    /**
     * 基础初始化工作
     */
    private void initViews(){
        title(getString(R.string.kk_apply_persoanl_title));
        findViewById(R.id.title_bar).setBackgroundColor(getResources().getColor(R.color.kk_ffffff));
        nameLayout = (EditInputLayout) findViewById(R.id.kk_apply_family_name_edit);
        numLayout = (EditInputLayout) findViewById(R.id.kk_apply_family_num_edit);
        idLayout = (EditInputLayout) findViewById(R.id.kk_apply_family_id_edit);
        agreeCheckBox = (CheckBox) findViewById(R.id.kk_apply_family_checkbox);
        agreeTextView = (TextView) findViewById(R.id.kk_apply_family_agree_tv);
        submitButton = (Button) findViewById(R.id.kk_apply_family_btn);
        rootView = (LinearLayout) findViewById(R.id.kk_apply_family_rootview);

        // Bound to the main looper so the delayed searches run on the UI thread and can touch
        // views.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取用户服务协议
     */
    private void openAgreement(int titleId, int resId) {
        // The target activity is looked up by class name; if it cannot be found, the failure is
        // only logged and nothing opens. The title and body are passed as resource ids.
        try {
            Intent intent = new Intent(ApplyFamilyActivity.this, Class.forName(
                    "com.galmeto.meshow.account.ServiceAgreementActivity"));
            intent.putExtra("resTitleId", titleId);
            intent.putExtra("resId", resId);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 监控EditText的内容改变事件，当改变时进行相应的处理
     */
    class PatternTextWatcher implements TextWatcher {
        /**
         * Null when no pattern is given, and in that case filterText returns the text unchanged.
         */
        private Pattern filterPattern;//替换的正则表达式
        private int maxLength = 0;
        private EditText watchedEdit;
        private int lastLength = 0;
        int selectionEnd = 0;

        public PatternTextWatcher(EditText editText, String pattern, final int maxLength) {
            if (!TextUtils.isEmpty(pattern))
                filterPattern = Pattern.compile(pattern);
            this.maxLength = maxLength;
            this.watchedEdit = editText;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // When a field is attached, this first value is overwritten below with the length
            // after filtering.
            lastLength = before + count;
            if (watchedEdit != null) {
                String text = watchedEdit.getText().toString();
                String newText = filterText(text);
                // setText re-enters this watcher with the filtered text; it already matches, so
                // the recursion stops after one level.
                if (!text.equals(newText)) {
                    watchedEdit.setText(newText);
                }
                // The cursor is forced to the end, so afterTextChanged deletes from the cap to the
                // end of the text.
                watchedEdit.setSelection(watchedEdit.length());
                lastLength = watchedEdit.length();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: pasting 20 digits into the ID field gives lastLength 20 > 18, so delete(18,
            // 20) leaves 18. The delete re-triggers the watcher, and at length 18 nothing more is
            // removed.
            if (maxLength > 0 && lastLength > maxLength) {
                selectionEnd = watchedEdit.getSelectionEnd();
                s.delete(maxLength, selectionEnd);
            }

            updateSubmitState();
        }

        public String filterText(String text) {
            if (filterPattern != null) {
                Matcher controlMatcher = filterPattern.matcher(text);
                text = controlMatcher.replaceAll("");
            }
            return text;
        }
    }

    /**
     * 展示搜索的结果
     *
     */
    private void showFamilyList(final FamilyListResponse response) {
        // Discards the current popup and adapter and builds a fixed-height one. The popup is not
        // focusable, so the keyboard stays with the ID field.
        dismissFamilyPopup();
        clearFamilyAdapter();
        familyAdapter = new FamilyApplyAdapter(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.kk_apply_family_listview, null);
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(220.0F));
        listView = (ListView) contentView.findViewById(R.id.kk_apply_family_lv);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(familyAdapter);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.kk_f8f8f8));
        popupWindow.setFocusable(false);
        popupWindow.setContentView(contentView);
        showPopupAt(popupWindow);
        familyAdapter.updateItems(response.familyList, true);
        familyAdapter.refresh();
    }

    /**
     * 初始化展示familyList的视图
     */
    private void initFamilyPopup(){
        // Builds an empty wrap-content popup before the search runs; searchFamilyById later fills
        // its adapter.
        dismissFamilyPopup();
        clearFamilyAdapter();
        familyAdapter = new FamilyApplyAdapter(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.kk_apply_family_listview, null);
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        listView = (ListView) contentView.findViewById(R.id.kk_apply_family_lv);
        listView.setAdapter(familyAdapter);
        listView.setOnItemClickListener(itemClickListener);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.kk_f8f8f8));
        popupWindow.setFocusable(false);
        popupWindow.setContentView(contentView);
        showPopupAt(popupWindow);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(familyAdapter != null && familyAdapter.getItems().size() > 0){
                // Sets the field to "id(name)". The ID watcher cannot parse this text, so no
                // search starts. Moving focus to the root triggers the ID focus-lost path, where
                // the same text fails to parse, so verifyFamilyId sends nothing.
                familyName = familyAdapter.getItems().get(position).name;
                familyId = familyAdapter.getItems().get(position).id;
                familyIdEdit.setText(familyId + "(" + familyName + ")");
                rootView.setFocusable(true);
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
                CommonUtil.hideKeyboard(ApplyFamilyActivity.this, familyIdEdit);
                updateSubmitState();
            }
            // The popup closes whether or not the adapter had items.
            dismissFamilyPopup();//无论是否选中，都关闭弹窗
        }
    };

    /**
     * 清除数据信息
     */
    private void clearFamilyAdapter(){
        // Empties the adapter and drops the reference, so the next popup gets a new adapter.
        if(familyAdapter != null) {
            familyAdapter.clearItems();
            familyAdapter = null;
        }
    }

    /**
     * 展示家族列表
     * @param popupWindow
     */
    private void showPopupAt(PopupWindow popupWindow){
        // Below Android N the popup is shown as a drop-down under the ID field. From N onward it
        // is placed at x = 0 and y = the field's bottom edge in screen coordinates; for example, a
        // field at screen y 300 with height 120 puts the popup at y 420.
        if (popupWindow != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                popupWindow.showAsDropDown(familyIdEdit);
            } else {
                int[] location = new int[2];
                familyIdEdit.getLocationOnScreen(location);
                int x = 0;
                int y = location[1] + familyIdEdit.getHeight();
                popupWindow.showAtLocation(
                        familyIdEdit, Gravity.NO_GRAVITY, x, y);
            }
        }
    }

    private void dismissFamilyPopup(){
        // A popup that is not showing keeps its reference until the next search replaces it.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending callback stops a delayed search from running after the activity
        // is gone.
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissFamilyPopup();
        if(familyAdapter != null) {
            familyAdapter.clearItems();
            familyAdapter = null;
        }
        DeviceUtils.clearTextLineCache();
    }

    /**
     * The dialog is created on the first call and reused after that, so only the message from that
     * first call is ever shown.
     */
    public void showLoading(String message){
        createLoadingDialog(message);
        if(loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
    public void hideLoading(){
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * create Loading Dialog
     *
     */
    public void createLoadingDialog(String message) {
        // Later calls leave the existing dialog and its message unchanged. Touches outside do not
        // dismiss it, so only hideLoading closes it.
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(this);
            loadingDialog.setMessage(message);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }
}

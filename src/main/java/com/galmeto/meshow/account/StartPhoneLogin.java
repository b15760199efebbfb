/*
 * Drives a phone-number and SMS-code login screen. The phone field is reformatted as the user
 * types into a 3-4-4 pattern with spaces. A code button asks the server for an SMS code and then
 * locks itself for a 60-second countdown: a timer thread posts ticks to a main-thread Handler. The
 * login button is enabled only when both fields are complete, and recent numbers from
 * LoginDatabase prefill the field and feed a dropdown popup where entries can be picked or
 * deleted. A login submits a bind request whose callback stores the returned user info and starts
 * a follow-up chat request; onMsg then handles login result messages from MessageCenter, using the
 * phoneNum and loginUserInfo fields that doLogin left behind.
 */
package com.galmeto.meshow.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.struct.ThirdPartyUser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.http.MalaLoginByTokenReq;
import com.galmeto.meshow.http.ThirdPartyBindReq;
import com.galmeto.meshow.main.Loading;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.LinkItem;
import com.galmeto.meshow.struct.MalaLoginInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 手机号验证码登录页面
 */

public class StartPhoneLogin extends BaseActivity implements MessageCenter.MessageListener {
    /**
     * Its measured width becomes the width of the history popup when the popup is built.
     */
    private View phoneEditLayout;
    /**
     * Anchor view below which the history popup drops down.
     */
    private View usernameLayout;
    public EditText phoneEdit;
    private ImageView arrowIcon;
    private View deletePhoneButton;
    private EditText verifyCodeEdit;
    private Button getVerifyCodeButton;
    private Button loginButton;
    private LoginDatabase loginHistory;
    /**
     * Backing list of the history dropdown. It is filled from LoginDatabase and shrunk in place
     * when a row is deleted, so the adapter always reads its current contents.
     */
    private List<LinkItem> loginHistoryItems = new ArrayList<LinkItem>();
    private PopupWindow historyPopup;
    private ImageButton deleteCodeButton;
    /**
     * Records whether toggleHistoryDropdown last showed the popup; createHistoryDropdown resets it
     * to false for each new popup.
     */
    private boolean historyShowing = false;
    /**
     * Decremented on the timer thread once per tick; reaching 0 ends the countdown.
     */
    private int countdownSeconds;// 倒计时
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * True from startCountdown until the handler processes the finish message; while set, the
     * phone watcher keeps the code button disabled.
     */
    private boolean countingDown;
    /**
     * Returned by MessageCenter on registration and needed to unregister in onDestroy.
     */
    private String listenerToken;
    /**
     * Number passed in the phoneNum extra; when present it overrides the history prefill and
     * triggers an immediate code request.
     */
    private String initialPhone;
    /**
     * Space-free number captured by doLogin. The onMsg success branches store it as token and
     * history entry, so it must be set before those messages arrive.
     */
    private String phoneNum;
    /**
     * User info from a successful bind response, read later by reportUserInfo; it stays null until
     * a bind succeeds with data.
     */
    private MalaLoginInfo.MalaUserInfo loginUserInfo;

    /**
     * Created lazily by createLoading and reused across login attempts.
     */
    private CustomProgressDialog loadingDialog;
    /**
     * Created on the main thread while the activity is constructed, so messages posted by the
     * timer thread are handled on the UI thread. what 1 carries the remaining seconds as text in
     * obj; what 2 ends the countdown.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            String tip = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    // Example: obj "59" shows 59 followed by the verify_code_common string, and
                    // the button stays disabled.
                    getVerifyCodeButton.setText(tip + getString(R.string.verify_code_common));
                    getVerifyCodeButton.setEnabled(false);
                    break;
                case 2:
                    getVerifyCodeButton.setText(R.string.again_verify_code);

                    // Re-enabled only if the field holds a full 13-character formatted number such
                    // as "138 1234 5678"; otherwise the phone watcher enables it once the number
                    // is complete.
                    if (phoneEdit.getText().length() == 13)//手机号完整 获取验证码可点
                        getVerifyCodeButton.setEnabled(true);
                    // Stops further ticks; clearing countingDown lets the phone watcher enable the
                    // button again.
                    countdownTimer.cancel();
                    countingDown = false;
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_start_phone_login_layout);
        // Registration makes this activity receive onMsg callbacks; the token is kept for
        // onDestroy.
        listenerToken = MessageCenter.getInstance().registerListener(this);
        loginHistory = LoginDatabase.getInstance(this);
        initialPhone = getIntent().getStringExtra("phoneNum");

        // initViews may prefill the phone field, so the login button state is computed afterwards.
        // With the code field still empty it starts disabled.
        initViews();
        updateLoginButton();
    }

    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Setting the text runs the phone watcher, which formats the number and updates both buttons.
     * callOnClick then invokes the code button's listener directly, requesting an SMS code at
     * once.
     */
    public void fillPhone(String phone) {

        if (phoneEdit != null)
            phoneEdit.setText(phone);

        if (getVerifyCodeButton != null) {
            getVerifyCodeButton.callOnClick();
        }

    }

    protected void onResume() {
        // The page name is set before super.onResume runs; "30" is the same page id passed to this
        // screen's StatRemark calls.
        BaseActivityCallback.pageName = "30";
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters with the token obtained in onCreate, then drops the token.
        MessageCenter.getInstance().unregisterListener(listenerToken);
        listenerToken = null;
        // Hides any showing loading dialog and drops the reference.
        dismissLoading();
        loadingDialog = null;

        // Closes the history popup if one was built.
        if (historyPopup != null) {
            historyPopup.dismiss();
            historyPopup = null;
        }

        // Pending countdown messages are removed and the field is nulled. The timer task copies
        // handler into a local and stops posting once it sees null.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Cancelling both the task and the daemon timer stops further ticks.
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key only finishes. Unlike the on-screen back button, it records no
        // page statistic and leaves justLoggedIn untouched.
        finish();
    }

    /**
     * Wires every view first, then loads history and the incoming number. Those two steps run last
     * because setting the phone text has to pass through the watchers installed here.
     */
    private void initViews() {
        phoneEditLayout = findViewById(R.id.phone_edit_layout);
        usernameLayout = findViewById(R.id.login_username_layout);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);

        deletePhoneButton = findViewById(R.id.delete_phonenum_button);
        deletePhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text runs the watcher's empty branch, which hides this button and
                // disables the code button.
                phoneEdit.setText(null);

            }
        });

        deleteCodeButton = (ImageButton) findViewById(R.id.delete_code_button);
        deleteCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the code runs its watcher, which disables the login button.
                verifyCodeEdit.setText(null);

            }
        });

        getVerifyCodeButton = (Button) findViewById(R.id.get_verify_code);
        getVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //初次获取验证码及倒计时归0后重新获取
                requestVerifyCode();
                //页面统计
                StatRemark.insertPage(null, "30", "3002");
            }
        });
        //set phone number length filter
        InputFilter[] filtersPhone = new InputFilter[1];
        // 11 digits plus the two spaces the watcher inserts.
        filtersPhone[0] = new InputFilter.LengthFilter(13);//13位包含空格
        phoneEdit.setFilters(filtersPhone);
        // Keeps the phone field in "XXX XXXX XXXX" form and keeps the delete, code and login
        // buttons in step with the text.
        phoneEdit.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides the delete button and disables the code button.
                if (TextUtils.isEmpty(s.toString())) {
                    deletePhoneButton.setVisibility(View.GONE);
                    getVerifyCodeButton.setEnabled(false);
                } else {
                    deletePhoneButton.setVisibility(View.VISIBLE);
                    StringBuilder sb = new StringBuilder();
                    //去掉非法空格，如果之前加了3或8的位置上的空格，不去掉
                    for (int i = 0; i < s.length(); i++) {
                        if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                            //do nothing
                        } else {
                            sb.append(s.charAt(i));
                            //sb的长度==4或者==9，并且最后一个字符不是‘ ’
                            if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                                sb.insert(sb.length() - 1, ' ');
                            }
                        }
                    }

                    // The field is rewritten only when formatting changed the text. setText
                    // re-enters this method, and the second pass finds the text already formatted,
                    // which ends the recursion.
                    if (!sb.toString().equals(s.toString())) {
                        // Cursor placement starts just after the edited position. Typing '1' at
                        // start 3 in "138" finds a space at sb[3] with before 0, so index becomes
                        // 5, after "138 1". Deleting the space at 3 in "138 1234" (before 1)
                        // rebuilds "138 1234" and moves index back to 3, before the space.
                        int index = start + 1;
                        if (start < sb.length() && sb.charAt(start) == ' ') {
                            if (before == 0) {
                                index++;
                            } else {
                                index--;
                            }
                        } else {
                            // A one-character deletion that does not land on a space steps the
                            // cursor back by one.
                            if (before == 1) {
                                index--;
                            }
                        }
                        phoneEdit.setText(sb.toString());
                        // The index is clamped to the new text length so setSelection stays in
                        // range.
                        phoneEdit.setSelection(Math.min(index, phoneEdit.getText().length()));
                    }
                    //判断登陆按钮
                    updateLoginButton();

                    //页面统计 输入手机
                    if(phoneEdit.getText().length()==13){
                        // Logs the complete number with its spaces removed whenever the field
                        // reaches 13 characters.
                        StatRemark.insertLoginPhoneRemark("30","3006",s.toString().replaceAll(" +", ""));

                    }

                    // The code button needs a complete number and no running countdown.
                    if (phoneEdit.getText().length() == 13 && !countingDown)//手机号完整 获取验证码可点
                        getVerifyCodeButton.setEnabled(true);
                    else
                        getVerifyCodeButton.setEnabled(false);
                }
            }


            public void afterTextChanged(Editable s) {

            }
        });

        // The delete button shows only while the field is focused and non-empty.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    deletePhoneButton.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    deletePhoneButton.setVisibility(View.VISIBLE);
                }
            }
        });

        //verify code
        verifyCodeEdit = (EditText) findViewById(R.id.edit_verify_code);
        InputFilter[] filtersVerifyCode = new InputFilter[1];
        // Six characters, matching the length updateLoginButton requires.
        filtersVerifyCode[0] = new InputFilter.LengthFilter(6);
        verifyCodeEdit.setFilters(filtersVerifyCode);

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (TextUtils.isEmpty(s.toString())) {
                    deleteCodeButton.setVisibility(View.GONE);
                } else {
                    deleteCodeButton.setVisibility(View.VISIBLE);

                }
                //验证码输入6位长度，埋点一次
                if (s.toString().length() == 6) {
                    // Logged every time a change leaves exactly six characters, so editing the
                    // last digit logs again.
                    StatRemark.insertPage(null, "30", "3005");
                }
                // The login button is recomputed on every code change.
                updateLoginButton();
            }

            public void afterTextChanged(Editable s) {

            }
        });

        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    deleteCodeButton.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
                    deleteCodeButton.setVisibility(View.VISIBLE);
                }
            }
        });

        loginButton = (Button) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the keyboard, then doLogin validates the fields and submits.
                CommonUtil.hideKeyboardFromActivity(StartPhoneLogin.this);
                doLogin();
            }
        });


        // 登陆界面 左上角的返回按钮
        ImageView backBtn = (ImageView) findViewById(R.id.left_bt);
        // The layout may lack this view, hence the null check.
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 当前界面关闭的统计
                    StatRemark.insertPage(null, "30", "3004");
                    ((BaseActivityCallback) callback).justLoggedIn.set(true);
                    StartPhoneLogin.this.finish();

                }
            });

        }

        // History prefill runs first, then a phoneNum extra overrides it through fillPhone, which
        // also requests a code.
        loadLoginHistory();
        if (!TextUtils.isEmpty(initialPhone)) {
            fillPhone(initialPhone);
        }

        // 点击其他区域隐藏键盘
        findViewById(R.id.kk_start_phone_login_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.hideKeyboardFromActivity(StartPhoneLogin.this);
            }
        });
    }

    /**
     * Loads recent logins with loadRecentLogins(-5) and copies a non-empty result into
     * loginHistoryItems. It then prefills the most recent account. With no history the dropdown
     * arrow is hidden and the code button stays disabled, because the field is empty.
     */
    private void loadLoginHistory() {
        List<LinkItem> items = loginHistory.loadRecentLogins(-5);
        if (items != null && items.size() > 0) {
            loginHistoryItems.clear();
            loginHistoryItems.addAll(items);
        }
        arrowIcon = (ImageView) findViewById(R.id.arrow_icon);
        if (loginHistoryItems.size() > 0) {
            arrowIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleHistoryDropdown();
                }
            });
            // The first entry is shown. substring needs at least 11 characters: "13812345678"
            // becomes "138 1234 5678", which the watcher accepts unchanged and uses to enable the
            // code button.
            String phoneNo = loginHistoryItems.get(0).account;
            if (!TextUtils.isEmpty(phoneNo)) {
                //需要数据处理
                String result = phoneNo.substring(0, 3) + " " + phoneNo.substring(3, 7) + " " + phoneNo.substring(7, 11);
                phoneEdit.setText(result);
                // Puts the cursor at the end of the prefilled number.
                phoneEdit.setSelection(result.length());
            }
        } else {
            arrowIcon.setVisibility(View.GONE);
            getVerifyCodeButton.setEnabled(false);
        }
    }

    /**
     * Enabled only for a full formatted phone (13 characters including spaces) and a 6-character
     * code. Called from onCreate and from both text watchers.
     */
    public void updateLoginButton() {
        //判断登陆按钮
        if (phoneEdit.getText().length() == 13 && verifyCodeEdit.getText().length() == 6) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    /**
     * 获取短信验证码
     */
    private void requestVerifyCode() {
        // Strips every run of spaces, so "138 1234 5678" is sent as "13812345678"; an empty field
        // sends nothing.
        String phoneNum = phoneEdit.getText().toString().replaceAll(" +", "");
        if (!TextUtils.isEmpty(phoneNum)) {
            TaskRegistry.getInstance().submit(new MalaLoginByTokenReq(this,
                   phoneNum,
                    new ResultCallback<GenericParser<MalaLoginInfo>>() {

                        @Override
                        public void onResult(GenericParser<MalaLoginInfo> result) throws Exception {
                            if (result.isSuccess()) {
                                // Only a successful response starts the 60-second lockout; focus
                                // then moves to the code field.
                                startCountdown(60);//倒计时60秒
                                CommonUtil.showShortToastById(StartPhoneLogin.this, R.string.get_verify_code);
                                verifyCodeEdit.requestFocus();
                            } else {
                                // Shows the server's msg when present, otherwise the generic
                                // failure string. The response code is logged, or an empty string
                                // when there is no data.
                                CommonUtil.showShortToast(StartPhoneLogin.this,
                                        result.getData() != null && !TextUtils.isEmpty(result.getData().msg) ? result.getData().msg : getString(R.string.get_verify_code_fail));
                                DebugLog.info(TAG, "get sms code failed = "
                                        + (result.getData() != null ? (Object) Integer.valueOf(result.getData().code) : ""));
                            }

                        }
                    }));
        }
    }

    /**
     * 倒计时
     *
     * @para dTime 倒计时总时间
     */
    private void startCountdown(int dTime) {
        // Any previous timer is cancelled before a new daemon Timer is created, so a repeated
        // request replaces the running countdown instead of adding a second one.
        countdownSeconds = dTime;
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer(true);
        // The first run happens immediately and then every 1000 ms. With 60, the first tick shows
        // 59, and about 59 seconds later the count reaches 0 and sends the finish message.
        countdownTimer.schedule(createCountdownTask(), 0, 1000);
        countingDown = true;
    }

    /**
     * Cancels the previous task and returns a new one that runs on the timer thread and only posts
     * messages; the UI is touched by handler.
     */
    private TimerTask createCountdownTask() {
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                countdownSeconds--;
                // handler is read once, so the null check and the send use the same reference even
                // if onDestroy nulls the field in between.
                Handler h = handler;
                if (h == null) {
                    return;
                }
                if (countdownSeconds == 0) {

                    // Tells handler to restore the button and stop the timer.
                    android.os.Message msg = new android.os.Message();
                    msg.what = 2;
                    h.sendMessage(msg);
                } else {
                    android.os.Message msg = new android.os.Message();
                    msg.what = 1;
                    // The remaining seconds are sent as a string for handler's what 1 branch.
                    msg.obj = "" + countdownSeconds;
                    h.sendMessage(msg);
                }
            }
        };
        return countdownTask;
    }

    /**
     * With an existing popup, it shows or dismisses according to historyShowing. Dismissing also
     * nulls the popup, so the next toggle rebuilds it with the current width and data. Without a
     * popup it builds one, and because createHistoryDropdown leaves historyShowing false, the new
     * popup is shown.
     */
    private void toggleHistoryDropdown() {
        if (loginHistoryItems == null || loginHistoryItems.size() < 0) {
            return;
        }

        if (historyPopup != null) {
            if (!historyShowing) {
                historyPopup.showAsDropDown(usernameLayout);
                // While the list is open, the delete button and the cursor are hidden.
                deletePhoneButton.setVisibility(View.GONE);
                phoneEdit.setCursorVisible(false);
                arrowIcon.setImageResource(R.drawable.kk_active_arrow_up);
                historyShowing = true;
            } else {
                historyShowing = false;
                historyPopup.dismiss();
                historyPopup = null;
                arrowIcon.setImageResource(R.drawable.kk_active_arrow_down);
            }

            return;
        } else {
            createHistoryDropdown();
            if (!historyShowing) {
                historyShowing = true;
                historyPopup.showAsDropDown(usernameLayout);
                arrowIcon.setImageResource(R.drawable.kk_active_arrow_up);
            } else {
                historyShowing = false;
                historyPopup.dismiss();
                historyPopup = null;
                arrowIcon.setImageResource(R.drawable.kk_active_arrow_down);
            }
        }
    }

    /**
     * Builds a ListView over loginHistoryItems inside a focusable PopupWindow as wide as the phone
     * layout. Rows are recycled through ViewHolder, so listeners are reattached on every getView
     * with the current position.
     */
    private void createHistoryDropdown() {
        final ListView listview = new ListView(this);
        listview.setAdapter(new BaseAdapter() {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(StartPhoneLogin.this).inflate(
                            R.layout.kk_start_user_login_dropdown, parent, false);
                    holder = new ViewHolder();
                    holder.textView = (TextView) convertView.findViewById(R.id.textview);
                    holder.deleteView = convertView.findViewById(R.id.delete);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Rows show the stored account without spaces.
                holder.textView.setText(loginHistoryItems.get(position).account);
                holder.textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        //需要数据处理
                        String phoneNo = loginHistoryItems.get(position).account;
                        // Uses the same 3-4-4 formatting as the prefill and also needs at least 11
                        // characters.
                        String result = phoneNo.substring(0, 3) + " " + phoneNo.substring(3, 7) + " " + phoneNo.substring(7, 11);
                        phoneEdit.setText(result);
                        // Hides the cursor after a pick.
                        phoneEdit.setCursorVisible(false);
                        if (historyPopup != null) {
                            historyPopup.dismiss();
                        }
                    }
                });



                holder.deleteView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Calls saveLoginAsync for the account with a null second argument and 1
                        // as the last argument, then removes the row from the in-memory list.
                        loginHistory.saveLoginAsync(loginHistoryItems.get(position).account, null, -5, 1);
                        LinkItem item = loginHistoryItems.get(position);
                        loginHistoryItems.remove(item);

                        String phoneNum = phoneEdit.getText().toString();
                        // If the field shows the deleted account (compared with spaces removed),
                        // it is replaced by the next remaining account, which the phone watcher
                        // reformats, e.g. "13912345678" to "139 1234 5678". With no accounts left,
                        // the field is cleared and the popup closed.
                        if (!TextUtils.isEmpty(phoneNum) && phoneNum.replaceAll(" +", "").equals(item.account)) {
                            if (loginHistoryItems.size() > 0) {
                                phoneEdit.setText(loginHistoryItems.get(0).account);
                            } else {
                                phoneEdit.setText("");
                                if (historyPopup != null && historyPopup.isShowing()) {
                                    historyPopup.dismiss();
                                }
                            }
                        }
                        // Redraws the list from the shrunken loginHistoryItems.
                        notifyDataSetChanged();
                    }
                });

                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                // The count reads the live list, so a deletion shrinks the dropdown after
                // notifyDataSetChanged.
                return loginHistoryItems.size();
            }
        });
        listview.setDivider(new ColorDrawable(getResources().getColor(R.color.kk_eeeeee)));
        listview.setDividerHeight(CommonUtil.dpToPxCtx(this, 1.0F));

        CommonUtil.dpToPxCtx(this, 10.0F);

        // The width is read now from phoneEditLayout, so that layout must already be measured.
        // Focusable plus outside-touchable with a background lets a touch outside close the popup.
        historyPopup = new PopupWindow(listview, phoneEditLayout.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        historyPopup.setOutsideTouchable(true);
        historyPopup.setBackgroundDrawable(getResources().getDrawable(R.color.kk_f7f7f7));
        historyPopup.setFocusable(true);
        // Resets the arrow however the popup closes.
        historyPopup.setOnDismissListener(dismissListener);
        // Left false so toggleHistoryDropdown shows the new popup.
        historyShowing = false;
    }

    /**
     * Runs on every dismissal, including outside touches and row picks, and only turns the arrow
     * back down.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            if (arrowIcon != null) {
                arrowIcon.setImageResource(R.drawable.kk_active_arrow_down);
            }

        }
    };

    /**
     * 发送登录请求
     */
    public void doLogin() {
        // Requires both fields to be non-empty (phone with spaces removed). It records phoneNum
        // for onMsg, shows the non-cancelable loading dialog and submits the bind request. The
        // dialog is dismissed here only on failure; on success it stays up for onMsg to handle.
        String phone = phoneEdit.getText().toString().replaceAll(" +", "");
        if (!TextUtils.isEmpty(phone)) {
            String code = verifyCodeEdit.getText().toString();
            if (!TextUtils.isEmpty(code)) {
                this.phoneNum = phone;
                showLoading();

                // With openFlag 0, the open id and nickname are sent as null; the union id is sent
                // only when openFlag is 20. All values come from extras set by the launcher.
                int openFlag = getIntent().getIntExtra(UserLogin.realLoginTypeKey, 0);
                TaskRegistry.getInstance().submit(
                        new ThirdPartyBindReq(this, phone, code, openFlag, openFlag == 0 ? null : getIntent()
                                .getStringExtra(UserLogin.OPEN_PLATFORM_OPEN_ID_KEY),
                                openFlag != 20 ? null : getIntent().getStringExtra(UserLogin.OPEN_PLATFORM_UNION_ID_KEY),
                                openFlag == 0 ? null : getIntent().getStringExtra(UserLogin.openPlatformNickNameKey),
                                new ResultCallback<GenericParser<MalaLoginInfo>>() {

                                    @Override
                                    public void onResult(GenericParser<MalaLoginInfo> result) throws Exception {
                                        if (result.isSuccess()) {
                                            if (result.getData() != null && result.getData().data != null) {
                                                DebugLog.info(
                                                        TAG,
                                                        "MaLaLoginReq uid="
                                                                + result.getData().data.uid
                                                                + ", name="
                                                                + (result.getData().data.username != null ? result
                                                                        .getData().data.username
                                                                        : "")
                                                                + ", phone="
                                                                + (result.getData().data.phoneNum != null ? result
                                                                        .getData().data.phoneNum : ""));
                                                // Kept for reportUserInfo.
                                                loginUserInfo = result.getData().data;

                                                // Stores mode 2 and the space-free phone number as
                                                // both login token and login phone.
                                                AppSettings.getInstance().setKeyLoginMode(2);
                                                AppSettings.getInstance().setLoginToken(StartPhoneLogin.this.phoneNum);
                                                AppSettings.getInstance().setLoginPhone(StartPhoneLogin.this.phoneNum);
                                                // Starts the follow-up request with 40, the uid as
                                                // text and the returned phone number; reportUserInfo
                                                // uses the same 40 as its platform.
                                                HttpManager.getInstance().buildChatRequest(
                                                        40,
                                                        "" + result.getData().data.uid,
                                                        result.getData().data.phoneNum);

                                            } else {
                                                // A success flag without a data body counts as a
                                                // failure to the user.
                                                dismissLoading();
                                                CommonUtil
                                                        .showShortToastById(StartPhoneLogin.this,
                                                                R.string.kk_room_http_login_no_data);
                                            }
                                        } else {
                                            dismissLoading();
                                            CommonUtil.showShortToast(
                                                    StartPhoneLogin.this,
                                                    result.getData() != null && !TextUtils.isEmpty(result.getData().msg)
                                                            ? result.getData().msg
                                                            : getString(R.string.kk_room_http_login_failed));
                                            DebugLog.info(TAG, "mala phone login fail = "
                                                    + (result.getData() != null ? (Object) Integer.valueOf(result.getData().code) : ""));
                                        }

                                    }
                                }));
                // The page statistic is logged at submission, whatever the outcome.
                StatRemark.insertPage(null, "30", "3003");
            }
        }
    }

    /**
     * Builds the dialog on first use, then shows it.
     */
    private void showLoading() {
        createLoading();
        loadingDialog.show();
    }

    /**
     * Built once and reused; cancel and outside touch are disabled so it cannot be closed while a
     * login is pending.
     */
    private void createLoading() {
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.kk_logining));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }

    }

    /**
     * Handles three groups of MessageCenter results, chosen by message type and then by rc. The
     * success branches store phoneNum from doLogin, so they rely on doLogin having run.
     */
    @Override
    public void onMsg(AppMessage msg) {
        /** 登录和快速注册 */
        if (10001013 == msg.getMessageType()
                || 40000021 == msg.getMessageType()
                || 40000022 == msg.getMessageType()) {

            long rc = msg.getRc();
            // Success saves the phone number as the token with mode 2, adds it to history and
            // closes the screen.
            if (rc == 0L) {
                dismissLoading();
                AppSettings.getInstance().setLoginToken(phoneNum);
                AppSettings.getInstance().setKeyLoginMode(2);
                LoginDatabase.getInstance(this).saveLoginAsync(phoneNum, phoneNum, -5, 2);
                finish();

            } else if (rc == 402101L) {
                DebugLog.verbose(TAG, "msg:LOGIN_ACCOUNT_PROTECT");
                dismissLoading();
                // The message data is cast to AbnormalLoginParam and handed to the safe-login
                // screen.
                RoomCommonUtils.openSafeLogin(this, (AbnormalLoginParam) msg.getData());
            } else if (rc == 1130110L) {
                dismissLoading();
                // This rc gets a dialog instead of a toast.
                CommonUtil.showKnownDialog(this, ErrorMessages.getErrorMessage(msg.getRc()));
            } else if (rc == 1070103L) {
                // The loading dialog stays up here; reportUserInfo sends the profile built from
                // the bind response.
                reportUserInfo();

            } else {
                dismissLoading();
                CommonUtil.showShortToast(this, ErrorMessages.getErrorMessage(msg.getRc()));
                DebugLog.error(TAG, "phone login failed rc == " + msg.getRc());
            }

        } else if (msg.getMessageType() == 10001006) {

            // This group dismisses the dialog before checking rc.
            dismissLoading();
            if (msg.getRc() == 0L) {

                AppSettings.getInstance().setLoginToken(phoneNum);
                AppSettings.getInstance().setKeyLoginMode(2);
                LoginDatabase.getInstance(this).saveLoginAsync(phoneNum, phoneNum, -5, 2);
                CommonUtil.showShortToastById(this, R.string.kk_room_http_login_success);

                // After the callback request is dispatched, MainActivity is started only when the
                // loginFromKey extra names Loading.
                registerAppCallback();

                if (TextUtils.equals(getIntent().getStringExtra(UserLogin.loginFromKey), Loading.class.getSimpleName())) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }

                finish();

            } else {
                CommonUtil.showShortToast(this, ErrorMessages.getErrorMessage(msg.getRc()));
                DebugLog.error(TAG, "phone login failed rc == " + msg.getRc());
            }
        } else if (msg.getMessageType() == 40001011) {
            dismissLoading();
            if (msg.getRc() == 0L) {
                // Example path: a non-empty hParam decodes to JSON, and its password value is
                // combined with the phone number to form the stored token.
                String hParam = msg.getHParam();
                if (TextUtils.isEmpty(hParam)) { // 服务器错误,就算是第三方快速注册或者其他注册也会有 hParam
                    DebugLog.error(TAG, "not phoneregister or other register");
                } else { // 手机快速注册
                    // Without a phone number the handler returns early, which skips the success
                    // toast and finish.
                    if (TextUtils.isEmpty(phoneNum)) {
                        DebugLog.error(TAG, "mPhoneNum is null !!!");
                        return;
                    }
                    try {
                        // encodeCredentials output, not the raw phone number, becomes the stored
                        // token and history entry here.
                        JSONObject json = CommonUtil.decodeLoginToken(hParam);
                        if (json != null && json.has("password")) {
                            String token = json.getString("password");
                            token = CommonUtil.encodeCredentials(phoneNum, token);
                            AppSettings.getInstance().setLoginToken(token);
                            AppSettings.getInstance().setKeyLoginMode(2);
                            LoginDatabase.getInstance(this).saveLoginAsync(phoneNum, token, -5, 2);
                        } else {
                            DebugLog.error(TAG, "server error:quick register has no phoneNumber1");
                        }

                    } catch (Exception e) {
                        // Decoding errors are only logged; the screen still reports success and
                        // finishes below.
                        e.printStackTrace();
                        DebugLog.error(TAG, "server error:quick register has no phoneNumber2");
                    }
                }
                // Success toast, callback request and optional MainActivity launch follow the same
                // order as the 10001006 branch.
                CommonUtil.showShortToastById(this, R.string.kk_room_http_login_success);

                registerAppCallback();

                if (TextUtils.equals(getIntent().getStringExtra(UserLogin.loginFromKey), Loading.class.getSimpleName())) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }

                finish();

            } else if (msg.getRc() == 1310108L) {
                // This rc gets a dialog; other failures get a toast and an error log.
                CommonUtil.showKnownDialog(this, ErrorMessages.getErrorMessage(msg.getRc()));
            } else {
                CommonUtil.showShortToast(this, ErrorMessages.getErrorMessage(msg.getRc()));
                DebugLog.error(TAG, "phone login failed rc == " + msg.getRc());
            }
        }
    }

    /**
     * Does nothing unless a bind response set loginUserInfo. Builds an anonymous ThirdPartyUser
     * reporting platform 40, with the uid as both uid and location, the username as name and the
     * phone number as token, and passes it to requestUserProfile.
     */
    private void reportUserInfo() {
        if (loginUserInfo != null) {
            ThirdPartyUser u = new ThirdPartyUser() {
                private static final long serialVersionUID = 1L;

                @Override
                public int getPlatform() {
                    return 40;
                }
            };
            u.uid = "" + loginUserInfo.uid;
            u.location = "" + loginUserInfo.uid;
            u.name = loginUserInfo.username;
            u.token = loginUserInfo.phoneNum;
            HttpManager.getInstance().requestUserProfile(u);
        }
    }

    /**
     * Dispatches a silent request with the fixed id -65528 whose parser is a fresh ParseResult; it
     * runs only on a successful login message.
     */
    private void registerAppCallback() {
        TaskManager.getInstance().dispatch(new BaseRequest() {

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
     * Caches each dropdown row's views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView textView;
        View deleteView;
    }
}

/*
 * Lets the user withdraw a whole amount from the balance to the bound bank card. The balance, card
 * info and verify info arrive in the launching Intent. Each change to the amount, balance or card
 * recomputes whether confirm is enabled. That needs a bound card and an amount that is at least
 * 100, a multiple of 100 and not above the balance. Confirming submits GetAccountAuthReq with the
 * amount; success opens WithdrawCashResultActivity and finishes, and failures map the result code
 * to a message dialog. Tapping the card row when payRoll is not 1 opens BindBankCardActivity, and
 * returning from it reloads the card info.
 */
package com.galmeto.meshow.payee.cash;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.http.GetAccountAuthReq;
import com.galmeto.meshow.http.GetBindBankCardReq;
import com.galmeto.meshow.payee.bindBankCard.BindBankCardActivity;
import com.galmeto.meshow.struct.UserBindBankCardInfo;
import com.galmeto.meshow.struct.UserVerifyInfo;

import java.text.DecimalFormat;

/**
 * 提现界面
 */
public class WithdrawCashActivity extends BaseActivity {
    private final String TAG = WithdrawCashActivity.class.getSimpleName();
    private View confirmButton, agentView, bankCardArrow;
    private TextView bankNameText, bankCardText, cashAmountText;
    private UserBindBankCardInfo bankCardInfo;
    private View deleteButton;
    private DecimalFormat moneyFormat;
    private EditText amountInput;
    private CustomProgressDialog loadingDialog;
    private UserVerifyInfo verifyInfo;
    // 当前余额
    private float balance;
    // 要提现的金额
    private int amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_actor_withdraw_cash);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.left_bt).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_imactor_take_money);

        confirmButton = findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(clickListener);
        findViewById(R.id.icbc_layout).setOnClickListener(clickListener);

        agentView = findViewById(R.id.is_agent);
        bankNameText = (TextView) findViewById(R.id.icbc_txt);
        bankCardText = (TextView) findViewById(R.id.bank_card_txt);
        bankCardArrow = findViewById(R.id.bank_card_arrow);

        cashAmountText = findViewById(R.id.cash_amount);
        // Shows 0 until showBalance replaces it below.
        cashAmountText.setText(String.format(getString(R.string.kk_payee_cash_amount), "0"));
        // Always two decimals: 123.4 is shown as 123.40.
        moneyFormat = new DecimalFormat("0.00");

        deleteButton = findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(clickListener);

        amountInput = findViewById(R.id.edit_withdraw_amount);
        SpannableString ss = new SpannableString(getResources().getString(
                R.string.kk_payee_withdraw_amount_hint));
        // Sizes the whole hint at 18 dp, where true marks the size as density-independent. Typed
        // text keeps the field's own size.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountInput.setHint(new SpannedString(ss));

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the clear from the delete button. The delete
                // button is visible only while there is text.
                String amount = s.toString();
                if (TextUtils.isEmpty(amount)) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
                onAmountInput(amount);
            }
        });

        // Card info may be null, which updateBankCard shows as no card. The verify info is only
        // passed on to the bind screen.
        bankCardInfo = (UserBindBankCardInfo) getIntent().getSerializableExtra("cardinfo");
        verifyInfo = (UserVerifyInfo) getIntent().getSerializableExtra(UserVerifyInfo.class.getSimpleName());
        updateBankCard(bankCardInfo);
        // An absent "totalcash" reads as 0, which is shown as "0".
        showBalance(getIntent().getLongExtra("totalcash", 0) / 1000f);
        amountInput.requestFocus();
    }

    /**
     * Null info hides the agent tag and card number and shows the no-card text. Otherwise payRoll
     * 0 shows the arrow and hides the agent tag, and any other payRoll does the reverse. The
     * number is shown only when bindBankCard is 1; it is tailNumber for payRoll 0 and
     * clientTailNumber otherwise, with null shown as empty.
     */
    private void updateBankCard(UserBindBankCardInfo cardInfo) {
        this.bankCardInfo = cardInfo;
        if (this.bankCardInfo == null) {
            agentView.setVisibility(View.GONE);
            bankCardText.setVisibility(View.GONE);
            bankNameText.setText(R.string.kk_payee_withdraw_no_card);
        } else {
            agentView.setVisibility(this.bankCardInfo.payRoll == 0 ? View.GONE : View.VISIBLE);
            bankCardArrow.setVisibility(this.bankCardInfo.payRoll == 0 ? View.VISIBLE : View.GONE);
            bankCardText.setVisibility(this.bankCardInfo.bindBankCard == 1 ? View.VISIBLE : View.GONE);
            if (this.bankCardInfo.bindBankCard == 1) {
                String number = this.bankCardInfo.payRoll == 0 ? this.bankCardInfo.tailNumber : this.bankCardInfo.clientTailNumber;
                bankCardText.setText(String.format(getString(R.string.kk_payee_bank_card_num), number == null ? "" : number));
            }
            bankNameText.setText(this.bankCardInfo.bindBankCard == 1
                            ? R.string.kk_payee_bank_icbc
                            : R.string.kk_payee_withdraw_no_card
            );
        }
        // 如果金额正确并且绑定了卡就可以提现
        confirmButton.setEnabled(isAmountValid() && hasBoundCard());
    }

    /**
     * Draws the same line as onAmountInput. An amount over the balance gives the red maximum
     * warning; otherwise it shows the formatted balance, with exactly 0 shown as "0".
     */
    private void showBalance(float balance) {
        this.balance = balance;
        if (amount > this.balance) {
            cashAmountText.setTextColor(getResources().getColor(R.color.kk_F7606D));
            cashAmountText.setText(R.string.kk_payee_withdraw_amount_max);
        } else {
            cashAmountText.setTextColor(getResources().getColor(R.color.kk_333333));
            cashAmountText.setText(String.format(getString(R.string.kk_payee_cash_amount), balance == 0 ? "0" : moneyFormat.format(this.balance)));
        }
        confirmButton.setEnabled(isAmountValid() && hasBoundCard());
    }

    // 是否已经绑卡
    private boolean hasBoundCard() {
        // Null card info counts as not bound.
        return bankCardInfo != null ? bankCardInfo.bindBankCard == 1 : false;
    }

    // 金额是否正确
    private boolean isAmountValid() {
        // With balance 350.5: 300 passes, 250 fails the multiple-of-100 test, 400 exceeds the
        // balance and 0 fails the minimum.
        return amount >= 100 && amount % 100 == 0 && amount <= balance;
    }

    /**
     * 金额填写
     * @param value 金额字符串
     */
    private void onAmountInput(String value) {
        // Integer.valueOf throws on input that does not fit an int, e.g. more than 10 digits; such
        // input is taken as the largest int. The
        // field presumably allows digits only, so empty maps to 0.
        try {
            amount = TextUtils.isEmpty(value) ? 0 : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            amount = Integer.MAX_VALUE;
        }
        // For example, input "12345678901" overflows to Integer.MAX_VALUE, which exceeds a balance
        // of 350.5, so the warning shows and confirm stays disabled.
        if (amount > balance) {
            cashAmountText.setTextColor(getResources().getColor(R.color.kk_F7606D));
            cashAmountText.setText(R.string.kk_payee_withdraw_amount_max);
        } else {
            cashAmountText.setTextColor(getResources().getColor(R.color.kk_333333));
            cashAmountText.setText(String.format(getString(R.string.kk_payee_cash_amount), balance == 0 ? "0" : moneyFormat.format(this.balance)));
        }
        confirmButton.setEnabled(isAmountValid() && hasBoundCard());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.left_bt) {
                ((BaseActivityCallback) callback).justLoggedIn.set(true);
                onBackPressed();

            } else if (v.getId() == R.id.btn_ok) {
                // Without a network nothing is submitted; only a toast is shown.
                if (!CommonUtil.isNetworkConnected()) {
                    CommonUtil.showShortToastById(WithdrawCashActivity.this, R.string.kk_home_error_no_network);
                    return;
                }
                // Sends the amount last parsed. The button is enabled only if isAmountValid and
                // hasBoundCard held at the last update.
                TaskRegistry.getInstance().submit(new GetAccountAuthReq(WithdrawCashActivity.this, amount, new ResultCallback<SimpleParser>() {
                    @Override
                    public void onResult(SimpleParser parser) throws Exception {
                        long code = parser.getCode();
                        if (parser.isSuccess()) {
                            // 提现成功，跳转页面
                            Intent intent = new Intent(WithdrawCashActivity.this, WithdrawCashResultActivity.class);
                            // Card info is non-null here because confirm needs a bound card.
                            // payRoll 0 sends tailNumber, otherwise clientTailNumber, matching the
                            // number shown on this screen.
                            intent.putExtra("cardnum", bankCardInfo.payRoll == 0 ? bankCardInfo.tailNumber : bankCardInfo.clientTailNumber);
                            intent.putExtra("amount", amount);
                            startActivity(intent);
                            finish();

                        } else if (code == 10000001L ||
                                code == 10000000L) {
                            // A message resource of 0 makes showErrorDialog use the generic error
                            // tip. shouldFinish false keeps this screen open after the dialog.
                            showErrorDialog(code, false, 0);

                        } else if (code == 5101060816L) {
                            // 身份证有问题
                            showErrorDialog(code, false, R.string.kk_payee_withdraw_error_id);

                        } else if (code == 5101060817L) {
                            // 身份信息有误
                            showErrorDialog(code, false, R.string.kk_payee_withdraw_error_illegal);

                        } else if (code == 5101060822L) {
                            // 被禁止
                            showErrorDialog(code, false, R.string.kk_payee_withdraw_forbid);

                        } else if (code == 5101060823L) {
                            // 被机构经纪禁止
                            showErrorDialog(code, false, R.string.kk_payee_withdraw_agent_forbid);

                        } else {
                            // Any code not matched above gets the common withdraw error.
                            showErrorDialog(code, false, R.string.kk_payee_withdraw_error_common);
                        }
                    }
                }));
            } else if (v.getId() == R.id.icbc_layout) {
                // 是账户经纪就不支持了
                if (bankCardInfo != null && bankCardInfo.payRoll != 1) {
                    gotoBindBankCard();
                }
            } else if (v.getId() == R.id.delete_button) {
                // Clearing goes through the watcher, so amount drops to 0 and confirm is disabled.
                amountInput.setText("");
                amountInput.requestFocus();
            }
        }
    };

    private void gotoBindBankCard() {
        Intent intent = new Intent(this, BindBankCardActivity.class);
        Bundle bundle = new Bundle();
        // Both objects go under their simple class names; verifyInfo may be null if the Intent had
        // none.
        bundle.putSerializable(UserBindBankCardInfo.class.getSimpleName(), bankCardInfo);
        bundle.putSerializable(UserVerifyInfo.class.getSimpleName(), verifyInfo);
        intent.putExtras(bundle);
        // Request code 1001 is matched in onActivityResult.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The card is reloaded whatever the result code, so a cancelled bind also triggers a
        // refresh.
        if (requestCode == 1001) {
            refreshBankCard();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 更新绑卡状态
     */
    protected void refreshBankCard() {
        TaskRegistry.getInstance().submit(new GetBindBankCardReq(this,
                new ResultCallback<GenericParser<UserBindBankCardInfo>>() {
                    @Override
                    public void onResult(GenericParser<UserBindBankCardInfo> parser) throws Exception {
                        if (parser.isSuccess()) {
                            // A success without data keeps the current card. A failure shows the
                            // generic tip and closes this screen once acknowledged.
                            if (parser.getData() != null) {
                                updateBankCard(parser.getData());
                            }
                        } else {
                            // 获取绑卡信息失败，不修改视图显示
                            showErrorDialog(parser.getCode(), true, 0);
                        }
                    }
                }));
    }

    protected void showErrorDialog(final long code, final boolean shouldFinish, int errorMsgRes) {
        // No dialog is shown while the activity is finishing. A resource id of 0 or less selects
        // the generic tip.
        if (!isFinishing()) {
            int msgRes = errorMsgRes > 0 ? errorMsgRes : R.string.kk_dialog_error_tip;
            CommonUtil.showSingleButtonDialog(this,
                    getString(msgRes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (shouldFinish) {
                                finish();
                            }
                        }
                    });
        }
    }
}

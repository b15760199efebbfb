/*
 * Lets the user pick a phone operator tab and a card value, type a card number and password, then
 * submits them as a card payment. Operator tabs call selectOperator, which reloads the adapter's
 * amount list and clears and locks both text fields; a grid click unlocks them. Two text watchers
 * keep the charge button on only while both fields hold text. The charge button checks login,
 * amount and both fields in turn, then calls payByCard on the CardPayCallback, directly or after a
 * warning dialog whose checkbox is saved in CommonSettings.
 */
package com.galmeto.fillmoney.newpay;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galmeto.fillmoney.newpay.callback.CardPayCallback;
import com.galmeto.fillmoney.newpay.callback.PayController;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.j.Config;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkfillmoney.R;
import com.galmeto.meshow.AppSettings;

public class MobileCardPayPage extends BasePayView {

    private CardPayCallback presenter;
    private GridView gridMoney;
    private MoneyOptionAdapter moneyAdapter;
    private TextView mobileTab;
    private TextView unicomTab;
    private TextView telecomTab;

    /**
     * 0, 1 or 2, matching the adapter's operator types and the chosen tab; sent with every card
     * payment.
     */
    private int operatorType = 0;
    private EditText cardAccountEdit;
    private EditText cardPwdEdit;
    /**
     * Amount captured when the charge press passes its checks, reused by the dialog's confirm
     * button.
     */
    private int selectedMoney2;

    public MobileCardPayPage(Context context, View rootView, PayController presenter) {
        super(context, rootView, presenter);
        // addWatchers dereferences both edit fields, which initViews assigns, so they must be set
        // by this point; the watcher fields are instance initializers, which Java runs after
        // super() returns, so they are non-null here.
        addWatchers();
    }

    @Override
    protected void initViews() {
        super.initViews();

        mobileTab = (TextView) findView(R.id.kk_mobile);
        // Mobile starts highlighted to match operatorType 0 and adapter type 0 set below.
        mobileTab.setSelected(true);
        unicomTab = (TextView) findView(R.id.kk_unicom);
        telecomTab = (TextView) findView(R.id.kk_telecom);
        mobileTab.setOnClickListener(clickListener);
        unicomTab.setOnClickListener(clickListener);
        telecomTab.setOnClickListener(clickListener);
        nobleTip.setVisibility(View.VISIBLE);

        chargeBarName.setText(R.string.kk_pay_card_money);

        gridMoney = (GridView) findView(R.id.grid_money_choise);
        moneyAdapter = new MoneyOptionAdapter(this.context);
        moneyAdapter.setOperator(0);
        gridMoney.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                moneyAdapter.setSelectedPosition(position);
                selectMoney(moneyAdapter.getSelectedAmount());
                // Undoes the setFocusable(false) from selectOperator so the card fields can be
                // typed into once an amount is chosen.
                cardAccountEdit.setFocusableInTouchMode(true);
                cardAccountEdit.setFocusable(true);
                cardAccountEdit.requestFocus();
                cardPwdEdit.setFocusableInTouchMode(true);
                cardPwdEdit.setFocusable(true);

                CommonUtil.showLoginCheck(context);
                StatRemark.insertPage(context, "114", "11405");
            }
        });

        gridMoney.setAdapter(moneyAdapter);

        // Assigned after the grid listener is registered; the listener reads these fields only on
        // a click, by which point they are set.
        cardAccountEdit = (EditText) findView(R.id.card_account_edit);
        cardAccountEdit.setOnClickListener(clickListener);
        cardPwdEdit = (EditText) findView(R.id.card_account_pwd);
        cardPwdEdit.setOnClickListener(clickListener);
        // Turned on only by the watchers once both card fields hold text.
        chargeButton.setEnabled(false);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard for whichever card field holds focus, falling back to the
                // password field.
                if (cardAccountEdit.hasFocus()) {
                    CommonUtil.hideKeyboard(context, cardAccountEdit);
                } else {
                    CommonUtil.hideKeyboard(context, cardPwdEdit);
                }
            }
        });
    }

    @Override
    protected void bindCallback(PayController presenter) {
        this.presenter = (CardPayCallback) presenter;
    }

    @Override
    protected Config getSelectedPackage() {
        // Null when no channel config has loaded.
        return channelConfig == null ? null : channelConfig.getTypeFourEntry();
    }

    private void addWatchers() {
        cardAccountEdit.addTextChangedListener(accountWatcher);
        cardPwdEdit.addTextChangedListener(pwdWatcher);
    }

    @Override
    protected boolean loadConfig() {
        super.loadConfig();
        if (moneyAdapter != null) {
            selectMoney(moneyAdapter.getSelectedAmount());
        }
        return true;
    }

    @Override
    protected void onViewClicked(View v) {
        int id = v.getId();
        // Each tab switches operator, then highlights only itself among the three and records a
        // stat page.
        if (id == R.id.kk_mobile) {
            selectOperator(0);
            mobileTab.setSelected(true);
            unicomTab.setSelected(false);
            telecomTab.setSelected(false);
            StatRemark.insertPage(context, "114", "11402");
        } else if (id == R.id.kk_unicom) {
            selectOperator(1);
            mobileTab.setSelected(false);
            unicomTab.setSelected(true);
            telecomTab.setSelected(false);
            StatRemark.insertPage(context, "114", "11403");
        } else if (id == R.id.kk_telecom) {
            selectOperator(2);
            mobileTab.setSelected(false);
            unicomTab.setSelected(false);
            telecomTab.setSelected(true);
            StatRemark.insertPage(context, "114", "11404");
        }
            else if (id == R.id.charge_btn) {
            if (AppSettings.getInstance().needLogin()) {
                CommonUtil.startLogin(context);
            } else {
                selectedMoney2 = moneyAdapter.getSelectedAmount();
                // Checks run in order amount, card number, password; the first failure shows its
                // toast and stops. 0 means no grid item is selected, as right after an operator
                // switch.
                if (selectedMoney2 <= 0) {
                    CommonUtil.showShortToastById(context, R.string.set_money_no_card_selected);
                    return;
                }
                final String cardaccount = cardAccountEdit.getText().toString();
                if (TextUtils.isEmpty(cardaccount)) {
                    CommonUtil.showShortToastById(context, R.string.card_account);
                    return;
                }
                final String cardpwd = cardPwdEdit.getText().toString();
                if (TextUtils.isEmpty(cardpwd)) {
                    CommonUtil.showShortToastById(context, R.string.card_pwd);
                    return;
                }
                // The keyboard is hidden for both fields since either may own it.
                CommonUtil.hideKeyboard(context, cardPwdEdit);
                CommonUtil.hideKeyboard(context, cardAccountEdit);
                if (CommonSettings.getInstance().isShowMobileCardPayTip()) {
                    final CustomDialog.AlertDialogBuilder dialog = new CustomDialog.AlertDialogBuilder(
                            context);
                    SpannableString span=new SpannableString(getStringRes(R.string.kk_mobile_card_pay_tip));
                    // Colors characters 7 to 18 of the tip text; setSpan throws if that string is
                    // shorter than 19 characters.
                    span.setSpan(new ForegroundColorSpan(getColorRes(R.color.kk_f52359)),7,19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dialog.setMessage(span);
                    dialog.setCheckboxChecked(false);
                    dialog.setCancelable(false);
                    dialog.setCheckBox(true,context.getString(R.string.kk_no_more_tip));
                    // The dialog ignores back presses, so this button's cancel() is what reaches
                    // the cancel listener below.
                    dialog.setNegativeButton(R.string.kk_return_modify, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.setPositiveButton(R.string.kk_continue_pay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            if (presenter != null) {
                                // Sends the validated amount and the adapter's current amount,
                                // plus operator, card number, password and pay bundle.
                                presenter.payByCard(selectedMoney2, moneyAdapter.getSelectedAmount(),operatorType, cardaccount, cardpwd, createPayBundle());
                            }
                            // A checked box stops the tip from showing on later payments;
                            // unchecked keeps it on.
                            if (dialog.isChecked()) {
                                CommonSettings.getInstance().setShowMobileCardPayTip(false);
                            } else {
                                CommonSettings.getInstance().setShowMobileCardPayTip(true);
                            }
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog1) {
                            // Saves the checkbox the same way when the user goes back to edit, so
                            // the choice sticks on either button.
                            if (dialog.isChecked()) {
                                CommonSettings.getInstance().setShowMobileCardPayTip(false);
                            } else {
                                CommonSettings.getInstance().setShowMobileCardPayTip(true);
                            }
                        }
                    });
                    dialog.create().show();
                } else {
                    // With the tip turned off, payment goes straight through with the same
                    // arguments.
                    if (presenter != null) {
                        presenter.payByCard(selectedMoney2, moneyAdapter.getSelectedAmount() ,operatorType, cardaccount, cardpwd, createPayBundle());
                    }
                }
            }
        }
    }

    /**
     * @param i 选择运营商
     */
    private void selectOperator(int i) {
        // The adapter resets its selection to -1 here, so selectMoney then receives 0 and the user
        // must pick an amount again.
        operatorType = i;
        moneyAdapter.setOperator(i);
        // Locks both fields until a grid click restores focusability; clearing the text fires the
        // watchers, which turn the charge button off.
        cardAccountEdit.setFocusable(false);
        cardAccountEdit.setText("");
        cardPwdEdit.setFocusable(false);
        cardPwdEdit.setText("");
        selectMoney(moneyAdapter.getSelectedAmount());
    }

    private TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enables charging only when this field and the password field both hold text; the
            // amount is checked later, on press.
            if (TextUtils.isEmpty(s.toString())) {
                chargeButton.setEnabled(false);
            } else {
                if (TextUtils.isEmpty(cardPwdEdit.getText().toString())) {
                    chargeButton.setEnabled(false);
                } else {
                    chargeButton.setEnabled(true);
                }
            }
        }
    };

    private TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Mirror of accountWatcher with the fields swapped, so the button state does not
            // depend on which field changed last.
            if (TextUtils.isEmpty(s.toString())) {
                chargeButton.setEnabled(false);
            } else {
                if (TextUtils.isEmpty(cardAccountEdit.getText().toString())) {
                    chargeButton.setEnabled(false);
                } else {
                    chargeButton.setEnabled(true);
                }
            }
        }
    };
}

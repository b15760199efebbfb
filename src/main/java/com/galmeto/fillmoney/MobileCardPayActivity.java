/*
 * Card-based payment screen. MobileCardPayPage collects the card data and calls payByCard on this
 * activity's listener. That call submits a PaymentOrderRequest carrying a locally built order id.
 * Two session codes open a relogin dialog. Code 0 stores the balance, reports success and finishes
 * with RESULT_OK. Any other code shows a matching message and calls handlePayFailure. Page
 * statistics are recorded on resume, on back and when the left button is tapped.
 */
package com.galmeto.fillmoney;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.galmeto.fillmoney.newpay.CommonPayActivity;
import com.galmeto.fillmoney.newpay.MobileCardPayPage;
import com.galmeto.fillmoney.newpay.callback.CardPayCallback;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.MoneyParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.kkfillmoney.R;
import com.galmeto.order.request.PaymentOrderRequest;

import java.text.SimpleDateFormat;

/**
 * 手机卡充值
 */
public class MobileCardPayActivity extends CommonPayActivity {
    private final String tag = "MobileCardPayActivity";
    private MobileCardPayPage payHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_moblie_card_pay_layout);

        // payListener is a field initializer, so it is already set when onCreate passes it here,
        // even though it is declared further down.
        payHelper = new MobileCardPayPage(this, findViewById(R.id.mobile_card_root), payListener);

        TextView titleView = (TextView) findViewById(R.id.kk_title_text);
        titleView.setText(R.string.kk_mobile_card_payment);

        findViewById(R.id.left_bt).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // finish() does not stop execution, so this statistic is still recorded after the
                // close request.
                StatRemark.insertPage(MobileCardPayActivity.this, "114", "98");
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        StatRemark.insertPage(this, "114", "99");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StatRemark.insertPage(this, "114", "97");
    }

    private CardPayCallback payListener = new CardPayCallback() {
        @Override
        public void onReloadRequested() {
            // Reload requests are deliberately ignored on this screen.
            ;
        }

        @Override
        public void payByCard(int channel, int configId, int money, String cardNumber, String cardPassword, Bundle args) {
            // args are kept in payBundle before the request goes out, so they are stored even when
            // the request later fails.
            payBundle = args;
            requestFillMoney(channel, configId, money, cardNumber, cardPassword);

        }

        @Override
        public void onError(String msg) {
            showPayError(msg);
        }

        @Override
        public void onBack() {
            finish();
        }
    };



    private CustomProgressDialog loadingDialog;

    private void showLoading(int message) {
        // A new dialog replaces the field on every call; hideLoading dismisses only the most
        // recent one.
        loadingDialog = new CustomProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(message));
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the reference makes a second hideLoading call a no-op.
            loadingDialog = null;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private static String buildOrderId() {
        final String APP_ID = "191180";
        SimpleDateFormat orderFormat = new SimpleDateFormat("yyyyMMdd");
        long time = System.currentTimeMillis();
        // Date prefix, fixed app id, then the current milliseconds divided by 10. For example,
        // 123456789 ms gives the suffix 12345678, so two calls within the same 10 ms on the same
        // day yield the same id.
        return orderFormat.format(time) + "-" + APP_ID + "-" + (time / (10));

    }

    private void requestFillMoney(int channel, int configId, int money, String cardNumber, String cardPassword) {
        DebugLog.error(tag, "fillMoney start");
        showLoading(R.string.payment_getting_order);
        // Final so the response callback can attach the same id to the recharge statistic.
        final String outOrderId = buildOrderId();

        TaskRegistry.getInstance().submit(new PaymentOrderRequest(channel, configId,
                cardNumber, cardPassword, money, roomId, 0, "", outOrderId, new ResultCallback<MoneyParser>() {
            @Override
            public void onResult(MoneyParser response) throws Exception {
                DebugLog.error(tag, "fillMoney resp");
                // Dismissed before any branch, so the dialog disappears for every response code.
                hideLoading();
                long code = response.getCode();
                // These two codes end the session: a relogin dialog is shown unless the screen is
                // closing, and handlePayFailure is not called.
                if (code == 30001005 || code == 30001007) {
                    if (!isFinishing()) {
                        CommonUtil.showReloginDialog(MobileCardPayActivity.this, getString(R.string.app_name), getString(R.string.kk_error_http_invalid_token), false);

                    }
                    return;
                }
                if (code == 0) {
                    // Only a positive showMoney is stored; 0 or a negative value leaves the
                    // previous setting unchanged.
                    if (response.showMoney > 0) {
                        CommonSettings.getInstance().setProfileId(response.showMoney);
                    }
                    CommonUtil.showShortToastById(MobileCardPayActivity.this, R.string.kk_fill_money_success);
                    StatRemark.insertRechargeRemark(null, CommonSettings.getInstance().getPendingTag(), "90", outOrderId);
                    // Success is reported and RESULT_OK set before finish, so the caller receives
                    // the OK result.
                    notifyPaySuccess();
                    setResult(RESULT_OK);
                    finish();
                    StatRemark.insertPage(MobileCardPayActivity.this, "114", "11409");
                } else {
                    DebugLog.error(tag, "fillMoney failed->" + code);
                    // Code 91 shows a timeout message, 5040150 shows the limit with
                    // response.maxAmount filled in, 5040151 shows the limit message, and any other
                    // code is mapped through ErrorMessages.
                    if (code == 91) {
                        CommonUtil.showMessage(MobileCardPayActivity.this, getString(R.string.kk_error_payment_timeout));
                    } else if (code == 5040150) {
                        CommonUtil.showLongToast(
                                MobileCardPayActivity.this,
                                getString(R.string.payment_get_order_failed_limit_amount,
                                        String.valueOf(response.maxAmount)));
                    } else if (code == 5040151) {
                        CommonUtil.showLongToast(
                                MobileCardPayActivity.this,
                                getString(R.string.payment_get_order_failed_limit_actor));
                    } else
                        CommonUtil.showMessage(MobileCardPayActivity.this, ErrorMessages.getErrorMessage(code));
                    // Reached for every nonzero code except the two session codes, which return
                    // earlier.
                    handlePayFailure();
                }
            }
        }));
    }
}

/*
 * Runs a fixed-amount carrier-billing top-up. FixedAmountPayPage collects the amount, message and
 * phone; this activity asks the server for an order and hands it to the Unicom SDK's payOnline.
 * When the SDK reports flag 1, the activity polls the server for the recharge result. It then
 * either finishes with RESULT_OK, offers one manual retry, or reports failure. Shared fields carry
 * state between these steps: phoneNumber and orderId go from ordering to payment and polling,
 * loadingDialog spans every async step, and retryStage limits the retry dialog to one showing.
 */
package com.galmeto.kkmorepay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.payment.response.RechargeResponse;
import com.galmeto.payment.response.OrderCallbackResponse;
import com.galmeto.order.request.QueryQQPayResultRequest;
import com.galmeto.order.request.ReportRequest;
import com.galmeto.fillmoney.newpay.CommonPayActivity;
import com.galmeto.fillmoney.newpay.FixedAmountPayPage;
import com.galmeto.fillmoney.newpay.callback.FixedPayCallback;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.ChannelType;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.unicom.dcLoader.Utils;

import java.util.StringTokenizer;

public class UnicomPayActivity extends CommonPayActivity {
    private final String logTag = "MobileCardPayActivity";

    private String phoneNumber;
    private String lastMessage;
    private String macAddress;
    private String channelId;
    private String appVersion;
    private String orderId;
    private String orderExtra;

    // 充值请求状态
    private static int STATE_NONE = 0; // 充值请求处理中
    private static int STATE_SUCCESS = 1; // 充值请求处理成功
    private static int STATE_FAILED = 2; // 充值请求处理失败

    private FixedAmountPayPage payController;
    /**
     * Receives the pay page's events. onOrderRequested stores the phone and message before
     * ordering, because handleOrderResult later reads phoneNumber.
     */
    private FixedPayCallback payCallback = new FixedPayCallback() {

        @Override
        public void onReloadRequested() {

        }

        @Override
        public void onBack() {
            // Going back just closes the activity without setting a result.
            finish();
        }

        @Override
        public void onPayFailed(String e) {
            showPayError(e);
        }

        @Override
        public void onOrderRequested(int amount, String message, String phone, Bundle b) {
            payBundle = b;
            phoneNumber = phone;
            lastMessage = message;
            requestOrder(amount, message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_unicom_pay_layout);
        View root = findViewById(R.id.unicom_root);
        payController = new FixedAmountPayPage(this, root, payCallback);

        // set title
        ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_unicom_payment);
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This must run before any order request, because requestOrder sends macAddress, channelId
        // and appVersion.
        loadDeviceInfo();
        loadAppInfo();
    }

    private void loadDeviceInfo() {
        macAddress = CommonUtil.getMacAddress2();
        if (macAddress != null) {
            // Colons are removed, so aa:bb:cc becomes aabbcc; a null address stays null and is
            // sent as it is.
            macAddress = macAddress.replaceAll(":", "");
        }
        channelId = CommonUtil.getDeviceId2();
        appVersion = CommonUtil.getLocalIpAddress();
        StringTokenizer st;
        String sRet = "";
        try {
            // 每段补足三位后拼接
            st = new StringTokenizer(appVersion, ".");
            while (st.hasMoreElements()) {
                String sTemp = (String) st.nextElement();
                if (sTemp.length() == 1) {
                    sTemp = "00" + sTemp;
                } else if (sTemp.length() == 2) {
                    sTemp = "0" + sTemp;
                }
                sRet = sRet + sTemp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If tokenizing throws, for example on a null string from the constructor, the partial
        // result is still stored, which is empty in the null case.
        appVersion = sRet;
    }

    private void loadAppInfo() {
        getString(R.string.company_name);
        getString(R.string.app_name);
        String serviceHotline = AppConfig.serviceHotline;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.info(logTag, "resultCode=" + requestCode);
        // Only RESULT_OK with request code 15 counts as success. RESULT_OK with any other code
        // falls to the failure branch, while RESULT_CANCELED is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 15) { // 支付成功
            notifyPaySuccess();
            setResult(Activity.RESULT_OK);
            finish();
        } else if (resultCode != Activity.RESULT_CANCELED) { // 支付返回失败
            handlePayFailure();
        }
    }

    private CustomProgressDialog loadingDialog = null;

    private void requestOrder(final int amount, final String merchantId) {
        // Any earlier loading dialog is dismissed first, so loadingDialog never loses track of an
        // open one.
        dismissLoading();
        // On the internal autotest channel nothing is shown or submitted, so no order or payment
        // follows.
        if (!ChannelType.CHANNEL_INTERNAL_AUTOTEST.matchesChannelId(CommonSettings.getInstance().getAppChannel())) {
            // The dialog is skipped while the activity is finishing, but the request is still
            // sent.
            if (!isFinishing()) {
                loadingDialog = CommonUtil.showProgressDialog(this, null,
                        getString(R.string.payment_getting_order), false, true);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
            }
            // The amount is multiplied by 100 before sending, so 5 becomes 500. The user's message
            // travels in the parameter named merchantId.
            TaskRegistry.getInstance().submit(new ReportRequest(amount*100, roomId , appVersion, channelId, macAddress, merchantId, 0, "", "",
                    new ResultCallback<OrderCallbackResponse>() {
                        @Override
                        public void onResult(OrderCallbackResponse response) throws Exception {
                            handleOrderResult(response, amount);
                        }
                    }));
        }
    }

    private void handleOrderResult(OrderCallbackResponse response, final int amount) {
        dismissLoading();
        final long lRet = response.getCode();
        // Codes 30001005 and 30001007 lead to the re-login dialog at the end; every other code is
        // handled by the chain below.
        if (lRet != 30001005 && lRet != 30001007) {
            if (lRet == 5040126) {
                Toast.makeText(this, R.string.kk_fill_money_chinaunicom_quota, Toast.LENGTH_SHORT).show();
            } else if (lRet == 0) {
                try {
                    // orderId is kept for the later result queries in queryPayResult and the retry
                    // dialog.
                    orderId = response.orderId;
                    orderExtra = response.callback;
                    Integer itemNum = amount;
                    String strProductName = getResources().getString(R.string.unicom_pay_props);
                    String strFee = itemNum * 600 + strProductName;
                    if (CommonUtil.isUnicomNetwork()) {
                    }
                    // The payment code is the last three characters of phoneNumber. A null or
                    // shorter string throws here and ends in the unknown-error toast from the
                    // catch below.
                    String payCode = phoneNumber.substring(phoneNumber.length() - 3);
                    // PayResultHandler receives the SDK's outcome and starts the result polling.
                    Utils.getInstances().payOnline(this, payCode, "0", orderId,
                            new PayResultHandler());
                    // The remark is recorded only when the server returned a non-empty order id.
                    if (!TextUtils.isEmpty(orderId)) {
                        StatRemark.insertRechargeRemark(null,
                                CommonSettings.getInstance().getPendingTag(), "90", orderId);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    CommonUtil.showShortToastById(this, R.string.payment_unknown_error);
                }
            } else if (lRet == 103) {
                CommonUtil.showShortToastById(this, R.string.payment_get_order_failed);
            } else if (lRet == 5040151) {
                CommonUtil.showLongToast(this, getString(R.string.payment_get_order_failed_limit_actor));
            } else if (lRet == 103) {
                CommonUtil.showShortToastById(this, R.string.payment_get_order_failed);
            } else {
                CommonUtil
                        .showShortToastById(this, R.string.payment_get_order_failed_network);
            }

        } else {
            if (!isFinishing()) {
                CommonUtil.showReloginDialog(this, getString(R.string.app_name),
                        getString(R.string.kk_error_http_invalid_token), false);
            }
        }
    }

    /**
     * The field is cleared after dismissing, so a second call does nothing.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Handles the server's reply to a result query with the same code split as handleOrderResult.
     * For code 0 the status field decides the outcome, and code 91 leads to the retry path.
     */
    private void handlePayResult(RechargeResponse response) {
        dismissLoading();
        final long lRet = response.getCode();
        if (lRet != 30001005 && lRet != 30001007) {
            if (lRet == 5040126) {
                Toast.makeText(this, R.string.kk_fill_money_chinaunicom_quota, Toast.LENGTH_SHORT).show();
            } else if (lRet == 0) {
                int payStatus = response.status; // 状态
                long profileTime = response.money;
                if (payStatus == (STATE_SUCCESS)) {
                    // response.money is compared with the stored profile time and written through
                    // setProfileId only when it is larger.
                    if (CommonSettings.getInstance().getProfileTime() < profileTime) {
                        CommonSettings.getInstance().setProfileId(profileTime);
                    }
                    CommonUtil.showShortToastById(this, R.string.kk_fill_money_success);
                    notifyPaySuccess();
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (payStatus == (STATE_NONE) && retryStage == 119) {
                    showRetryDialog(R.string.kk_fill_money_retry, R.string.kk_get_meshow_money_refresh, 120);
                } else {
                    CommonUtil.showShortToastById(this, R.string.kk_pay_failed);
                    handlePayFailure();
                }
            } else if (lRet == 91 && retryStage == 119) {
                showRetryDialog(R.string.kk_fill_money_retry, R.string.kk_get_meshow_money_refresh, 120);
            } else if (lRet == 91 && retryStage == 120) {
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setMessage(getResources().getString(R.string.kk_get_meshow_money_failed));
                builder.setPositiveButton(R.string.kk_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.create().show();
                return;
            } else {
                CommonUtil.showShortToastById(this, R.string.kk_fill_money_network_falied);
                handlePayFailure();
            }
        } else {
            if (!isFinishing()) {
                CommonUtil.showReloginDialog(this, getString(R.string.app_name),
                        getString(R.string.kk_error_http_invalid_token),false);
            }
        }

    }

    /**
     * Starts at 119 and changes only to 120, through showRetryDialog; the two values decide
     * whether a retry can still be offered.
     */
    private int retryStage = 119;

    /**
     * Records the stage, then shows a non-cancelable dialog with the title resource as its
     * message. Its button reopens the waiting dialog and queries orderId again, which feeds back
     * into handlePayResult.
     */
    private void showRetryDialog(int buttonText, int title, int stage) {
        retryStage = stage;
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(getResources().getString(title));
        builder.setCancelable(Boolean.valueOf(false));
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadingDialog = CommonUtil.showProgressDialog(UnicomPayActivity.this, null,
                        getResources().getString(R.string.kk_paymoney_wait), false, false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
                queryPayResult(orderId);
            }
        });
        builder.create().show();
    }

    /**
     * The reply goes to handlePayResult, which may show the retry dialog and so call here once
     * more.
     */
    void queryPayResult(String orderId) {
        TaskRegistry.getInstance().submit(new QueryQQPayResultRequest(orderId, 9, new ResultCallback<RechargeResponse>() {
            @Override
            public void onResult(RechargeResponse response) throws Exception {
                handlePayResult(response);
            }
        }));
    }


    /**
     * Callback for payOnline. Flag 1 starts polling, flag 2 shows the SDK's error text, and any
     * other flag is ignored, leaving the user on the page.
     */
    public class PayResultHandler implements Utils.UnipayPayResultListener {
        @Override
        public void PayResult(String payCode, int flag, int cmCode, String error) {
            DebugLog.info(logTag, "paycode = " + payCode + " flag = " + flag + " flag2 = " + cmCode + " error = " + error);
            switch (flag) {
                case 1:
                    // This waiting dialog replaces the loadingDialog reference, and
                    // handlePayResult dismisses it when the reply arrives.
                    loadingDialog = CommonUtil.showProgressDialog(UnicomPayActivity.this, null,
                            getResources().getString(R.string.kk_paymoney_wait), false, false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setCancelable(false);
                    queryPayResult(orderId);
                    break;
                case 2:
                    CommonUtil.showMessage(UnicomPayActivity.this, error);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Unicom SDK receives resume here and pause below, so it follows the activity's
        // lifecycle.
        Utils.getInstances().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.getInstances().onPause(this);
    }
}

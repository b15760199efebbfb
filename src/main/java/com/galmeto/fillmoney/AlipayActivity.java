/*
 * Runs one Alipay recharge: it reads the amount, room and pay type from the launching intent, gets
 * a signed order from the server, and hands it to AlipayPayer. The payer reports back through
 * AlipayResultHandler, which parses the result status. For pay type 0 the handler then queries the
 * balance, and onFillResult either confirms the top-up or offers a retry dialog. On Unicom
 * networks an Alipay plugin must be installed first, so ensurePluginReady runs before createOrder.
 * The outcome goes back to the caller through finishWithResult: RESULT_OK with the order id, or
 * -100.
 */
package com.galmeto.fillmoney;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.ChannelType;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.parser.PaySignParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.CustomDialog.AlertDialogBuilder;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.kkfillmoney.R;
import com.galmeto.pay.AssetInfo;
import com.galmeto.pay.PayOrder;
import com.galmeto.order.request.OrderDetailRequest;
import com.galmeto.order.request.QueryBalanceRequest;
import com.galmeto.order.request.VersionRequest;
import com.galmeto.payment.response.KasOrderResponse;
import com.galmeto.payment.response.MoneyResponse;

import java.io.File;
import java.lang.ref.WeakReference;

public class AlipayActivity extends BaseActivity {
	
    private static final String TAG = AlipayActivity.class.getSimpleName();
    
    /**
     * Read from the intent, with 0 when the extra is missing; it is sent with the order and the
     * balance query.
     */
    private long roomId ;
    /**
     * 0 means the balance is queried after a successful payment; 1 and 2 finish right away with
     * RESULT_OK and are sent as the order's payType string.
     */
    private int payType;
    private String goodId;
    /**
     * Only one loading dialog is tracked at a time; dismissLoading clears it before a new one is
     * shown.
     */
    private CustomProgressDialog loadingDialog = null;
    private int bonusFlag = 0;
    private int extraSource = 0;
    private String orderId ;
    /**
     * Built with the activity, so callbacks queued before onDestroy are removed there.
     */
    private AlipayResultHandler resultHandler = new AlipayResultHandler(this);
    /**
     * Retry-dialog state for onFillResult: 119 until the first "refresh" dialog is shown, then
     * 120, after which a failed query shows the final failure dialog instead.
     */
    private int dialogState = 119;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_charging_layout);

        Intent intent = getIntent();
        roomId = intent.getLongExtra("PaymentMethods.roomid", 0);

        // On Unicom networks the plugin check runs here with version checking, and again from
        // createOrder without it.
        if (CommonUtil.isUnicomNetwork()) {
            ensurePluginReady(true);
        }
        long money = intent.getLongExtra("money", 0);
        
        payType = intent.getIntExtra("pay_type", 0);
        
        goodId = intent.getStringExtra("good_id");
        // The order request starts before the title and back button are set up; the response
        // arrives later through the task callback.
        createOrder(money);
        TextView title = (TextView) this.findViewById(R.id.kk_title_text);
        title.setText(R.string.kk_give_money);
        
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AlipayActivity.this.finish();
            }
        });
    }

    /**
     * Returns true only when the plugin is already installed. When it is not installed, the APK at
     * tempApkPath is installed if it has content (File.length() is 0 for a missing file), or a
     * background thread looks up a plugin no older than "1.0.0"; either way the result is false,
     * so createOrder stops. When installed and bAutoCheckVersion is set, a thread compares the
     * server plugin with the temp APK's versionName and reinstalls only if a file name comes back.
     */
    private boolean ensurePluginReady(boolean bAutoCheckVersion) {
        if (!isFinishing()) {
            loadingDialog = CommonUtil.showLoadingDialog(this, null,
                    getString(R.string.fill_money_alipay_plugin_check), false,
                    true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        final AlipayPluginHelper helper = new AlipayPluginHelper(this);
        if (!helper.isInstalled()) {
            // The check dialog is dismissed before any install UI appears, so it never sits over
            // the installer.
            dismissLoading();
            File f = new File(AppConfig.tempApkPath);
            if (f.length() > 0) {
                helper.installFromFile(this, AppConfig.tempApkPath);
            } else {
                Thread checkThread = new Thread() {
                    @Override
                    public void run() {
                        String fileName = helper.checkPluginVersion("1.0.0");
                        if (fileName != null) {
                            // The worker thread gets its own Looper before installPlugin or the
                            // toast; quitSafely lets Looper.loop() run what they queued here and
                            // return, so the thread ends once the check is done.
                            Looper.prepare();
                            helper.installPlugin(AlipayActivity.this, fileName, false);
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        } else {
                            Looper.prepare();
                            CommonUtil.showShortToastById(AlipayActivity.this, R.string.alipay_plugin_check_failed);
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        }
                    }
                };
                checkThread.start();
            }
        } else {
            if (bAutoCheckVersion) {
                File f = new File(AppConfig.tempApkPath);
                if (f.length() > 0) {
                    final PackageInfo pInfo = AlipayPluginHelper.getPackageInfo(this, AppConfig.tempApkPath);
                    Thread checkThread = new Thread() {
                        @Override
                        public void run() {
                            String fileName = helper.checkPluginVersion(pInfo.versionName);
                            if (!TextUtils.isEmpty(fileName)) {
                                Looper.prepare();
                                helper.installPlugin(AlipayActivity.this, fileName, true);
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                            } else {
                                DebugLog.info(TAG, "is new version");
                            }
                        }
                    };
                    checkThread.start();
                }
            }
            dismissLoading();
            return true;
        }
        return false;
    }

    /**
     * Package-private so the result handler and the callbacks can call it; exceptions from
     * dismissing a dialog on a closing window are only printed.
     */
    void dismissLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (resultHandler != null) {
            // A null token removes every pending callback and message, so no payment result
            // reaches a destroyed activity.
            resultHandler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * The balance request reports back through onFillResult; the retry dialog's button calls this
     * again.
     */
    private void queryPayResult(long roomId) {
        TaskRegistry.getInstance().submit(new QueryBalanceRequest(new ResultCallback<MoneyResponse>() {
            @Override
            public void onResult(MoneyResponse response) throws Exception {
                onFillResult(response);
            }
        }, roomId));
    }

    /**
     * finished stays true unless the server returns code 0 with a numeric money value greater than
     * the stored profile time. In that case the value is saved, the balance is refreshed, the
     * activity finishes with success, and an app message carries the money and room id. Every
     * other case falls through to the dialog chain keyed by dialogState. A non-numeric money
     * string is logged and also falls through.
     */
    void onFillResult(MoneyResponse response) {
        dismissLoading();
        boolean finished = true;
        long code = response.getCode();
        // Either of these two codes shows the relogin dialog and skips the retry dialogs entirely.
        if (code == 30001005L
                || code == 30001007L) {
            if (!isFinishing()) {
                CommonUtil.showReloginDialog(this,
                        getString(R.string.app_name),
                        getString(R.string.kk_error_http_invalid_token), false);
            }
        } else {
            if (code == 0 && !TextUtils.isEmpty(response.money)) {
                try {
                    long profileId = Long.parseLong(response.money);
                    long time = CommonSettings.getInstance().getProfileTime();
                    if (time < profileId) {
                        CommonSettings.getInstance().setProfileId(profileId);
                        CommonUtil.showShortToastById(this, R.string.kk_fill_money_success);
                        finished = false;
                        refreshBalance();
                        finishWithResult(true);
                        int couponCount = CommonSettings.getInstance().getCouponCount();
                        if (bonusFlag != 0 && couponCount != 0) {
                            // The coupon count is decremented only when bonusFlag is set and the
                            // count is non-zero, so it never goes below zero here.
                            CommonSettings.getInstance().setCouponCount(couponCount - 1);
                        }
                        MessageCenter.getInstance().dispatch(
                                new AppMessage(10005030,
                                        0L,
                                        0, response.money, "" + roomId,
                                        null));
                        finished = false;
                    }
                } catch (NumberFormatException e) {
                    DebugLog.error(TAG, e.getMessage());
                }
            }

            // The first failed check shows a non-cancelable dialog whose button queries again. A
            // second failure shows the final message, and its button closes the activity.
            if (finished && dialogState == 119) {
                dialogState = 120;
                AlertDialogBuilder dlgBuilder = new AlertDialogBuilder(AlipayActivity.this);
                dlgBuilder.setTitle(getResources().getString(R.string.app_name));
                dlgBuilder.setMessage(getResources().getString(R.string.kk_fill_money_success));
                dlgBuilder.setCancelable(false);
                dlgBuilder.setPositiveButton(R.string.kk_fill_money_refresh, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        queryPayResult(roomId);
                    }
                });
                CustomDialog dlg = dlgBuilder.create();
                dlg.show();
            } else if (finished && dialogState == 120) {
                AlertDialogBuilder dlgBuilder = new AlertDialogBuilder(AlipayActivity.this);
                dlgBuilder.setTitle(getResources().getString(R.string.app_name));
                dlgBuilder.setMessage(getResources().getString(R.string.kk_get_meshow_money_failed));
                dlgBuilder.setMessageColor(R.color.kk_style_color);
                dlgBuilder.setPositiveButton(R.string.kk_s_i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                CustomDialog dlg = dlgBuilder.create();
                dlg.show();
            }
        }
    }
    /**
     * Saves the response's coins and points into the first-recharge package id and status
     * settings; a null orderInfo leaves both unchanged.
     */
    private void refreshBalance() {
        TaskRegistry.getInstance().submit(new VersionRequest(new ResultCallback<KasOrderResponse>() {
            @Override
            public void onResult(KasOrderResponse response) throws Exception {
                AssetInfo orderInfo = response.orderInfo;
                if (orderInfo != null) {
                    int coins = orderInfo.coins;
                    int points = orderInfo.points;
                    CommonSettings.getInstance().setFirstRechargePackageId(coins);
                    CommonSettings.getInstance().setFirstRechargeStatus(points);
                }
            }
        }));
    }

    /**
     * Success returns the order id recorded by createOrder's callback. Failure returns the custom
     * code -100 with no data.
     */
    private void finishWithResult(boolean successful) {
        if (successful) {
            Intent i = new Intent();
            i.putExtra("order_id", orderId);
            setResult(RESULT_OK, i);
            finish();
        } else {
            setResult(-100);
            finish();
        }
    }

    private void createOrder(long money) {

        // Test-channel builds return before any dialog or request, so the activity stays open with
        // no order.
        if (ChannelType.CHANNEL_INTERNAL_AUTOTEST.matchesChannelId(CommonSettings.getInstance().getAppChannel())) {
            return;
        }

        if (CommonUtil.isUnicomNetwork()) {
            if (!ensurePluginReady(false)) {
                return;
            }
        }

        // Replaces any dialog left by ensurePluginReady with a non-cancelable "getting order"
        // dialog.
        dismissLoading();
        if (!isFinishing()) {
            loadingDialog = CommonUtil.showLoadingDialog(this, null,
                    getString(R.string.payment_getting_order), false, true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        PayOrder order = new PayOrder();
        order.money = money;
        order.roomId = roomId;
        order.source = extraSource;
        order.goodId = goodId;
        // Any other payType leaves order.payType null.
        if (payType == 1) {
            order.payType = "1";
        } else if (payType == 2) {
            order.payType = "2";
        }

        TaskRegistry.getInstance().submit(new OrderDetailRequest(order, new ResultCallback<PaySignParser>() {
            @Override
            public void onResult(PaySignParser response) throws Exception {

                // Each response code chooses one path. The two relogin codes show the relogin
                // dialog. Code 0 starts payment. 5040150 shows the server's maxAmount in the limit
                // message. 5040151 and 103 show their own messages. Anything else shows the
                // network error. Every failure path finishes with -100.
                dismissLoading();
                long result = response.getCode();
                if (result == 30001005L || result == 30001007L) {
                    if (!isFinishing()) {
                        CommonUtil.showReloginDialog(AlipayActivity.this, getString(R.string.app_name),
                                getString(R.string.kk_error_http_invalid_token), false);
                    }
                } else if (result == 0L) {
                    try {
                        AlipayPayer payer = new AlipayPayer();

                        // On Unicom networks the plugin-based pay is used, and the loading dialog
                        // is dismissed only when it reports success. Elsewhere payDirect is
                        // called. Both report to resultHandler.
                        if (CommonUtil.isUnicomNetwork()) {
                            boolean paySucc = payer.pay(response.signData, resultHandler, 1, AlipayActivity.this);
                            if (paySucc) {
                                dismissLoading();
                            }
                        } else {
                            payer.payDirect(response.signData, resultHandler, 1, AlipayActivity.this);
                        }
                        // Set only after the pay call returns without throwing; on an exception
                        // the activity finishes as failed and orderId stays unset.
                        orderId = response.orderId;

                    } catch (Exception e) {
                        CommonUtil.showShortToastById(AlipayActivity.this, R.string.payment_unknown_error);
                        finishWithResult(false);
                    }

                    // record the 20-character trade number that follows out_trade_no=" in the signed order
                    if (response.signData != null) {
                        // The offset 14 is the length of the out_trade_no=" tag. For a tag at
                        // index 10, the number is chars 24 to 43. The length check requires at
                        // least one character after those 20, so shorter data records nothing.
                        int startIndex = response.signData.indexOf("out_trade_no=\"");
                        if (startIndex >= 0 && response.signData.length() > startIndex + 14
                                + 20) {
                            String tradeNumber = response.signData.substring(startIndex + 14,
                                    startIndex + 14 + 20);
                            StatRemark.insertRechargeRemark(null, CommonSettings.getInstance()
                                    .getPendingTag(), "90", tradeNumber);
                        }
                    }

                } else if (result == 5040150L) {
                    CommonUtil.showLongToast(AlipayActivity.this,
                            getString(R.string.payment_get_order_failed_limit_amount, String.valueOf(response.maxAmount)));
                    finishWithResult(false);
                } else if (result == 5040151L) {
                    CommonUtil.showLongToast(AlipayActivity.this,
                            getString(R.string.payment_get_order_failed_limit_actor));
                    finishWithResult(false);
                } else if (result == 103L) {
                    CommonUtil.showShortToastById(AlipayActivity.this, R.string.payment_get_order_failed);
                    finishWithResult(false);
                } else {
                    CommonUtil.showShortToastById(AlipayActivity.this,
                            R.string.payment_get_order_failed_network);
                    finishWithResult(false);
                }
            }
        }));
    }


    /**
     * Static, with a weak reference to the activity, so a queued result does not keep a closed
     * activity in memory; a cleared reference drops the message.
     */
    private static class AlipayResultHandler extends Handler {
        private WeakReference<AlipayActivity> activityRef;

        public AlipayResultHandler(AlipayActivity activity) {
            this.activityRef = new WeakReference<AlipayActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            AlipayActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            try {
                String res = (String) msg.obj;
                DebugLog.error(TAG, res);
                switch (msg.what) {
                    case 1:
                        activity.dismissLoading();

                            try {
                                String strTag = "resultStatus={";
                                int tagLength = strTag.length();
                                // The offset skips "resultStatus=" plus the brace (14 chars). For
                                // "resultStatus={9000};memo={}", indexStart is 14 and indexEnd is
                                // 18, giving "9000". With no closing "};" after it, the status
                                // stays empty.
                                int indexStart = res.indexOf("resultStatus=") + tagLength;
                                int indexEnd = res.indexOf("};", indexStart);
                                int errorCode = 0;

                                String restultStatus = "";
                                if (indexEnd > indexStart) {
                                    restultStatus = res.substring(indexStart, indexEnd);
                                }

                                // For "9000", pay type 0 shows a loading dialog and queries the
                                // balance, and pay types 1 and 2 finish with success; any other
                                // type leaves the activity open.
                                if (restultStatus.equals("9000")) {
                                    if (activity.payType == 0) {
                                        if (!activity.isFinishing()) {
                                            activity.loadingDialog = CommonUtil.showLoadingDialog(activity, null,
                                                    activity.getString(R.string.alipay_is_success_get_meshow_money), false, true);
                                            activity.loadingDialog.setCanceledOnTouchOutside(false);
                                        }
                                        activity.queryPayResult(activity.roomId);
                                    } else if(activity.payType == 1 || activity.payType == 2) {
                                        activity.finishWithResult(true);
                                    }
                                } else {
                                    try {
                                        // An empty or non-numeric status cannot be parsed and is
                                        // treated as 6002, which falls into the unknown-error
                                        // branch.
                                        errorCode = Integer.valueOf(restultStatus);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        errorCode = 6002;
                                    }
                                    DebugLog.info(TAG, "errorCode=" + errorCode);
                                    // 6000 shows the remote-server message and 6001 closes
                                    // quietly, both with finish() and no result set. Every other
                                    // code shows the unknown-error message and finishes with -100.
                                    if (errorCode == 6000) {
                                        CommonUtil.showShortToastById(activity, R.string.alipay_remote_server_failed);
                                        activity.finish();
                                    } else if (errorCode == 6001) {
                                        activity.finish();
                                    } else if (errorCode != 6001) {
                                        CommonUtil.showShortToastById(activity, R.string.payment_unknown_error);
                                        DebugLog.error(TAG, "errorCode=" + errorCode);
                                        activity.finishWithResult(false);
                                    }
                                }
                            } catch (Exception e) {
                                // Any unexpected failure while parsing shows the raw result string
                                // as a toast and finishes as failed.
                                e.printStackTrace();
                                CommonUtil.showShortToast(activity, res);
                                activity.finishWithResult(false);
                            }

                        break;

                }
                super.dispatchMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}

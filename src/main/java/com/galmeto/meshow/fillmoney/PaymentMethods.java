/*
 * A recharge screen where the user picks an amount and a payment channel; the payment is then
 * handed to a channel activity, and this screen reacts to its result. The GiveMoneyView draws the
 * choices and reports back through payCallback. onPaySelected routes each pay type to a payWith
 * method, which starts an activity with the room id and amount under a separate request code.
 * onActivityResult maps that request code back to the same pay type number and remembers it in
 * CommonSettings, then either reports success or just goes back. Channels loaded by class name do
 * nothing if the class cannot be found.
 */
package com.galmeto.meshow.fillmoney;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.galmeto.api.response.ConfigResponse;
import com.galmeto.api.response.FirstRechargeResponse;
import com.galmeto.api.request.ConfigRequest;
import com.galmeto.api.request.FirstRechargeRequest;
import com.galmeto.model.FirstRechargeInfo;
import com.galmeto.fillmoney.ChargeNobleActivity;
import com.galmeto.fillmoney.MobileCardPayActivity;
import com.galmeto.fillmoney.PayecoActivity;
import com.galmeto.fillmoney.newpay.CommonPayActivity;
import com.galmeto.fillmoney.newpay.GiveMoneyView;
import com.galmeto.fillmoney.newpay.callback.MoneyPayController;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cfg.ConfigBundle;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkfillmoney.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

public class PaymentMethods extends CommonPayActivity
{
    private static final String TAG = PaymentMethods.class.getSimpleName();

    /**
     * Holds the amount and channel UI; it is created in onCreate and released in onDestroy, and
     * every callback and lifecycle method here uses it.
     */
    private GiveMoneyView payView;

    /**
     * QQ open API handle, created in onCreate and used by isQqPayAvailable to check the installed
     * QQ client.
     */
    IOpenApi openApi;
    private final String wechatPackage = "com.tencent.mm";

    /**
     * Opened by the alert's positive button when WeChat is missing or too old; qqUrl does the same
     * for QQ.
     */
    private final String wechatUrl = "http://weixin.qq.com/m";
    private final String qqUrl = "http://im.qq.com";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_new_payment_methods);
        // payCallback is a field initializer, so it already exists when it is handed to the view
        // here.
        payView = new GiveMoneyView(this, findViewById(R.id.pay_methods_ui), payCallback);
        openApi = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID");

        // roomId is inherited from CommonPayActivity; a preset "money" extra is applied only when
        // roomId is positive, and a zero or missing extra leaves the view's default selection.
        if (roomId > 0) {
            int money = getIntent().getIntExtra("money", 0);
            if (money > 0) {
                payView.selectAmount(money);
            }
        }
        // The noble purchase (CommonUtil.openNobilityOrder) pays the amount of the tier chosen.
        if (savedInstanceState == null && getIntent().hasExtra("nobilityId")) {
            startActivityForResult(new Intent(this, ChargeNobleActivity.class), 102);
        }
    }

    /**
     * Runs when the view asks for a reload; result code 0 stores the config globally and tells the
     * view loading succeeded, and any other code tells it loading failed.
     */
    private void loadConfig() {
        TaskRegistry.getInstance().submit(new ConfigRequest(new ResultCallback<ConfigResponse>() {
            @Override
            public void onResult(ConfigResponse result) throws Exception {
                if (result.getCode() == 0) {
                    // 保存配置
                    ConfigBundle configBundle = result.config;
                    ConfigHolder.getInstance().getConfig().setConfigData(configBundle);
                    payView.onDataLoaded(true);
                } else {
                    payView.onDataLoaded(false);
                }
            }
        }));
    }


    /**
     * Starts QQ pay only after isQqPayAvailable passes; otherwise that check has already shown an
     * alert and nothing starts. On success, request 17 becomes pay mode 39.
     */
    protected void payWithQq(int money)
    {
        if (isQqPayAvailable()) {
            Class<?> moreActivityClazz;
            try {
                moreActivityClazz = Class.forName("com.galmeto.kkmorepay.QQpayActivity");
                Intent intent = new Intent(this, moreActivityClazz);
                intent.putExtra("PaymentMethods.roomid", roomId);
                intent.putExtra("money", money);
                startActivityForResult(intent, 17);
            } catch (ClassNotFoundException ignore) {}
        }
    }


    /**
     * Checks the install first and pay API support second, so the install prompt comes before the
     * update prompt; each failure shows a non-cancelable alert pointing to qqUrl.
     */
    private boolean isQqPayAvailable()
    {
        if (!openApi.isMobileQQInstalled()) {
            showPayAlert(this, R.string.qq_not_install, R.string.wechat_title_tip, R.string.wechat_confirm, R.string.wechat_donfirm, qqUrl);
            return false;
        }

        if (!openApi.isMobileQQSupportApi("pay")) {
            showPayAlert(this, R.string.qq_update_install, R.string.wechat_title_tip, R.string.wechat_confirm, R.string.wechat_donfirm, qqUrl);

            return false;
        }

        return true;
    }

    /**
     * On success, request 13 becomes pay mode 8; the amount is passed unchanged as an int extra.
     */
    public void payWithUnionPay(int money)
    {
        Class<?> moreActivityClazz;
        try {
            moreActivityClazz = Class.forName("com.galmeto.kkmorepay.PaymentUnionPay");
            Intent intent = new Intent(this, moreActivityClazz);
            intent.putExtra("PaymentMethods.roomid", roomId);
            intent.putExtra("money", money);
            startActivityForResult(intent, 13);
        } catch (ClassNotFoundException ignore) {}
    }

    /**
     * On success, request 11 becomes pay mode 43.
     */
    public void payWithPayeco(int money)
    {
        Intent intent = new Intent(this, PayecoActivity.class);
        intent.putExtra("PaymentMethods.roomid", roomId);
        intent.putExtra("money", money);
        startActivityForResult(intent, 11);
    }

    /**
     * Unlike most channels, money is multiplied by 100 and sent as a long extra, so an amount of
     * 50 is sent as 5000 and the receiving activity must read it with getLongExtra. On success,
     * request 12 becomes pay mode 22.
     */
    public void payWithWechat(long money)
    {
        if(isWechatAvailable())
        {
            Class<?> moreActivityClazz;
            try {
                moreActivityClazz = Class.forName("com.galmeto.bang1.wxapi.WXPayEntryActivity");
                Intent intent = new Intent(this, moreActivityClazz);
                intent.putExtra("PaymentMethods.roomid", roomId);
                intent.putExtra("money", money * 100);
                startActivityForResult(intent, 12);
            } catch (ClassNotFoundException ignore) {}
        }
    }

    /**
     * On success, request 14 stores pay mode 4 and leaves the screen without calling
     * notifyPaySuccess.
     */
    public void payWithMobileCard(int money)
    {
        Intent intent = new Intent(this, MobileCardPayActivity.class);
        intent.putExtra("PaymentMethods.roomid", roomId);
        intent.putExtra("money", money);
        startActivityForResult(intent, 14);
    }

    /**
     * Like payWithWechat, this sends money times 100 as a long, so 30 becomes 3000. It runs no
     * availability check first. On success, request 10 becomes pay mode 2.
     */
    public void payWithAlipay(long money)
    {
        Class<?> moreActivityClazz;
        try {
            moreActivityClazz = Class.forName("com.galmeto.fillmoney.AlipayActivity");
            Intent intent = new Intent(this, moreActivityClazz);
            intent.putExtra("PaymentMethods.roomid", roomId);
            intent.putExtra("money", money * 100);
            startActivityForResult(intent, 10);
        } catch (ClassNotFoundException ignore) {}
    }

    /**
     * On success, request 15 stores pay mode 9 and, like the mobile card, leaves without calling
     * notifyPaySuccess.
     */
    public void payWithUnicom(int money)
    {
        Class<?> moreActivityClazz;
        try {
            moreActivityClazz = Class.forName("com.galmeto.kkmorepay.UnicomPayActivity");
            Intent intent = new Intent(this, moreActivityClazz);
            intent.putExtra("PaymentMethods.roomid", roomId);
            intent.putExtra("money", money);
            startActivityForResult(intent, 15);
        } catch (ClassNotFoundException ignore) {}
    }

    /**
     * Pay type 29 lands here and starts nothing, so no activity result ever comes back for it.
     */
    public void onPayIgnored(int money) {}

    /**
     * Returns true only if the WeChat package is installed and its supported API level reaches the
     * threshold below. Each false path has already shown an alert, so callers just stop.
     */
    public boolean isWechatAvailable()
    {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(wechatPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package throws here and leaves packageInfo null, which the next check
            // turns into the install prompt.
            e.printStackTrace();
        }
        if (packageInfo == null)
        {
            showPayAlert(this, R.string.wechat_not_install, R.string.wechat_title_tip, R.string.wechat_confirm, R.string.wechat_donfirm, wechatUrl);
            return false;
        }

        // 支持支付所需的最低微信 API 版本
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        boolean apiEnabled = api.getWXAppSupportAPI() >= 0x22000001;
        if (!apiEnabled){
            showPayAlert(this, R.string.wechat_update_install, R.string.wechat_title_tip, R.string.wechat_confirm, R.string.wechat_donfirm, wechatUrl);
            return false;
        }

        return true;
    }

    /**
     * Asks the server for first-recharge info and stores its package id and status in
     * CommonSettings; a null info leaves the stored values as they were. It is called only from
     * notifyPaySuccess.
     */
    private void syncAccountInfo()
    {
        TaskRegistry.getInstance().submit(new FirstRechargeRequest(new ResultCallback<FirstRechargeResponse>() {
            @Override
            public void onResult(FirstRechargeResponse result) throws Exception {
                FirstRechargeInfo info = result.info;
                if (info != null) {
                    int packageId = info.packageId;
                    int status = info.status;
                    CommonSettings.getInstance().setFirstRechargePackageId(packageId);
                    CommonSettings.getInstance().setFirstRechargeStatus(status);
                }
            }
        }));
    }

    /**
     * Builds a two-button alert that back or an outside touch cannot dismiss; the positive button
     * opens url in a viewer and the negative one only closes the dialog.
     */
    private void showPayAlert(Context context, int message, int title, int confirmbtn, int cancelbtn, final String url)
    {
        CustomDialog.AlertDialogBuilder dialog = new CustomDialog.AlertDialogBuilder(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(confirmbtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                openUrl(url);
            }
        });
        dialog.setNegativeButton(cancelbtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.create().show();
    }

    /**
     * Fires a generic VIEW intent so the system picks an app that can show the URL.
     */
    private void openUrl(String url)
    {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Switches on resultCode first: RESULT_OK is routed by request code, RESULT_CANCELED does
     * nothing, and any other code counts as a failure. Each payment request code stores the pay
     * type number that onPaySelected used for it, so request 12 stores 22.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.info(TAG,"resultCode="+ requestCode);
        switch (resultCode)
        {
            case Activity.RESULT_OK:
                switch (requestCode)
                {
                    case 12: // 微信
                        CommonSettings.getInstance().setPayModeRemember(22);
                        notifyPaySuccess();
                        break;
                    case 10: // 支付宝
                        CommonSettings.getInstance().setPayModeRemember(2);
                        notifyPaySuccess();
                        break;
                    case 17: // QQ
                        CommonSettings.getInstance().setPayModeRemember(39);
                        notifyPaySuccess();
                        break;
                    case 14: // 手机点卡
                        // 不通知支付成功，直接返回
                        CommonSettings.getInstance().setPayModeRemember(4);
                        super.onBackPressed();
                        break;
                    case 15: // 联通
                        // 不通知支付成功，直接返回
                        CommonSettings.getInstance().setPayModeRemember(9);
                        super.onBackPressed();
                        break;
                    case 13: // 银联
                        CommonSettings.getInstance().setPayModeRemember(8);
                        notifyPaySuccess();
                        break;
                    case 11: // 易联
                        CommonSettings.getInstance().setPayModeRemember(43);
                        notifyPaySuccess();
                        break;
                    // Request 18 only leaves the screen, while 101 and 102 read an Integer "money"
                    // extra and select that amount in the view.
                    case 18:
                        super.onBackPressed();
                        break;
                    case 101:
                        int vipyears = (Integer)data.getSerializableExtra("money");
                        payView.selectAmount(vipyears);
                        break;
                    case 102:
                        int length = (Integer)data.getSerializableExtra("money");
                        payView.selectAmount(length);
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
            // Result codes other than OK and CANCELED go to the inherited failure handler.
            default:
                handlePayFailure();
                break;
        }
    }

    /**
     * Runs the inherited success handling, refreshes the first-recharge state, and then sets this
     * activity's own result to OK so the activity that started it sees the recharge succeed.
     */
    @Override
    protected void notifyPaySuccess()
    {
        super.notifyPaySuccess();
        syncAccountInfo();
        setResult(RESULT_OK);
    }

    /**
     * Bridge from the view back to this activity, covering back, link, channel choice and reload
     * events.
     */
    private MoneyPayController payCallback = new MoneyPayController() {


        @Override
        public void onBack() {
            // While the amount picker is showing, this method only records stats and stays on the
            // screen. Otherwise it leaves through the superclass directly, which skips this
            // class's onBackPressed and its page "97" stat, and logs "98" instead.
            if (payView.isSelectingAmount()) {
                StatRemark.insertPage(PaymentMethods.this, "113", "11302");
                StatRemark.insertPageState(PaymentMethods.this, "113", "112", true, true);
            } else {
                PaymentMethods.super.onBackPressed();
                StatRemark.insertPage(PaymentMethods.this, "112", "98");
            }
        }

        @Override
        public void onUrlAction(String url) {
            openActionWebview(url);
        }

        @Override
        public void onPaySelected(int payType, int amount, Bundle bundle) {
            // The view's extras go into the inherited payBundle before dispatch; a pay type not
            // listed falls through the switch and starts nothing.
            payBundle = bundle;
            switch (payType) {
                case 2:
                    payWithAlipay(amount);
                    break;
                case 4:
                    payWithMobileCard(amount);
                    break;
                case 8:
                    payWithUnionPay(amount);
                    break;
                case 9:
                    payWithUnicom(amount);
                    break;
                case 22:
                    payWithWechat(amount);
                    break;
                case 29:
                    onPayIgnored(amount);
                    break;
                case 39:
                    payWithQq(amount);
                    break;
                case 43:
                    payWithPayeco(amount);
                    break;

            }

        }

        @Override
        public void onReloadRequested() {
            loadConfig();
        }
    };


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        payView.release();
    }

    /**
     * Same split as payCallback.onBack, but it passes false as the fourth stat argument and logs
     * page "97" when leaving.
     */
    @Override
    public void onBackPressed() {
        if (payView.isSelectingAmount()) {
            StatRemark.insertPage(PaymentMethods.this, "113", "11302");
            StatRemark.insertPageState(PaymentMethods.this, "113", "112", false, true);
        }else {
            StatRemark.insertPage(PaymentMethods.this, "112", "97");
            super.onBackPressed();
        }
    }

    /**
     * Refreshes package info in the view each time the screen comes back, for example after a
     * channel activity finishes, and records a page view.
     */
    @Override
    public void onResume() {
        super.onResume();
        payView.updatePackageInfo();
        StatRemark.insertPage(PaymentMethods.this, "112", "99");
    }


    /**
     * Replaces the stored intent so later getIntent calls see the new extras; onCreate does not
     * run again for it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}

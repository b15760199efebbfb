package com.galmeto.bang1.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galmeto.kkcommon.ChannelType;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.KeyedParser;
import com.galmeto.kkcommon.parser.WechatPayParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.kkfillmoney.R;
import com.galmeto.order.request.OrderIdRequest;
import com.galmeto.order.request.QueryQQPayResultRequest;
import com.galmeto.order.request.RechargeOrderRequest;
import com.galmeto.pay.PayOrder;
import com.galmeto.payment.response.RechargeResponse;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat pay, started by PaymentMethods with the room id and the amount in fen ("money"), or by an
 * order's detail with the order's number ("good_id") too. It asks the server for an order id, then
 * for the signed WeChat order, hands that to WeChat, and on WeChat's answer asks the server for the
 * pay status. RESULT_OK only when the server reports the
 * order paid; -100 on a failure; a cancel leaves the default result.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    /** Pay type of WeChat, as PaymentMethods remembers it. */
    private static final int PAY_TYPE_WECHAT = 22;
    /** Pay status the server reports for a paid order. */
    private static final int STATUS_PAID = 1;

    private IWXAPI api;
    private long roomId;
    private long money;
    private String goodId;
    private String orderId;
    private CustomProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_charging_layout);

        api = WXAPIFactory.createWXAPI(this, getAppId());
        api.registerApp(getAppId());

        Intent intent = getIntent();
        roomId = intent.getLongExtra("PaymentMethods.roomid", 0);
        money = intent.getLongExtra("money", 0);
        goodId = intent.getStringExtra("good_id");

        // Started again by WeChat with its answer: only the answer is handled.
        if (api.handleIntent(intent, this)) {
            return;
        }
        requestOrderId();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    private String getAppId() {
        return "YOUR_WECHAT_APP_ID";
    }

    private void requestOrderId() {
        // The internal autotest channel never creates an order.
        if (ChannelType.CHANNEL_INTERNAL_AUTOTEST.matchesChannelId(CommonSettings.getInstance().getAppChannel())) {
            return;
        }
        showLoading();
        PayOrder order = new PayOrder();
        order.money = money;
        order.roomId = roomId;
        order.goodId = goodId;
        order.payType = String.valueOf(PAY_TYPE_WECHAT);
        TaskRegistry.getInstance().submit(new OrderIdRequest(order, new ResultCallback<KeyedParser<String>>() {
            @Override
            public void onResult(KeyedParser<String> result) throws Exception {
                long code = result.getCode();
                if (code == 0 && !TextUtils.isEmpty(result.getValue())) {
                    orderId = result.getValue();
                    requestPayOrder();
                } else {
                    dismissLoading();
                    onOrderFailed(code);
                }
            }
        }));
    }

    private void requestPayOrder() {
        TaskRegistry.getInstance().submit(new RechargeOrderRequest(money, orderId, new ResultCallback<WechatPayParser>() {
            @Override
            public void onResult(WechatPayParser result) throws Exception {
                dismissLoading();
                if (result.getCode() != 0 || result.payReq == null) {
                    if (!TextUtils.isEmpty(result.message)) {
                        CommonUtil.showShortToast(WXPayEntryActivity.this, result.message);
                        finishWithResult(false);
                    } else {
                        onOrderFailed(result.getCode());
                    }
                    return;
                }
                if (!TextUtils.isEmpty(result.orderId)) {
                    orderId = result.orderId;
                }
                StatRemark.insertRechargeRemark(null, CommonSettings.getInstance().getPendingTag(), "90", orderId);
                // WeChat answers through handleIntent; without a client nothing is sent.
                if (!api.sendReq(result.payReq)) {
                    CommonUtil.showShortToastById(WXPayEntryActivity.this, R.string.kk_pay_failed);
                    finishWithResult(false);
                }
            }
        }));
    }

    private void onOrderFailed(long code) {
        if (code == 30001005L || code == 30001007L) {
            if (!isFinishing()) {
                CommonUtil.showReloginDialog(this, getString(R.string.app_name),
                        getString(R.string.kk_error_http_invalid_token), false);
            }
            return;
        }
        if (code == 103L) {
            CommonUtil.showShortToastById(this, R.string.payment_get_order_failed);
        } else {
            CommonUtil.showShortToastById(this, R.string.payment_get_order_failed_network);
        }
        finishWithResult(false);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        DebugLog.info(TAG, "onResp errCode = " + resp.errCode);
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            queryPayResult();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            finish();
        } else {
            CommonUtil.showShortToastById(this, R.string.kk_pay_failed);
            finishWithResult(false);
        }
    }

    /** WeChat reporting success is not enough: the server decides whether the order is paid. */
    private void queryPayResult() {
        if (TextUtils.isEmpty(orderId)) {
            finishWithResult(false);
            return;
        }
        showLoading();
        TaskRegistry.getInstance().submit(new QueryQQPayResultRequest(orderId, PAY_TYPE_WECHAT, new ResultCallback<RechargeResponse>() {
            @Override
            public void onResult(RechargeResponse result) throws Exception {
                dismissLoading();
                if (result.getCode() == 0 && result.status == STATUS_PAID) {
                    // The stored balance only moves forward.
                    if (CommonSettings.getInstance().getProfileTime() < result.money) {
                        CommonSettings.getInstance().setProfileId(result.money);
                    }
                    CommonUtil.showShortToastById(WXPayEntryActivity.this, R.string.kk_fill_money_success);
                    finishWithResult(true);
                } else {
                    CommonUtil.showShortToastById(WXPayEntryActivity.this, R.string.kk_pay_failed);
                    finishWithResult(false);
                }
            }
        }));
    }

    private void finishWithResult(boolean paid) {
        if (paid) {
            Intent i = new Intent();
            i.putExtra("order_id", orderId);
            setResult(RESULT_OK, i);
        } else {
            setResult(-100);
        }
        finish();
    }

    private void showLoading() {
        dismissLoading();
        if (!isFinishing()) {
            loadingDialog = CommonUtil.showLoadingDialog(this, null,
                    getString(R.string.payment_getting_order), false, true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }
}

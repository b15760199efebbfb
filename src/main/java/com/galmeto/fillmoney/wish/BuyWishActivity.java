/*
 * Runs the purchase of wish items for the good and actor named in the launching intent, with
 * WishPayView drawing the page and reporting taps back through PayActionListener. On start it
 * loads goods details and payment configs side by side. A pay tap first reloads the goods details,
 * and only a successful reload lets the view call onPay, which starts the Alipay or WeChat payment
 * activity for a result. onActivityResult then queries the returned order by token and gives the
 * user one manual recheck before a final failure dialog. Mode codes 2 (Alipay) and 22 (WeChat) are
 * shared by the view, this activity and the remembered-mode setting.
 */
package com.galmeto.fillmoney.wish;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.fillmoney.AlipayActivity;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.TokenRequest;
import com.galmeto.kkcommon.net.manager.callback.WishGoodsDetailsRequest;
import com.galmeto.kkcommon.net.manager.callback.WishPayConfigsRequest;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.struct.WishGoodsDetailsBean;
import com.galmeto.kkcommon.struct.WishPayConfigs;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkfillmoney.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 购买心愿的入口页面
 */
public class BuyWishActivity extends BaseActivity {

    /**
     * The good id and actor id come from the intent extras and default to 0 when absent; both go
     * into the goods-details request.
     */
    private int goodId;
    private long actorId;
    /**
     * Set from the goods-details response and sent as a string in the good_id extra to both
     * payment activities; it stays 0 if the details never loaded.
     */
    private int userWishGoodsId;
    /**
     * Created in onCreate before any request is submitted, because every request callback writes
     * to it.
     */
    private WishPayView payUi;
    // 支付重试次数
    private int payRetryCount;
    /**
     * Order id from the last successful payment result, kept so the recheck dialog can query the
     * same order again.
     */
    private String orderId;

    /**
     * Package name probed to detect WeChat; wechatUrl is opened from the install or update tip.
     */
    private final String wechatPackage = "com.tencent.mm";
    private final String wechatUrl = "http://weixin.qq.com/m";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_buy_wish);

        Intent intent = getIntent();
        goodId = intent.getIntExtra("good_id", 0);
        actorId = intent.getLongExtra("actor_id", 0);

        View rootView = findViewById(R.id.root);
        payUi = new WishPayView(rootView, this);
        payUi.setListener(new WishPayView.PayActionListener() {
            @Override
            public void onRefresh() {
                loadGoods(true);
            }

            @Override
            public void onPay(int mode, int wishCount) {
                // Mode 2 goes to Alipay and 22 to WeChat, matching what WishPayView.submitPay
                // sends; any other mode is ignored.
                if (mode == 2) {
                    startAlipay(wishCount);
                } else if (mode == 22) {
                    startWechatPay(wishCount);
                }
            }
        });
        // Both requests go out at once: goods details fill the info card and userWishGoodsId, and
        // configs fill the count grid and the per-mode limits.
        loadGoods(false);
        loadPayConfigs();
    }

    /**
     * 获取心愿商品的详情
     * @param isRefresh 支付中点击确认，刷新下单前的数据
     */
    public void loadGoods(final boolean isRefresh) {
        // With isRefresh false the response fills the page or shows the error tip. With isRefresh
        // true it is the pre-payment check: only its success flag and code are passed to
        // payUi.onPayResult, which either submits the payment or shows a tip, and the data is not
        // rebound.
        TaskRegistry.getInstance().submit(new WishGoodsDetailsRequest(this, actorId, goodId, new ResultCallback<GenericParser<WishGoodsDetailsBean>>() {
            @Override
            public void onResult(GenericParser<WishGoodsDetailsBean> result) throws Exception {
                if (isRefresh) {
                    payUi.onPayResult(result.isSuccess(), result.getCode());
                } else {
                    if (result.isSuccess() && result.getData() != null) {
                        WishGoodsDetailsBean data = result.getData();
                        payUi.bindGoods(data);
                        userWishGoodsId = data.getUserWishGoodsId();
                    } else {
                        payUi.showSystemError();
                    }
                }
            }
        }) {
            // Overrides the request's retry count with 0.
            @Override
            public int getRetryCount() {
                return 0;
            }
        });
    }

    /**
     * 获取支付配置
     */
    public void loadPayConfigs() {
        TaskRegistry.getInstance().submit(new WishPayConfigsRequest(this, new ResultCallback<GenericParser<WishPayConfigs>>() {
            @Override
            public void onResult(GenericParser<WishPayConfigs> result) throws Exception {
                // A successful result is bound even when its data is null, since bindPayConfigs
                // ignores null.
                if (result.isSuccess()) {
                    WishPayConfigs configs = result.getData();
                    payUi.bindPayConfigs(configs);
                } else {
                    payUi.showSystemError();
                }
                // The paying spinner is closed whatever the outcome.
                payUi.dismissPaying();
            }
        }) {
            @Override
            public int getRetryCount() {
                return 0;
            }
        });
    }

    /**
     * 支付成功，查询订单
     */
    public void queryOrder(String token) {
        // Counts the queries run for the current order. onActivityResult resets it to 0, so the
        // first query makes it 1 and a retry from the check dialog makes it 2.
        payRetryCount++;
        TaskRegistry.getInstance().submit(new TokenRequest(token, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser result) throws Exception {
                payUi.dismissPaying();
                if (result.isSuccess()) {
                    //支付成功
                    payRetryCount = 0;
                    CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.kk_deal_success));
                    finish();
                } else {
                    // The first failure offers a refresh button that calls queryOrder again. The
                    // second failure shows the final notice, which has no refresh button, so no
                    // third query starts from here.
                    if (payRetryCount == 1) {
                        showPayCheckDialog();
                    } else if (payRetryCount == 2) {
                        showRefreshFailDialog();
                    }
                }
            }
        }));
    }

    private void showPayCheckDialog() {
        CommonUtil.createCenteredDialog(this, null, CommonUtil.getStringRes(R.string.kk_wish_pay_check_refresh), CommonUtil.getStringRes(R.string.kk_refresh),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reuses the order id saved in onActivityResult.
                        queryOrder(orderId);
                    }
                }, CommonUtil.getStringRes(R.string.kk_close), null, false);
    }

    private void showRefreshFailDialog() {
        CommonUtil.createDialog(BuyWishActivity.this, CommonUtil.getStringRes(R.string.kk_rerfesh_fail), CommonUtil.getStringRes(R.string.kk_pay_refresh_fail),
                CommonUtil.getStringRes(R.string.kk_s_i_know), null, null, null, false);
    }

    /**
     * 执行支付宝充值
     * @param count 心愿数量
     */
    public void startAlipay(long count) {
        Intent alipayActivity = new Intent(BuyWishActivity.this, AlipayActivity.class);
        // The money extra is count times 100 as a long, so 5 wishes give 500. pay_type 1 marks a
        // wish purchase, and request code 10 lets onActivityResult recognise Alipay.
        alipayActivity.putExtra("money", count * 100l);
        alipayActivity.putExtra("pay_type", 1);// 心愿值购买
        alipayActivity.putExtra("good_id", String.valueOf(userWishGoodsId));
        startActivityForResult(alipayActivity, 10);
    }

    /**
     * 执行微信支付
     * @param count 心愿数量
     */
    public void startWechatPay(long count) {
        // A missing or outdated WeChat has already shown a tip inside the check, so here only the
        // spinner is closed.
        if (!checkWechatInstalled()) {
            payUi.dismissPaying();
            return;
        }
        // 调起微信充值
        try {
            // The entry activity is looked up by name at run time; if the class is absent, the
            // spinner is closed and nothing launches. Request code 12 marks WeChat in
            // onActivityResult.
            Class cls = Class.forName("com.galmeto.bang1.wxapi.WXPayEntryActivity");
            Intent intent = new Intent(this, cls);
            intent.putExtra("money", count * 100l);
            intent.putExtra("pay_type", 1);// 心愿值购买
            intent.putExtra("good_id", String.valueOf(userWishGoodsId));
            startActivityForResult(intent, 12);
        } catch (ClassNotFoundException ignored) {
            payUi.dismissPaying();
        }
    }

    /**
     * 检查微信是否正常安装和支持
     * @return true 支持下单接口
     */
    public boolean checkWechatInstalled() {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws for a package that is not installed, which leaves packageInfo
            // null and leads to the install tip.
            packageInfo = this.getPackageManager().getPackageInfo(wechatPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            showWechatTip(this, R.string.wechat_not_install, R.string.wechat_title_tip, R.string.wechat_confirm, R.string.wechat_donfirm, wechatUrl);
            return false;
        } else {
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "");
            int wxSdkVersion = iwxapi.getWXAppSupportAPI();
            // The API level reported by the installed WeChat must reach this threshold; below it
            // the update tip is shown and payment does not start.
            if (wxSdkVersion >= 0x22000001) {
                return true;
            } else {
                showWechatTip(this, R.string.wechat_update_install, R.string.wechat_title_tip, R.string.wechat_confirm, R.string.wechat_donfirm, wechatUrl);
                return false;
            }
        }

    }

    private void showWechatTip(Context context, int messageId,
                               int titleId, int confirmId, int cancelId, final String url) {
        // Confirm opens the given page; the cancel button only closes the dialog.
        CommonUtil.createDialogFromRes(context, titleId, messageId, confirmId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonUtil.openUrl(BuyWishActivity.this, url);
            }
        }, cancelId, null, false);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.info(TAG, "resultCode=" + requestCode);
        // Only RESULT_OK with a non-empty order_id leads to a query. The count reset must come
        // before queryOrder so that the first failure shows the recheck dialog.
        if (resultCode == Activity.RESULT_OK) {
            orderId = data.getStringExtra("order_id");
            payRetryCount = 0;
            if (!TextUtils.isEmpty(orderId)) {
                //查单
                queryOrder(orderId);
                // The pay mode is remembered only when an order id came back.
                if (requestCode == 10) {
                    //支付宝, 标记选择该支付方式
                    CommonSettings.getInstance().setPayModeRemember(2);
                } else if (requestCode == 12) {
                    //微信支付
                    CommonSettings.getInstance().setPayModeRemember(22);
                }
            } else {
                DebugLog.error(TAG, "no orderId");
                payUi.dismissPaying();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel shows a toast, and any other result code shows the unknown-error dialog;
            // both close the spinner first.
            payUi.dismissPaying();
            CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.kk_deal_cancel));
        } else {
            payUi.dismissPaying();
            CommonUtil.createDialog(this, CommonUtil.getStringRes(R.string.payment_unknown_error), CommonUtil.getStringRes(R.string.kk_pay_wish_fail),
                    CommonUtil.getStringRes(R.string.kk_s_i_know), null, null, null, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the tip dialog so it is not left showing after the activity is destroyed.
        payUi.dismissTip();
    }
}

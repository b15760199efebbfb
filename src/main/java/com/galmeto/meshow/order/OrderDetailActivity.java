/*
 * Shows one order loaded by its order number and lets the user act on it according to the order
 * state and the viewType taken from the launching Intent. onCreate binds the views, then loadOrder
 * fetches the order and showOrder renders it. The single action button goes through handleDoButton
 * to payment, cancel, shipping, receipt confirmation or refund. Results from the address, payment
 * and cancel screens come back through onActivityResult, told apart by request codes 1, 2 and 3;
 * any other code is tried as a scan result. Every path that changes the order hands the updated
 * orderInfo back to the caller in a RESULT_OK Intent.
 */
package com.galmeto.meshow.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.struct.AddressInfoBean;
import com.galmeto.kkcommon.struct.Thumbnail;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ScanUtil;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.request.OrderInfoRequest;
import com.galmeto.meshow.room.sns.request.KeyRequest;
import com.galmeto.meshow.room.sns.request.StringRequest;
import com.galmeto.meshow.room.sns.request.StringLongRequest;
import com.galmeto.meshow.room.struct.ExpressInfo;
import com.galmeto.meshow.room.struct.OrderInfo;
import com.galmeto.meshow.room.struct.ProductInfo;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.ArrayList;

/**
 * The viewType 1 flow pays, cancels and confirms receipt, while the viewType 2 flow ships; both
 * share one layout and switch views by orderState.
 */
public class OrderDetailActivity extends BaseActivity {


    /**
     * Comes from the "orderNo" extra and may become null if the extra is absent; every use goes
     * through TextUtils.isEmpty, which treats null and "" alike.
     */
    protected String orderNo = "";
    protected TextView orderMoneyStatus;
    /**
     * 客服
     **/
    private TextView rightBtText;
    /**
     * 商品详情
     **/
    private RelativeLayout productBody;
    private ImageView productsHead;
    private TextView productsName;
    /**
     * 商品金额
     **/
    private TextView productsMoney;
    /**
     * 商品数量
     **/
    private TextView productsNum;
    /**
     * 商品规格
     **/
    private TextView productSpec;
    /**
     * 订单状态
     **/
    private TextView orderStatusTv;
    private TextView orderStatusIntroduce;
    /**
     * 收货人信息
     **/
    protected TextView receiptNameTv;
    protected TextView receiptNumTv;
    protected TextView addressTv;
    /**
     * 支付方式
     **/
    protected RelativeLayout paymentMethodRl;
    private TextView paymentMethodTv;
    /**
     * 商品金额
     **/
    private TextView productMoneyTv;
    /**
     * 运费
     **/
    private TextView transportMoneyTv;
    /**
     * 实付
     **/
    private TextView actuallyPaidTv;
    /**
     * 订单编号
     **/
    private TextView orderNumTv;
    /**
     * 下单时间
     **/
    private TextView orderTimeTv;


    protected TextView doBtn;

    /**
     * Counts pay-result checks for one payment. The first failure offers a refresh, the second
     * shows a final failure dialog; it resets on success and when a new payment result arrives.
     */
    private int payRetryCount;
    /**
     * Id returned by the payment screen; kept so the refresh dialog can query the same payment
     * again.
     */
    protected String payOrderId;
    /**
     * Null until loadOrder succeeds, so click handlers check it before use; several flows change
     * orderState on this object locally before returning it to the caller.
     */
    protected OrderInfo orderInfo;
    protected RelativeLayout orderStatusRl;
    protected RelativeLayout chooseAddressRl;
    protected LinearLayout addressLl;
    private RelativeLayout orderStatusIntroduceRl;
    protected LinearLayout payLl;
    private LinearLayout aliArea;
    private CheckBox aliCheck;
    private LinearLayout wechatArea;
    private CheckBox wechatCheck;
    private LinearLayout expressDeliveryLl;
    private TextView trackingNumberTv;
    private TextView expressCompanyTv;
    private TextView checkProgressTv;
    protected LinearLayout addressChangeLl;
    /**
     * Copied from orderInfo in showOrder; the logistics link does nothing while it is null.
     */
    private ExpressInfo expressInfo;
    protected RelativeLayout expressInfoRl;

    /**
     * Read from the "type" extra with a default of 1; values other than 1 and 2 leave most buttons
     * without an action.
     */
    protected int viewType = 1;


    /**
     * Set only after a successful cancel (request code 3), so that leaving by back still returns
     * the changed order with RESULT_OK.
     */
    private boolean resultChanged = false;

    /**
     * Built lazily on the first ship click and reused afterwards, which also lets onActivityResult
     * push a scanned tracking number into it while it is showing.
     */
    private ExpressShipDialog.ExpressShipDialogBuilder deliverDialog;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and initViews must run before
        // loadOrder, because the load callback writes into those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_meshow_order_detail_activity);

        Intent intent = getIntent();
        if (intent != null) {
            orderNo = intent.getStringExtra("orderNo");
            viewType = intent.getIntExtra("type",1);
        }
        initViews();
        loadOrder();
    }

    /**
     * Overridable hook for the title; initViews writes its result into the title bar.
     */
    protected String getTitleText() {
        return getString(R.string.kk_order_detail);
    }

    /**
     * Looks up every view and wires the click handlers; none of the handlers needs orderInfo at
     * this point, because they check it or the fields derived from it when clicked.
     */
    private void initViews() {
        ImageView backBt = (ImageView) findViewById(R.id.left_bt);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: the result is set only when the order changed here,
                // otherwise the activity just closes.
                if(resultChanged){
                    resultChanged =false;
                    Intent intent = new Intent();
                    intent.putExtra("orderInfo",orderInfo);
                    setResult(RESULT_OK,intent);
                }
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.kk_title_text);
        title.setText(getTitleText());

        // Not cancelable by touch or back, so it stays until dismissProgress runs from a payment
        // result or a failed class lookup.
        progressDialog = new CustomProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        rightBtText = (TextView) findViewById(R.id.right_bt_text);
        productBody = (RelativeLayout) findViewById(R.id.product_body);
        productBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // orderType 1 opens the image viewer and orderType 2 opens the first product's
                // detail page; other types ignore the click.
                if(orderInfo == null) {
                    return;
                }
                //实物
                if(orderInfo.orderType == 1){
                    showProductImages();
                }
                //虚拟
                else if(orderInfo.orderType ==2){
                    openProductDetail();
                }
            }
        });
        // The image itself always opens the viewer, whatever the orderType, unlike the body click.
        productsHead = (ImageView) findViewById(R.id.products_head);
        productsHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProductImages();
            }
        });
        productsName = (TextView) findViewById(R.id.products_name);
        productsMoney = (TextView) findViewById(R.id.products_money);
        productsNum = (TextView) findViewById(R.id.products_num);
        productSpec = (TextView) findViewById(R.id.product_spec);
        orderStatusTv = (TextView) findViewById(R.id.order_status_tv);
        orderStatusIntroduce = (TextView) findViewById(R.id.order_status_introduce);
        receiptNameTv = (TextView) findViewById(R.id.receipt_name_tv);
        receiptNumTv = (TextView) findViewById(R.id.receipt_num_tv);
        paymentMethodRl = (RelativeLayout) findViewById(R.id.payment_method_rl);
        paymentMethodTv = (TextView) findViewById(R.id.payment_method_tv);
        productMoneyTv = (TextView) findViewById(R.id.products_money_tv);
        transportMoneyTv = (TextView) findViewById(R.id.transport_money_tv);
        actuallyPaidTv = (TextView) findViewById(R.id.order_actually_paid);
        orderNumTv = (TextView) findViewById(R.id.order_num_tv);
        orderTimeTv = (TextView) findViewById(R.id.order_time_tv);
        doBtn = (TextView) findViewById(R.id.do_btn);
        orderMoneyStatus = (TextView) findViewById(R.id.order_money_status);
        orderStatusRl = (RelativeLayout) findViewById(R.id.order_status_rl);
        orderStatusIntroduceRl = (RelativeLayout) findViewById(R.id.order_status_introduce_rl);
        chooseAddressRl = (RelativeLayout) findViewById(R.id.choose_address_rl);
        addressLl = (LinearLayout) findViewById(R.id.address_ll);
        payLl = (LinearLayout) findViewById(R.id.pay_ll);
        expressDeliveryLl = (LinearLayout) findViewById(R.id.express_delivery_ll);
        trackingNumberTv = (TextView) findViewById(R.id.tracking_number_tv);
        expressCompanyTv = (TextView) findViewById(R.id.express_company_tv);
        addressChangeLl = (LinearLayout) findViewById(R.id.address_change_ll);
        addressTv = (TextView) findViewById(R.id.address_tv);
        aliArea = (LinearLayout) findViewById(R.id.ali_area);
        // Tapping the whole row only checks the box; payTypeListener then unchecks the other
        // option.
        aliArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aliCheck.setChecked(true);
            }
        });
        aliCheck = (CheckBox) findViewById(R.id.ali_check);
        // payTypeListener is a field initializer, so it already exists when it is attached here
        // during onCreate.
        aliCheck.setOnCheckedChangeListener(payTypeListener);

        wechatArea = (LinearLayout) findViewById(R.id.wechat_area);
        wechatArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatCheck.setChecked(true);
            }
        });

        wechatCheck = (CheckBox) findViewById(R.id.wechat_check);
        wechatCheck.setOnCheckedChangeListener(payTypeListener);

        checkProgressTv = (TextView) findViewById(R.id.check_the_progress_tv);
        expressInfoRl = (RelativeLayout) findViewById(R.id.express_info_rl);

        /** 打开修改收货地址页面*/
        addressLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddressPage();
            }
        });
        /** 查看物流详情**/
        checkProgressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expressInfo != null) {
                    // The query values are appended as they come from expressInfo, for example
                    // type=X&postid=123 after the base URL.
                    String url = AppConfig.expressTrackUrl + "?type=" + expressInfo.courierCompany + "&postid=" + expressInfo.waybillNumber;
                    Intent intent = new Intent(OrderDetailActivity.this, ActionWebview.class);
                    intent.putExtra("ActionWebview.url", url);
                    intent.putExtra("ActionWebview.isShowH5Title", true);
                    intent.putExtra("ActionWebview.title", getString(R.string.kk_logistics_progress));
                    startActivity(intent);
                }
            }
        });

        //默认选择支付宝支付
        aliCheck.setChecked(true);
        /** 联系卖家/买家 */
        rightBtText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu contents come from RoomCommonUtils; orderInfo may still be null if the
                // order has not loaded.
                if (viewType == 1) {
                    RoomCommonUtils.showSellerContactMenu(OrderDetailActivity.this, orderInfo);
                } else if (viewType == 2) {
                    RoomCommonUtils.showBuyerContactMenu(OrderDetailActivity.this, orderInfo);
                }

            }
        });
        /**打开修改收货地址页面*/
        chooseAddressRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddressPage();
            }
        });
        doBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDoButton();
            }
        });
    }

    /**
     * 选择支付类型
     **/
    private CompoundButton.OnCheckedChangeListener payTypeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Makes the two boxes behave as one radio group: the checked box is disabled so a tap
            // cannot uncheck it, and the other box is re-enabled and unchecked. Unchecking fires
            // this listener again with isChecked false, which does nothing.
            int viewId = buttonView.getId();
            if (isChecked) {
                if (viewId == R.id.ali_check) {
                    wechatCheck.setEnabled(true);
                    wechatCheck.setChecked(false);
                    aliCheck.setEnabled(false);
                } else if (viewId == R.id.wechat_check) {
                    aliCheck.setEnabled(true);
                    aliCheck.setChecked(false);
                    wechatCheck.setEnabled(false);
                }
            }
        }
    };


    /**
     * 点击确认付款按钮
     **/
    protected void payOrder() {
        // Runs only from handleDoButton, which has already checked that orderInfo is not null.
        if (!CommonUtil.isNetworkConnected()) {
            CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.kk_home_error_no_network));
            return;
        }
        if (CommonSettings.getInstance().isLoginRequired()) {
            CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.login_dialog_hint));
            return;
        }

        // Payment also needs the address; the button is disabled by updatePayButton while the
        // address is incomplete.
        if (orderInfo.addrInfo == null) {
            return;
        }

        // The dialog shows before the payment screen opens and is dismissed by onPayActivityResult
        // or by a failed class lookup.
        progressDialog.setMessage(getString(R.string.kk_paying));
        progressDialog.show();
        // Exactly one box is checked at a time because of payTypeListener, so one branch runs.
        if (aliCheck.isChecked()) {
            payByAlipay();
        } else if (wechatCheck.isChecked()) {
            payByWechat();
        }
    }


    /**
     * 点击按钮事件
     **/
    protected void handleDoButton() {
        // The same orderState values chosen in showOrder decide the action here, so the button
        // text and its action stay paired.
        if (orderInfo != null) {
            switch ((orderInfo.orderState)) {
                case 1://待付款
                    // Only viewType 1 pays; in viewType 2 the button is not shown for state 1.
                    if (viewType == 1) {
                        payOrder();
                    }
                    break;
                case 2://待发货
                    if (viewType == 1) {
                        //取消订单
                        Intent intent = new Intent(this, OrderCancelActivity.class);
                        // Request code 3 is handled in onActivityResult, which marks the order as
                        // state 5 on success.
                        intent.putExtra("orderInfo", orderInfo);
                        startActivityForResult(intent,3);
                    } else if (viewType == 2) {
                        if (!TextUtils.isEmpty(orderNo)) {
                            // The dialog and its listener are built once; later clicks only show
                            // it again.
                            if (deliverDialog == null) {
                                deliverDialog = new ExpressShipDialog.ExpressShipDialogBuilder(OrderDetailActivity.this).createDialog();
                                deliverDialog.setCancelableOnTouchOutside(true);
                                deliverDialog.setOrderNo(orderNo);
                                deliverDialog.setListener(new ExpressShipDialog.ExpressShipDialogBuilder.ShipSuccessListener() {
                                    // Marks the order as state 3 locally and returns it, so the
                                    // caller can update its list without reloading.
                                    public void onShipped() {
                                        CommonUtil.showToastSafely(getString(R.string.kk_successful_delivery));
                                        Intent intent = new Intent();
                                        orderInfo.orderState = 3;
                                        intent.putExtra("orderInfo", orderInfo);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                });
                            }
                            deliverDialog.show();
                        }
                    }
                    break;
                case 3://待收货
                    if (viewType == 1) {
                        // State 3 confirmation is only offered to viewType 1.
                        confirmReceipt();
                    }
                    break;
                // Refund and after-sales share one screen; viewType is passed on so it can show
                // the matching side. No result is awaited here.
                case 5://售后
                case 6://退款
                    if(orderInfo != null){
                        Intent intent = new Intent(this, OrderRefundActivity.class);
                        intent.putExtra("orderInfo", orderInfo);
                        intent.putExtra("type", viewType);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }


    }

    private void showProductImages() {
        //查看商品图片
        if (orderInfo != null) {
            // Builds a thumbnail list from every non-null product, small and large URL, and opens
            // the viewer at index 0.
            ArrayList<ProductInfo> products = orderInfo.products;
            if (products != null && products.size() > 0) {
                try {
                    ArrayList<Thumbnail> arrayList = new ArrayList<Thumbnail>();
                    for (ProductInfo productInfo : products) {
                        if (productInfo != null) {
                            arrayList.add(new Thumbnail(productInfo.productUrl, productInfo.productUrl_big, 0, 0));
                        }
                    }
                    if (arrayList.size() > 0) {
                        // The viewer class is looked up by name at run time; if it is not present,
                        // the exception is printed and nothing opens.
                        Class<?> gifClass = Class.forName("com.galmeto.meshow.imageviewer.DynamicPhotoViewer");
                        Intent intent = new Intent(this, gifClass);
                        intent.putExtra("dynamic_img", arrayList);
                        intent.putExtra("viewStart", 0);
                        startActivity(intent);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the first product is used, together with the order's distributorId.
     */
    private void openProductDetail() {
        if (orderInfo != null) {
            ArrayList<ProductInfo> products = orderInfo.products;
            if (products != null && products.size() > 0) {
                ProductInfo productInfo = products.get(0);
                if (productInfo != null) {
                    RoomCommonUtils.openProductDetail(this, productInfo.productId, orderInfo.distributorId);
                }
            }
        }
    }

    private void confirmReceipt() {
        // The network, login and order-number checks run when the user confirms, not before the
        // dialog opens.
        CommonUtil.createDialog(OrderDetailActivity.this, "", getString(R.string.kk_confirm_receipt_baby), getString(R.string.kk_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!CommonUtil.isNetworkConnected()) {
                    CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.kk_home_error_no_network));
                    return;
                }
                if (CommonSettings.getInstance().isLoginRequired()) {
                    CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.login_dialog_hint));
                    return;
                }

                if (TextUtils.isEmpty(orderNo)) {
                    return;
                }

               // On success the order becomes state 4 locally and is returned with RESULT_OK; on
               // failure nothing is shown and the screen stays open.
               TaskRegistry.getInstance().submit((new KeyRequest(OrderDetailActivity.this, orderNo, new ResultCallback<SimpleParser>() {
                   @Override
                   public void onResult(SimpleParser parser) throws Exception{

                       if (parser.isSuccess()) {
                           Intent intent = new Intent();
                           orderInfo.orderState = 4;
                           intent.putExtra("orderInfo", orderInfo);
                           setResult(RESULT_OK, intent);
                           finish();
                       }
                   }
               })));
            }
        }, getString(R.string.kk_cancel), null, true);
    }

    /**
     * cancel is called only while the dialog is showing, so repeated calls from several result
     * paths are harmless.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }


    /**
     * app内支付宝支付
     */
    public void payByAlipay() {
        // Returns before the progress dialog shown by payOrder is dismissed.
        if (TextUtils.isEmpty(orderNo) || orderInfo ==null)
            return;
        try {
            // The payment screen is resolved by class name; when it is missing, the progress
            // dialog is closed and nothing else happens.
            Class<?> alipayClass = Class.forName("com.galmeto.fillmoney.AlipayActivity");
            Intent intent = new Intent(this, alipayClass);
            // The total is the goods amount plus freight in the units that showOrder divides by
            // 100; pay_type 2 and the order number go with it.
            intent.putExtra("money", (long) (orderInfo.orderMoney + orderInfo.expressMoney));
            intent.putExtra("pay_type", 2);
            intent.putExtra("good_id", orderNo);
            // Request code 2 sends the outcome to onPayActivityResult.
            startActivityForResult(intent, 2);
        } catch (ClassNotFoundException e) {
            dismissProgress();
        }
    }

    public void payByWechat() {
        if (TextUtils.isEmpty(orderNo) || orderInfo ==null)
            return;
        try {
            // Same flow as payByAlipay with a different payment screen; both share request code 2
            // and the same extras.
            Class<?> wxpayClass = Class.forName("com.galmeto.bang1.wxapi.WXPayEntryActivity");
            Intent intent = new Intent(this, wxpayClass);
            intent.putExtra("money", (long) (orderInfo.orderMoney + orderInfo.expressMoney));
            intent.putExtra("pay_type", 2);
            intent.putExtra("good_id", orderNo);
            startActivityForResult(intent, 2);
        } catch (ClassNotFoundException e) {
            dismissProgress();
        }
    }

    protected void loadOrder() {
        // With an empty or missing order number nothing is requested and the views keep their
        // layout defaults; a failed response also leaves them untouched.
        if (!TextUtils.isEmpty(orderNo)) {
            TaskRegistry.getInstance().submit((new OrderInfoRequest(this, orderNo, new ResultCallback<GenericParser<OrderInfo>>() {
                @Override
                public void onResult(GenericParser<OrderInfo> parser) throws Exception{
                   if(parser.isSuccess()) {
                       orderInfo = parser.getData();
                       showOrder();
                   }
                }
            })));

        }
    }

    /**
     * Fills every view from orderInfo and then shows the sections and button for the current
     * orderState and viewType; onActivityResult calls it again after a local state change.
     */
    protected void showOrder() {
        if (orderInfo != null) {
            ArrayList<ProductInfo> products = orderInfo.products;
            if (products != null && products.size() > 0) {
                ProductInfo productInfo = products.get(0);
                if (productInfo != null) {
                    // The default drawable is set as background and as placeholder, so a missing
                    // or failed image still shows it.
                    productsHead.setBackgroundResource(R.drawable.kk_product_default);
                    if (!TextUtils.isEmpty(productInfo.productUrl)) {
                        Glide.with(this).load(productInfo.productUrl).asBitmap().placeholder(R.drawable.kk_product_default).into(productsHead);
                    }

                    if (!TextUtils.isEmpty(productInfo.productName)) {
                        productsName.setText(productInfo.productName);
                    } else {
                        productsName.setText("");
                    }
                    // Prices are stored in hundredths: a productPrice of 1999 is shown as ¥19.99.
                    productsMoney.setText("¥" + String.format("%.2f", (((double) productInfo.productPrice / 100))));
                    productsNum.setText("x" + productInfo.productCount);
                    // The goods total shows orderMoney alone; freight goes into its own row below.
                    productMoneyTv.setText("¥" + String.format("%.2f", (((double) orderInfo.orderMoney / 100))));
                    if (!TextUtils.isEmpty(productInfo.productSpec)) {
                        productSpec.setText(productInfo.productSpec);
                    }
                }
            }

            transportMoneyTv.setText("¥" + String.format("%.2f", (((double) orderInfo.expressMoney / 100))));
            // Example: orderMoney 1250 and expressMoney 800 give ¥20.50.
            String payActuallyMoneyStr = "¥" + String.format("%.2f", (((double) (orderInfo.orderMoney + orderInfo.expressMoney )/ 100)));
            SpannableStringBuilder spannableString = new SpannableStringBuilder(payActuallyMoneyStr);
            // For ¥20.50 (length 6) the spans are ¥ at 12dp over 0 to 1, 20 at 18dp over 1 to 3,
            // and .50 at 12dp over 3 to 6; the last two characters plus the dot always come from
            // %.2f.
            spannableString.setSpan(new AbsoluteSizeSpan(CommonUtil.dpToPx(12)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(CommonUtil.dpToPx(18)), 1, payActuallyMoneyStr.length() - 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(CommonUtil.dpToPx(12)), payActuallyMoneyStr.length() - 3, payActuallyMoneyStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.kk_style_color)), 0 ,  payActuallyMoneyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            actuallyPaidTv.setText(spannableString);

            // Runs before the state switch; for state 1 it also sets the pay button via
            // updatePayButton.
            showAddress(orderInfo.addrInfo);

            expressInfo = orderInfo.expressInfo;
            if (expressInfo != null) {
                if (!TextUtils.isEmpty(expressInfo.waybillNumber)) {
                    trackingNumberTv.setText(expressInfo.waybillNumber);
                } else {
                    trackingNumberTv.setText("");
                }

                if (!TextUtils.isEmpty(expressInfo.courierCompany)) {
                    expressCompanyTv.setText(expressInfo.courierCompany);
                } else {
                    expressCompanyTv.setText("");
                }

            }

            // kk_order_num is a format string that takes the order number as its argument.
            if (!TextUtils.isEmpty(orderNo)) {
                orderNumTv.setText(getString(R.string.kk_order_num, orderNo));
            } else {
                orderNumTv.setText("");
            }
            if (!TextUtils.isEmpty(orderInfo.paymentName)) {
                paymentMethodTv.setText(orderInfo.paymentName);
            } else {
                paymentMethodTv.setText("无");
            }
            orderTimeTv.setText(getString(R.string.kk_order_time, CommonUtil.formatDateMinute(orderInfo.addTime)));

            // In viewType 1 with state 7 the right button keeps its text from the layout.
            if (viewType == 1 && orderInfo.orderState != 7) {
                rightBtText.setText(getString(R.string.kk_customer_service));
            } else if (viewType == 2) {
                rightBtText.setText(getString(R.string.kk_contact_platform_buyer));
            }
            // Reset on every render because state 7 switches it to another color.
            orderStatusTv.setTextColor(ContextCompat.getColor(this, R.color.kk_style_color));
            // Each case only shows sections and sets texts; no case hides a section here.
            switch (orderInfo.orderState) {
                case 1://待付款
                    orderStatusTv.setText(getString(R.string.kk_tab_wait_paid));
                    orderMoneyStatus.setText(getString(R.string.kk_tab_wait_paid));
                    // The box and button are only shown for viewType 1; viewType 2 sees just the
                    // state texts.
                    orderStatusIntroduceRl.setVisibility(View.VISIBLE);
                    orderStatusIntroduce.setText(getString(R.string.kk_order_buy_48_hours));
                    if (viewType == 1) {
                        doBtn.setVisibility(View.VISIBLE);
                        doBtn.setText(getString(R.string.kk_sure_pay));
                        payLl.setVisibility(View.VISIBLE);
                        aliCheck.setChecked(true);
                        // Repeats the address check from showAddress so the button style matches
                        // the current address.
                        updatePayButton(orderInfo.addrInfo);
                    }
                    break;
                case 2://待发货
                    orderStatusTv.setText(getString(R.string.kk_tab_wait_deliver));
                    orderMoneyStatus.setText(getString(R.string.kk_order_actually_paid));
                    paymentMethodRl.setVisibility(View.VISIBLE);
                    // The same button cancels in viewType 1 and ships in viewType 2, matching
                    // handleDoButton's case 2.
                    doBtn.setVisibility(View.VISIBLE);
                    if (viewType == 1) {
                        doBtn.setText(getString(R.string.kk_order_cancel));
                    } else if (viewType == 2) {
                        doBtn.setText(getString(R.string.kk_shop));
                    }
                    break;
                case 3://待收货
                    orderStatusTv.setText(getString(R.string.kk_tab_wait_receive));
                    orderMoneyStatus.setText(getString(R.string.kk_order_actually_paid));
                    // The delivery section and logistics link appear from state 3 on; state 4
                    // shows the section without the link.
                    orderStatusIntroduceRl.setVisibility(View.VISIBLE);
                    orderStatusIntroduce.setText(getString(R.string.kk_order_ship_10_day));
                    paymentMethodRl.setVisibility(View.VISIBLE);
                    expressDeliveryLl.setVisibility(View.VISIBLE);
                    checkProgressTv.setVisibility(View.VISIBLE);

                    if (viewType == 1) {
                        doBtn.setVisibility(View.VISIBLE);
                        doBtn.setText(getString(R.string.kk_order_confirm_receopt));
                    }
                    break;
                case 4://交易成功
                    orderStatusTv.setText(getString(R.string.kk_order_success));
                    orderMoneyStatus.setText(getString(R.string.kk_order_actually_paid));
                    paymentMethodRl.setVisibility(View.VISIBLE);
                    expressDeliveryLl.setVisibility(View.VISIBLE);
                    break;
                case 5://售后
                case 6://退款成功
                    // States 5 and 6 differ only in their texts; both show the refund button,
                    // which opens the refund screen in handleDoButton.
                    if (orderInfo.orderState == 5) {
                        orderStatusTv.setText(getString(R.string.kk_order_refunding));
                        orderMoneyStatus.setText(getString(R.string.kk_order_actually_paid));
                    } else if (orderInfo.orderState == 6) {
                        orderStatusTv.setText(getString(R.string.kk_order_refund_success));
                        orderMoneyStatus.setText(getString(R.string.kk_order_refund));
                    }
                    paymentMethodRl.setVisibility(View.VISIBLE);
                    doBtn.setVisibility(View.VISIBLE);
                    doBtn.setText(getString(R.string.kk_refund_after_sales));
                    break;
                case 7://关闭
                    orderStatusTv.setText(getString(R.string.kk_order_close));
                    // The only state with a different status color; the next render resets it at
                    // the top of the switch.
                    orderStatusTv.setTextColor(ContextCompat.getColor(this, R.color.kk_fe3824));
                    orderMoneyStatus.setText(getString(R.string.kk_order_unpaid));
                    paymentMethodRl.setVisibility(View.VISIBLE);
                    break;
                // Unknown states clear both status texts and leave the button as it was.
                default:
                    orderStatusTv.setText("");
                    orderMoneyStatus.setText("");
                    break;
            }

        }
    }

    /**
     * An address counts as complete only with an id above 0 and non-empty name, mobile and detail
     * text; null gives false.
     */
    protected boolean isAddressComplete(AddressInfoBean address) {
        return address != null && address.getAddressId() > 0 && !TextUtils.isEmpty(address.getConsigneeName())
                && !TextUtils.isEmpty(address.getConsigneeMobile()) && !TextUtils.isEmpty(address.getDetailAddress());
    }


    /**
     * Request code 1 brings the chosen address back to onActivityResult; the current address is
     * passed only once the order has loaded.
     */
    private void openAddressPage() {
        Intent intent = new Intent(OrderDetailActivity.this, OrderAddressActivity.class);
        if (orderInfo != null) {
            intent.putExtra("address", orderInfo.addrInfo);
        }
        intent.putExtra("orderNo", orderNo);
        startActivityForResult(intent, 1);
    }

    /**
     * Starts from a read-only address row with both edit rows hidden, then opens editing only for
     * state 1 in viewType 1. It reads orderInfo.orderState, so orderInfo must be set first.
     */
    protected void showAddress(AddressInfoBean addressInfo) {
        addressLl.setEnabled(false);
        addressLl.setVisibility(View.VISIBLE);
        addressChangeLl.setVisibility(View.GONE);
        chooseAddressRl.setVisibility(View.GONE);
        // A null address leaves the previous texts in place instead of clearing them.
        if (addressInfo != null) {
            if (!TextUtils.isEmpty(addressInfo.getConsigneeName())) {
                receiptNameTv.setText(addressInfo.getConsigneeName());
            } else {
                receiptNameTv.setText("");
            }
            if (!TextUtils.isEmpty(addressInfo.getConsigneeMobile())) {
                receiptNumTv.setText(addressInfo.getConsigneeMobile());
            } else {
                receiptNumTv.setText("");
            }
            if (!TextUtils.isEmpty(addressInfo.getDetailAddress())) {
                addressTv.setText(addressInfo.getDetailAddress());
            } else {
                addressTv.setText("");
            }
        }

        //待付款
        if (orderInfo.orderState == 1) {
            // orderType 1 may change or add an address, orderType 2 may not; an incomplete address
            // hides the row and shows the add row only for orderType 1.
            if (viewType == 1) {
                if (isAddressComplete(addressInfo)) {
                    addressLl.setVisibility(View.VISIBLE);
                    if (orderInfo.orderType == 1) {
                        //实物可以修改地址
                        addressChangeLl.setVisibility(View.VISIBLE);
                        addressLl.setEnabled(true);
                    } else if (orderInfo.orderType == 2) {
                        //虚拟不可修改地址
                        addressChangeLl.setVisibility(View.GONE);
                        addressLl.setEnabled(false);
                    }
                } else {
                    addressLl.setVisibility(View.GONE);
                    //实物才可以添加地址
                    if (orderInfo.orderType == 1) {
                        chooseAddressRl.setVisibility(View.VISIBLE);
                    } else if (orderInfo.orderType == 2) {
                        chooseAddressRl.setVisibility(View.GONE);
                    }

                }
                // Keeps the pay button in step with the address just shown, including after
                // updateAddress stores a new one.
                updatePayButton(addressInfo);
            } else if (viewType == 2) {
                // In viewType 2 the address row is hidden while the order is in state 1.
                addressLl.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Enabled with the gradient background only when isAddressComplete holds, otherwise grey and
     * disabled, so a click cannot reach payOrder.
     */
    protected void updatePayButton(AddressInfoBean addressInfo) {
        if (isAddressComplete(addressInfo)) {
            doBtn.setTextColor(ContextCompat.getColor(this, R.color.kk_ffffff));
            doBtn.setBackgroundResource(R.drawable.kk_bg_ffd630_to_ff8400);
            doBtn.setEnabled(true);
        } else {
            doBtn.setTextColor(ContextCompat.getColor(this, R.color.kk_999999));
            doBtn.setBackgroundResource(R.color.kk_c5c5c5);
            doBtn.setEnabled(false);
        }
    }

    /**
     * Empty hook called after a confirmed payment, after the result is set and before finish.
     */
    protected void onPaySucceeded() {

    }

    /**
     * Each call counts one attempt before the query goes out; the callback reads the count to pick
     * the dialog. Example: a payment result sets it to 0, the first check makes it 1 and a failure
     * offers refresh; refreshing makes it 2 and a second failure shows the final dialog, with no
     * further retry.
     */
    public void checkPayResult(final String orderId) {
        payRetryCount++;
        TaskRegistry.getInstance().submit(new StringRequest(this, orderId, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser simpleParser) throws Exception {

                // The progress dialog closes on any response, success or not.
                dismissProgress();
                if (simpleParser.isSuccess()) {
                    payRetryCount = 0;
                    CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.kk_deal_success));
                    Intent intent = new Intent();
                    // State 2 is set locally so the caller gets the paid order without reloading.
                    orderInfo.orderState = 2;
                    intent.putExtra("orderInfo",orderInfo);
                    setResult(RESULT_OK,intent);
                    onPaySucceeded();
                    finish();
                } else {
                    //查询失败时提示刷新
                    if (payRetryCount == 1) {
                        // Counts above 2 show nothing, since no dialog can start a third check.
                        showRefreshDialog();
                    } else if (payRetryCount == 2) {
                        showRefreshFailDialog();
                    }
                }
            }
        }));
    }

    /**
     * Refresh re-queries the stored payOrderId, which raises payRetryCount to 2.
     */
    protected void showRefreshDialog() {
        CommonUtil.createCenteredDialog(OrderDetailActivity.this, null
                , CommonUtil.getStringRes(R.string.kk_wish_pay_check_refresh)
                , CommonUtil.getStringRes(R.string.kk_refresh)
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        checkPayResult(payOrderId);
                    }
                }
                , CommonUtil.getStringRes(R.string.kk_close)
                , null, false);
    }

    /**
     * Only acknowledges; it starts no further query.
     */
    protected void showRefreshFailDialog() {
        CommonUtil.createDialog(OrderDetailActivity.this,
                CommonUtil.getStringRes(R.string.kk_rerfesh_fail)
                , CommonUtil.getStringRes(R.string.kk_pay_refresh_fail)
                , CommonUtil.getStringRes(R.string.kk_s_i_know), null, null, null, false);

    }

    /**
     * Like the toolbar back, it returns the changed order only when resultChanged is set, and
     * clears the flag first.
     */
    @Override
    public void onBackPressed() {
        if(resultChanged) {
            resultChanged = false;
            Intent intent = new Intent();
            intent.putExtra("orderInfo",orderInfo);
            setResult(RESULT_OK,intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only RESULT_OK with a non-empty order_id starts the server check; the progress dialog stays
     * open until that check answers.
     */
    protected void onPayActivityResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            payOrderId = data.getStringExtra("order_id");
            // Resetting here gives each new payment its own two attempts.
            payRetryCount = 0;
            if (!TextUtils.isEmpty(payOrderId)) {
                checkPayResult(payOrderId);
            } else {
                dismissProgress();
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Cancel only shows a toast; any other result code shows the unknown-error dialog.
            dismissProgress();
            CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.kk_deal_cancel));
        } else {
            dismissProgress();
            CommonUtil.createDialog(OrderDetailActivity.this
                    , CommonUtil.getStringRes(R.string.payment_unknown_error)
                    , CommonUtil.getStringRes(R.string.kk_pay_wish_fail)
                    , CommonUtil.getStringRes(R.string.kk_s_i_know), null, null, null, false);
        }
    }


    /**
     * The order on the server is changed first; only a successful response stores the address in
     * orderInfo and redraws the address area. A failure leaves both unchanged.
     */
    protected void updateAddress(final AddressInfoBean address) {
        if (!TextUtils.isEmpty(orderNo) && address != null) {

          // The request takes the order number and the new address id.
          TaskRegistry.getInstance().submit(new StringLongRequest(this, orderNo, address.getAddressId(), new ResultCallback<SimpleParser>() {
              @Override
              public void onResult(SimpleParser parser) {

                  if (parser.isSuccess()) {
                      if (orderInfo != null)
                          orderInfo.addrInfo = address;
                      showAddress(address);
                  }
              }
          }));

        }
    }

    /**
     * Request codes: 1 is the address page, 2 either payment screen and 3 the cancel page; other
     * codes are tried as scan results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data or without an address extra are ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                AddressInfoBean address = (AddressInfoBean) data.getSerializableExtra("address");
                if (address != null) {
                    updateAddress(address);
                }
            }
        } else if (requestCode == 2) {
            onPayActivityResult(resultCode, data);
        } else if(requestCode == 3){
            if(resultCode == RESULT_OK){
                if(orderInfo != null) {
                    // Marks the order as state 5 locally and re-renders, then sets resultChanged
                    // so the next back returns the updated order.
                    orderInfo.orderState = 5;
                    showOrder();
                }
                resultChanged = true;
            }
        }
        else {
            // A scanned code is put into the ship dialog only while it is showing; otherwise it is
            // dropped.
            String result = ScanUtil.parseScanResult(requestCode, resultCode, data);
            if (!TextUtils.isEmpty(result)) {
                if (deliverDialog != null && deliverDialog.isDialogShowing()) {
                    deliverDialog.setTrackingNumber(result);
                }
            }
        }


    }
}

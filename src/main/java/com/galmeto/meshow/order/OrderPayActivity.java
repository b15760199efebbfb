/*
 * Shows a pending-payment order, read from the "orderInfo" extra, with a delivery address that can
 * be changed before paying. On start it fetches the user's address, stores it in the order and
 * updates the address block and pay button. Pressing pay checks network and login, then pays right
 * away if an order number already exists; otherwise it first creates the order from the first
 * product and the address, keeps the returned number, then pays. After payment, success, cancel
 * and failure paths open OrderDetailActivity for the order number, and most of them close this
 * screen.
 */
package com.galmeto.meshow.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.AddressRequest;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.parser.KeyedParser;
import com.galmeto.kkcommon.struct.AddressInfoBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.request.OrderDetailRequest;
import com.galmeto.meshow.room.struct.OrderInfo;
import com.galmeto.meshow.room.struct.ProductInfo;

import java.util.ArrayList;

/**
 * 订单待付款详情页面
 * 可以修改收货地址
 */
public class OrderPayActivity extends OrderDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        if (data != null) {
            // The order is read from the intent here, after super.onCreate, and showOrder and the
            // address request below use it.
            orderInfo = (OrderInfo) data.getSerializableExtra("orderInfo");
        }
        showOrder();
        initViews();
    }

    @Override
    protected void handleDoButton() {
        if (!CommonUtil.isNetworkConnected()) {
            CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.kk_home_error_no_network));
            return;
        }

        if(CommonSettings.getInstance().isLoginRequired()) {
            CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.login_dialog_hint));
            return;
        }

        // Once an order number is known, it is reused, so pressing again pays the same order
        // instead of creating another.
        if (!TextUtils.isEmpty(orderNo)) {
            payOrder();
        } else if (orderInfo != null){
            ArrayList<ProductInfo> infos = orderInfo.products;
                if (infos != null && infos.size() > 0) {
                    ProductInfo productInfo = infos.get(0);
                    if (productInfo != null && orderInfo.addrInfo != null) {
                        // The order is created only when there is a first product and an address;
                        // its id and count, the distributor and the address id are sent.
                        TaskRegistry.getInstance().submit(
                                new OrderDetailRequest(this, orderInfo.distributorId, productInfo.productId,
                                        productInfo.productCount, orderInfo.addrInfo.getAddressId(),
                                        new ResultCallback<KeyedParser<String>>() {
                                            @Override
                                            public void onResult(KeyedParser<String> parser) {
                                                if (parser.isSuccess()) {
                                                    orderNo = parser.getData();
                                                    if (!TextUtils.isEmpty(orderNo)) {
                                                        payOrder();
                                                    }
                                                } else if (parser.getCode() == 5106051308L) {
                                                    CommonUtil.showShortToastById(R.string.kk_order_inventory_shortage_transaction_failed);
                                                } else if (parser.getCode() == 5106051306L) {
                                                    CommonUtil.showShortToastById(R.string.kk_order_no_mathc_transaction_failed);
                                                } else if (parser.getCode() == 5106051307L) {
                                                    CommonUtil.showShortToastById(R.string.kk_order_drop_off_transaction_failed);
                                                }
                                            }
                                        }));
                    }
                }
        }
    }

    /**
     * Empty: the order comes from the intent and the address from initViews, not from a load here.
     */
    @Override
    protected void loadOrder() {

    }

    /**
     * Fetches the user's address; on success it is stored in the order and shown, and the pay
     * button is updated from it.
     */
    private void initViews(){
        TaskRegistry.getInstance().submit(
                new AddressRequest(this, new ResultCallback<GenericParser<AddressInfoBean>>() {
                    @Override
                    public void onResult(GenericParser<AddressInfoBean> parser) throws Exception {
                        if (parser.isSuccess() && parser.getData() != null) {
                            if (orderInfo != null)
                                orderInfo.addrInfo = parser.getData();
                            showAddress(parser.getData());
                            updatePayButton(parser.getData());
                        }
                    }
                }));
    }

    /**
     * Replaces the order's address with the chosen one and shows it; null is ignored.
     */
    @Override
    protected void updateAddress(AddressInfoBean addressInfoBean) {
        if (addressInfoBean != null) {
            if (orderInfo != null)
                orderInfo.addrInfo = addressInfoBean;
            showAddress(addressInfoBean);
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.kk_pay_order);
    }


    @Override
    protected void showOrder() {
        super.showOrder();

        orderMoneyStatus.setText(getString(R.string.kk_tab_wait_paid));
        orderStatusRl.setVisibility(View.GONE);
        expressInfoRl.setVisibility(View.GONE);
        paymentMethodRl.setVisibility(View.GONE);
        payLl.setVisibility(View.VISIBLE);

        doBtn.setVisibility(View.VISIBLE);
        doBtn.setText(getString(R.string.kk_sure_pay));
    }

    @Override
    protected void showAddress(AddressInfoBean addressInfo){
        addressLl.setEnabled(false);
        addressLl.setVisibility(View.VISIBLE);
        addressChangeLl.setVisibility(View.GONE);
        chooseAddressRl.setVisibility(View.GONE);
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

        if (isAddressComplete(addressInfo)) {
            addressLl.setVisibility(View.VISIBLE);
            addressChangeLl.setVisibility(View.VISIBLE);
            addressLl.setEnabled(true);
        } else {
            addressLl.setVisibility(View.GONE);
            chooseAddressRl.setVisibility(View.VISIBLE);
        }

        updatePayButton(addressInfo);
    }

    /**
     * Opens OrderDetailActivity for the current order number with type 1; does nothing before an
     * order number exists.
     */
    private void showProductImages() {
        if (!TextUtils.isEmpty(orderNo)) {
            Intent intent = new Intent(OrderPayActivity.this, OrderDetailActivity.class);
            intent.putExtra("orderNo", orderNo);
            intent.putExtra("type", 1);
            startActivity(intent);
        }
    }

    /**
     * Refresh checks the payment again for payOrderId; close opens the order detail and leaves.
     */
    @Override
    protected void showRefreshDialog() {
        CommonUtil.createCenteredDialog(this, null,
                CommonUtil.getStringRes(R.string.kk_wish_pay_check_refresh),
                CommonUtil.getStringRes(R.string.kk_refresh),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        checkPayResult(payOrderId);
                    }
                },
                CommonUtil.getStringRes(R.string.kk_close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showProductImages();
                        finish();
                    }
                }, false);
    }

    @Override
    protected void showRefreshFailDialog() {
        CommonUtil
                .createDialog(
                        OrderPayActivity.this, CommonUtil.getStringRes(R.string.kk_rerfesh_fail),
                        CommonUtil.getStringRes(R.string.kk_pay_refresh_fail),
                        CommonUtil.getStringRes(R.string.kk_s_i_know),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showProductImages();
                                finish();
                            }
                        }, null, null, false);
    }

    /**
     * After a successful payment the order detail is opened.
     */
    @Override
    protected void onPaySucceeded() {
        showProductImages();
    }

    @Override
    protected void onPayActivityResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            payOrderId = data.getStringExtra("order_id");

            if (!TextUtils.isEmpty(payOrderId)) {
                checkPayResult(payOrderId);
            } else {
                dismissProgress();
                CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.kk_deal_cancel));
                showProductImages();
                finish();
            }
        } else if (resultCode == RESULT_CANCELED) {
            dismissProgress();
            CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.kk_deal_cancel));
            showProductImages();
            finish();
        } else {
            dismissProgress();
            CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.kk_deal_cancel));
            showProductImages();
            finish();
        }
    }
}

package com.galmeto.kkmorepay;

import android.os.Bundle;

import com.galmeto.fillmoney.newpay.CommonPayActivity;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.AlipayOrderParser;
import com.galmeto.order.request.CreateQQOrderRequest;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

/**
 * QQ wallet pay of the amount PaymentMethods hands over: asks the server for a QQ order and passes it
 * to the QQ client, whose answer reaches QQpayReturnActivity. An order that can't be made or handed
 * over ends as a failed payment (PaymentMethods, request code 17).
 */
public class QQpayActivity extends CommonPayActivity {

    IOpenApi openApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openApi = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID");
        int money = getIntent().getIntExtra("money", 0);
        TaskRegistry.getInstance().submit(new CreateQQOrderRequest(money, roomId, 0, "", "",
                new ResultCallback<AlipayOrderParser>() {
                    @Override
                    public void onResult(AlipayOrderParser parser) throws Exception {
                        if (parser.getCode() != 0 || parser.payApi == null || !openApi.execApi(parser.payApi)) {
                            setResult(RESULT_FIRST_USER);
                        }
                        finish();
                    }
                }));
    }
}

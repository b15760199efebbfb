/*
 * Receives the result of a QQ wallet payment from the Tencent open-pay SDK and passes it to the
 * rest of the app as an AppMessage. The launching intent and any later intent both go to
 * IOpenApi.handleIntent, which calls back onOpenResponse. A successful payment starts a server
 * query whose reply is dispatched through MessageCenter. A failed payment is dispatched at once,
 * and in both cases the activity finishes.
 */
package com.galmeto.kkmorepay;

import android.content.Intent;
import android.os.Bundle;

import com.galmeto.order.request.QueryQQPayResultRequest;
import com.galmeto.payment.response.RechargeResponse;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.DebugLog;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class QQpayReturnActivity extends BaseActivity implements
		IOpenApiListener {
	
	private final static String TAG = QQpayReturnActivity.class.getSimpleName();

	IOpenApi openApi;
	private String orderSerial;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		openApi = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID");
		// onNewIntent relies on openApi having been set here.
		openApi.handleIntent(getIntent(), this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() pointing at the newest intent rather than the one that
		// created the activity.
		setIntent(intent);
		openApi.handleIntent(intent, this);
	}


	@Override
	public void onOpenResponse(BaseResponse response) {
		// A null response, or any type other than PayResponse, is ignored and the activity stays
		// open.
		if (response != null) {
			if (response instanceof PayResponse) {
				PayResponse payResponse = (PayResponse) response;
				String message = " apiName:"
						+ payResponse.apiName
						+ " serialnumber:"
						+ payResponse.serialNumber
						+ " isSucess:"
						+ payResponse.isSuccess()
						+ " retCode:"
						+ payResponse.retCode
						+ " retMsg:"
						+ payResponse.retMsg;
				DebugLog.info(TAG, "onOpenResponse message =" + message);
				if (payResponse.isSuccess()) { // 支付成功，记录流水号并查询支付结果
					orderSerial = payResponse.serialNumber;
					// The callback uses only the response and MessageCenter, not the activity, so
					// finishing right after submitting leaves nothing in it tied to this screen.
					TaskRegistry.getInstance().submit(new QueryQQPayResultRequest(payResponse.serialNumber, 39, new ResultCallback<RechargeResponse>() {
						@Override
						public void onResult(RechargeResponse callback) throws Exception {
							AppMessage message = new AppMessage(10005903, callback.getCode(),
									callback.status, Long.toString(callback.money),
									null, null);
							MessageCenter.getInstance().dispatch(message);
						}
					}));
					finish();
				} else {
					// A failure carries the SDK's retMsg as text, with -1 in the numeric fields.
					AppMessage failMessage = new AppMessage(10101,
							-1L, -1, payResponse.retMsg,
							null, null);
					MessageCenter.getInstance().dispatch(failMessage);
					finish();
				}
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

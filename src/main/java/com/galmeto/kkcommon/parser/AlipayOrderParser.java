/*
 * Turns a payment order response into a PayApi request. parse reads TagCode, and only when it
 * equals RESULT_OK does it fill payApi from the orderId and callback fields plus the fixed ids
 * held in this class. Otherwise payApi keeps its previous value.
 */
package com.galmeto.kkcommon.parser;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayOrderParser extends BaseParser {
	public PayApi payApi;
	@Override
	public long parse(String json) {
		// -1 is returned when TagCode is absent, and ERROR_PARSE (103) when the body is not valid
		// JSON.
		long ret = -1;
		try {
			this.json = new JSONObject(json);
			if (this.json.has(tagCodeKey)) {
				String tagCodeStr = this.json.getString(tagCodeKey);
				ret = tagCodeStr != null ? Long.parseLong(tagCodeStr) : -1;
				if(ret == RESULT_OK) {
					payApi = new PayApi();
					payApi.appId = "YOUR_QQ_APP_ID";
					payApi.serialNumber = getString("orderId");
					payApi.callbackScheme = callbackScheme;
					payApi.tokenId = getString("callback");
					payApi.pubAcc = "";
					payApi.pubAccHint = "";
					// nonce is the clock in milliseconds and timeStamp the clock in whole seconds;
					// they come from two separate reads.
					payApi.nonce = String.valueOf(System.currentTimeMillis());
					payApi.timeStamp = System.currentTimeMillis() /1000;
					payApi.bargainorId = bargainorId;
				}
				
			}
		} catch (JSONException e) {
			ret = ret = ERROR_PARSE;
			e.printStackTrace();
		}
		return ret;
	}

	final String bargainorId = "YOUR_MERCHANT_ID";
	final String callbackScheme = "qwalletYOUR_QQ_APP_ID";
}

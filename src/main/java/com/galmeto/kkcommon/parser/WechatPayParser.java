/*
 * Parses a payment order response into a WeChat SDK PayReq. Success here is a code field of 200,
 * not TagCode, and it is mapped to RESULT_OK. On success the data object fills payReq and orderId.
 * message is kept whether or not the call succeeded.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.CommonUtil;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayParser extends BaseParser {
	public PayReq payReq;
	public String orderId;
	public String message;

	@Override
	public long parse(String json) {
		// -1 is returned when code is missing or is any value other than 200.
		long ret = -1;

		try {
			this.json = new JSONObject(json);
			if (this.json.has(codeKey)) {
				int code = this.json.optInt(codeKey);
				if(code == 200)ret = RESULT_OK;
				message = this.json.optString(msgKey);
				if (!TextUtils.isEmpty(message) && message.contains("\\u")) {
					message = CommonUtil.decodeUnicode(message);
				}
				JSONObject dataObject = this.json.optJSONObject(dataKey);
				// Without a data object, payReq stays as it was, even on a 200 code, and parse
				// still returns RESULT_OK.
				if (ret == RESULT_OK && dataObject != null) {
					this.payReq = new PayReq();
					payReq.appId = dataObject.optString(appIdKey);
					payReq.partnerId = dataObject.optString(partnerIdKey);
					payReq.prepayId = dataObject.optString(prepayIdKey);
					payReq.packageValue = dataObject.optString(packageKey);
					// The SDK field takes the timestamp as a string, so optString is used here,
					// not optLong.
					payReq.timeStamp = dataObject.optString(timestampKey);
					payReq.sign = dataObject.optString(signKey);
					payReq.nonceStr = dataObject.optString(nonceStrKey);
					this.orderId = dataObject.optString(orderIdKey);
				}
			}
		} catch (JSONException e) {
			// Invalid JSON gives ERROR_PARSE (103), not -1.
			ret = ret = ERROR_PARSE;
			e.printStackTrace();
		}
		return ret;
	}
	
	private final String prepayIdKey = "prepayid";
	private final String packageKey = "package";
	private final String timestampKey = "timestamp";
	private final String signKey = "sign";
	private final String nonceStrKey = "noncestr";
	private final String appIdKey = "appid";
	private final String partnerIdKey = "partnerid";
	private final String orderIdKey = "orderId";
	private final String codeKey = "code";
	private final String msgKey = "msg";
	private final String dataKey = "data";
}

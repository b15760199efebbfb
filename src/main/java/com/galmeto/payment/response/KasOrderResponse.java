/*
 * Parses an order reply into an AssetInfo built from packageId and status, and returns the TagCode
 * as a long.
 */
package com.galmeto.payment.response;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.pay.AssetInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class KasOrderResponse extends BaseParser {

	public AssetInfo orderInfo;

	/*
	 * @see com.galmeto.kkcommon.parser.BaseParser#parse(java.lang.String)
	 */
	@Override
	public long parse(String result) {
		DebugLog.info(KasOrderResponse.class.getSimpleName(), "get kas orderinfo=" + result);
		long lTagCode = -1L;
		try {
			// If the text is not JSON, the error is only printed and reading goes on with whatever
			// json already held.
			json = new JSONObject(result);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String tagCode = getString3("TagCode");
		// A missing or empty TagCode leaves the result at -1.
		if (!TextUtils.isEmpty(tagCode)) {
			lTagCode = Long.parseLong(tagCode);
		}
		// Built whatever the TagCode, so orderInfo exists even for failed replies.
		orderInfo = new AssetInfo(getInt2("packageId"),getInt2("status"));
		return lTagCode;

	}

}

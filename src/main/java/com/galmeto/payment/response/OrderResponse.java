/*
 * Parses an order reply into tradeNumber and orderId when TagCode is 0, or into maxAmount
 * otherwise, and logs the code and identifiers.
 */
package com.galmeto.payment.response;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderResponse extends BaseParser {
	private static final String TAG = OrderResponse.class.getSimpleName();
	public String orderId;
	public String tradeNumber;
	public int maxAmount;

	@Override
	public long parse(String result) {

		// Stays -1 when TagCode is absent, in which case no field is set.
		long lTagCode = -1L;
		try {
			json = new JSONObject(result);
			if (json.has("TagCode")) {
				String tagCode = json.getString("TagCode");
				DebugLog.debug(TAG, tagCode);
				if (tagCode != null) {
					lTagCode = Long.parseLong(tagCode);
				}
				if (lTagCode != 0) {
					maxAmount = getInt2("maxamount");
				} else {
					tradeNumber = getString3("tradeNumber");
                    DebugLog.debug(TAG, tradeNumber);
					orderId = getString3("orderId");
                    DebugLog.debug(TAG, orderId);
				}
			}
			
		} catch (JSONException e) {
			// A JSON error resets the result to -1 even if TagCode had already been read.
			lTagCode = -1L;
			e.printStackTrace();
		}
		return lTagCode;
	}

}

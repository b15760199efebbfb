/*
 * Parses an order-creation reply: on TagCode 0 it takes orderId and callback, otherwise maxamount.
 */
package com.galmeto.payment.response;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class OrderCallbackResponse extends BaseParser {

	public String orderId;
	public String callback;
	public int maxAmount;

	/* (non-Javadoc)
	 * @see com.galmeto.kkcommon.parser.BaseParser#parse(java.lang.String)
	 */
	@Override
	public long parse(String result) {
		long lTagCode = -1L;
		try {
			json = new JSONObject(result);
			if (json.has("TagCode")) {
				String tagCode = json.getString("TagCode");
				if (tagCode != null) {
					lTagCode = Long.parseLong(tagCode);
				}
				if (lTagCode != 0) {
					// Each outcome fills only its own fields, so fields from an earlier parse on
					// this object stay set.
					maxAmount = getInt2("maxamount");
				}else{
					orderId = getString3("orderId");
					callback = getString3("callback");
				}
				
			}

		} catch (Exception e) {
			// Errors are only printed; the return is whatever lTagCode had reached, -1 if TagCode
			// was never parsed.
			e.printStackTrace();
		}
		return lTagCode;
		
	}

}

/*
 * Reads a JSON reply into public fields for the business number, verification link, error message
 * and merchant id, and returns the reply's TagCode as the status.
 */
package com.galmeto.meshow.zmcert.result;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class ZmCertResult extends BaseParser {
	/** 业务流水号 */
	public String bizNo;
	/** 认证请求链接 */
	public String verifyUrl;
	public String errorMessage;
	public String merchantId;

	@Override
	public long parse(String jsonString) {
		// Stays -1 when the reply has no TagCode, so the fields are still filled but the method
		// returns -1. A TagCode of "0" parses the fields and returns 0.
		long TagCode = -1;

		try {
			json = new JSONObject(jsonString);
			if (json.has("TagCode")) {
				String TagCodeStr = json.getString("TagCode");
				if (TagCodeStr != null) {
					TagCode = Long.parseLong(TagCodeStr);
				}
				// Any nonzero code returns before a field is read. For example, "TagCode":"30001"
				// returns 30001 and leaves every field as it was, which is null on a new instance.
				if (TagCode != 0) {
					return TagCode;
				}
			}
			if (json.has("errorMessage"))
				errorMessage = json.getString("errorMessage");
			if (json.has("bizNo"))
				bizNo = json.getString("bizNo");
			if (json.has("verifyUrl"))
				verifyUrl = json.getString("verifyUrl");
			if (json.has("merchantId"))
				merchantId = json.getString("merchantId");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a non-numeric TagCode or a malformed string, gives -1. Fields
			// read before the failure keep their values.
			TagCode = -1;
		}
		return TagCode;

	}

}

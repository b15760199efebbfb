/*
 * Reads a JSON status reply into public fields: a verified flag, an error message, a status code,
 * a family name and a verify type. It returns the reply's TagCode, where 0 means the fields were
 * read and -1 means the code was absent or parsing failed.
 */
package com.galmeto.meshow.zmcert.result;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

public class ZmCertStatusResult extends BaseParser {
	private static final String TAG = ZmCertStatusResult.class.getSimpleName();
	/** 是否通过了实名认证 */
	public boolean verified;
	/**
	 * 认证失败后的错误信息
	 */
	public String errorMessage;
	/**
	 * 名字
	 */
	public String familyName;
	/**
	 * 状态码
	 */
	public int status6;
	
	/**
	 * -1 remains when the reply has no userVerifyType.
	 */
	public int userVerifyType = -1;

	@Override
	public long parse(String jsonString) {
		// If TagCode is absent, the fields are still filled, but the method returns -1.
		long TagCode = -1;
		try {
			json = new JSONObject(jsonString);
			if (json.has("TagCode")) {
				String TagCodeStr = json.getString("TagCode");
				if (TagCodeStr != null) {
					// Parsed as an int, so a code outside the int range throws, and the catch then
					// returns -1.
					TagCode = Integer.parseInt(TagCodeStr);
				}
				if (TagCode != 0) {
					return TagCode;
				}
			}
			if (json.has("errorMessage"))
				errorMessage = json.getString("errorMessage");
			if (json.has("verifyResult"))
				verified = getBoolean("verifyResult");
			if (json.has("status"))
				status6 = getInt2("status");
			if (json.has("familyName"))
				familyName = getString3("familyName");
			if (json.has("userVerifyType")) 
				userVerifyType = json.getInt("userVerifyType");
			// Logged only when nothing above threw.
			DebugLog.debug(TAG, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			TagCode = -1;
		}
		return TagCode;
	}
}

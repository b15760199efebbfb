/*
 * Parses a JSON reply and returns its TagCode as a long. Only when that code is 0 or absent does
 * it read the result boolean into hasResult.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

/**
 * Extracts the result boolean
 */

public class JsonResultParser extends BaseParser {

	private final String resultKey = "result";

	private boolean hasResult;

	public boolean hasResult() {
		return hasResult;
	}

	@Override
	public long parse(String json_s) {
		long tag = -1L;
		try {
			json = new JSONObject(json_s);
			if (json.has("TagCode")) {
				String sTag = json.getString("TagCode");
				// A non-zero code returns at once and leaves hasResult as it was. A non-numeric
				// code throws, and the catch returns -1.
				tag = (sTag != null ? Long.parseLong(sTag) : -1L);
				if (tag != 0)
					return tag;
			}
            hasResult = getBoolean(resultKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Gives 0 for TagCode "0" and -1 when TagCode is absent.
		return tag;
	}
}

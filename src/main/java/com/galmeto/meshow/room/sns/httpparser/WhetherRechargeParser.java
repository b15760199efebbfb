/*
 * Reads the isRecharged flag and returns the TagCode, or -1 when the TagCode is absent or parsing
 * fails.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

public class WhetherRechargeParser extends BaseParser {

	private final String tag = "WhetherRechargeParser";
	public int isRecharged;

	public void release() {
		json = null;
	}

	
	@Override
	public long parse(String jsonStr) {
		// Uses the tag field, since the local tag is declared after this line.
		DebugLog.info(tag, "jsonStr->" + jsonStr);
		long tag = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String code = json.getString("TagCode");
				if (code != null) tag = Long.parseLong(code);
			}
			// Set whatever the code; optInt yields 0 when the key is missing.
			isRecharged = json.optInt("isRecharged");
		} catch (Exception e) {
			e.printStackTrace();
			tag = -1;
		}
		return tag;
	}

}

/*
 * Reads an integer status and a long money field from a JSON response whose TagCode is 0. parse
 * returns that numeric code, or -1 when TagCode is missing, and release drops the parsed object.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusMoneyParser extends BaseParser {
	public int status;
	public long money;
	private String statusKey;
	private String moneyKey;


	public StatusMoneyParser() {
		statusKey = "status";
		moneyKey = "money";
	}
	
	@Override
	public long parse(String json1) {
		long rc = -1;
		try {
			json = new JSONObject(json1);
			if (json.has("TagCode")) {
				String tagCode = json.getString("TagCode");
				if (tagCode != null) {
					rc = Long.parseLong(tagCode);
				}
				// For other codes, status and money keep their previous values, which are 0 on a
				// new parser.
				if (rc == 0) {
					status = getInt(statusKey);
					money = getLong(moneyKey);
				}
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return rc;
	}

	public void release() {
		json = null;
	}

}

/*
 * Parses a JSON response into a result code, taken from its TagCode string, and a newsId, logging
 * the raw text first. Any exception while parsing makes parse return -1.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

public class AddNewsParser extends BaseParser {
	public long newsId;
	private final String tag = "AddNewsParser";
	
	@Override
	public long parse(String jsonStr) {
		DebugLog.info(tag, "jsonStr->" + jsonStr);
		
		long rc = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String tagCode = json.getString("TagCode");
				if (tagCode != null) {
					rc = Long.parseLong(tagCode);
				}
			}
			// newsId is read whatever the code value is; optLong gives 0 when the key is absent or
			// not numeric.
			newsId = json.optLong("newsId");
			
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			rc = -1;
		}

		return rc;
	}

}

package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the whole response object without checking TagCode; parse always returns 0, even when the
 * JSON is malformed.
 */
public class RawJsonParser extends BaseParser {
	private JSONObject rawJson;

	public JSONObject getJson() {
		return rawJson;
	}

	@Override
	public long parse(String jsonString) {
		try {
			// On a JSONException, rawJson keeps whatever value it had before.
			rawJson = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void clear() {
		rawJson = null;
	}
}

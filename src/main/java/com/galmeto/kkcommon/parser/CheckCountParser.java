/*
 * Parses a JSON response into a tag code, returned by parse, plus a count and a check state left
 * on public fields for the caller to read afterwards. Missing fields give 0 and -1, and any
 * failure returns -1.
 */
package com.galmeto.kkcommon.parser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

public class CheckCountParser extends BaseParser {

	public int count;

	@Override
	public long parse(String json) {
		try {
			long tagCode = -1;
			JSONObject jobj = new JSONObject(json);
			String code = null;
			if (jobj.has("TagCode") && (code = jobj.getString("TagCode")) != null) {
				tagCode = Long.parseLong(code);
			}
			count = jobj.optInt("count");
			checkState = jobj.optInt("checkState", -1);
			return tagCode;
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return -1;
		}
	}

    public int checkState;
}

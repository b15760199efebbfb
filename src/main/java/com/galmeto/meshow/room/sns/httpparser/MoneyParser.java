/*
 * Extracts the money field of a JSON response as a string. parse returns 0 only when that key
 * exists and reading it succeeds, otherwise -1, and release drops the parsed object.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class MoneyParser extends BaseParser {
	public String money;

	@Override
	public long parse(String json1) {
		long rc = -1;
		try {
			json = new JSONObject(json1);
			if (json.has("money")) {
				money = getString("money");
				rc = 0;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return rc;
	}

	public void release() {
		json = null;
	}
}

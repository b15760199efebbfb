/*
 * Reads the current price and the TagCode from a response; nowPrice is stored whatever the code.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class NowPriceParser extends BaseParser {

	public long nowPrice;

	public void release() {
		json = null;
	}

	@Override
	public long parse(String jsonStr) {
		long tag = -1;
		try {
			JSONObject object = new JSONObject(jsonStr);
			if (object.has("TagCode")) {
				String code = object.getString("TagCode");
				if (code != null)
					tag = Long.parseLong(code);
			}
			if (object.has("nowPrice")) {
				nowPrice = object.getLong("nowPrice");
			}
		} catch (Exception e) {
			// tag is not reset here, so TagCode "0" with a non-numeric nowPrice returns 0 and
			// leaves nowPrice as it was.
			e.printStackTrace();
		}
		return tag;
	}

}

/*
 * Reads the id of a news item from a response; requestNewsId only holds the caller's id, and parse
 * never reads it.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class NewsIdParser extends BaseParser {

	private final String keyNewsId = "newsId";

	public int newsId;// 动态ID
	public long requestNewsId;

	public NewsIdParser() {
	}

	public NewsIdParser(long requestNewsId) {
		this.requestNewsId = requestNewsId;
	}

	public void reset() {
	}

	@Override
	public long parse(String jsonString) {
		long tag = -1;
		try {
			json = new JSONObject(jsonString);
			if (json.has("TagCode")) {
				String strTagCode = getString("TagCode");
				tag = (strTagCode != null ? Long.parseLong(strTagCode) : -1);
				if (tag == 0) {
					newsId = json.getInt(keyNewsId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns 103, including a status of 0 with no newsId; a missing TagCode
			// returns -1.
			tag = 103;
		}
		return tag;
	}
}

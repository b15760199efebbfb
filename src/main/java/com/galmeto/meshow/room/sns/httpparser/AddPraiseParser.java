/*
 * Turns a praise response into a status code plus histId; parse never reads request. Returns -1
 * when TagCode is absent or parsing fails.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

public class AddPraiseParser extends BaseParser {

	private final String logTag = "AddPraiseParser";

	public int histId;
	public VideoInfo2 request;

	public AddPraiseParser() {
	}
	
	public AddPraiseParser(VideoInfo2 request) {
		this.request = request;
	}

	@Override
	public long parse(String jsonString) {
		long tag = -1;
		DebugLog.info(logTag, "jsonStr->" + jsonString);
		try {
			json = new JSONObject(jsonString);
			if (json.has("TagCode")) {
				String strTagCode = json.getString("TagCode");
				tag = (strTagCode != null ? Long.parseLong(strTagCode) : -1);
			}
			// Read whatever the status; optInt gives 0 when histId is missing. A non-numeric
			// TagCode skips this line and keeps the old value.
			histId = json.optInt("histId");
		} catch (Exception e) {
			e.printStackTrace();
			tag = -1;
		}
		return tag;
	}

}

/*
 * Parses a praise response: it reads a numeric TagCode, returns any nonzero code at once, and
 * otherwise stores the invite code and add-code flag for the getters.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

public class AddPraiseParser2 extends BaseParser {

	private String inviteCode;
	private int addCodeFlag;
	public AddPraiseParser2() {
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public int getAddCodeFlag() {
		return addCodeFlag;
	}

	@Override
	public long parse(String jsonStr) {
		DebugLog.info("AddPraiseParser", "jsonStr->" + jsonStr);
		// Stays -1 when TagCode is absent, so the fields are still filled but the caller gets -1.
		long tag = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String code = json.getString("TagCode");
				if (code != null)
					tag = Long.parseLong(code);
				if (tag != 0) {
					return tag;
				}
			}
			inviteCode = getString3("inviteCode");
			addCodeFlag = getInt2("isAddCode");
		} catch (Exception e) {
			e.printStackTrace();
			tag = -1;
		}
		return tag;
	}

}

/*
 * Reads a family-membership response. A non-zero status returns at once; otherwise any member
 * fields that are present overwrite the public fields, which keep earlier values when absent.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class FamilyMemberParser extends BaseParser {

	public int memberState;//家族成员 状态
	public int memberGrade;//家族成员 等级
	public int familyId;//家族Id
	public String familyName;//家族名

	@Override
	public long parse(String jsonString) {
		long tag = -1;
		try {
			json = new JSONObject(jsonString);
			if (json.has("TagCode")) {
				String strTagCode = json.getString("TagCode");
				tag = (strTagCode != null ? Long.parseLong(strTagCode) : -1);
				if (tag != 0) return tag;

			} else {
				// With no TagCode the fields are still read, but the call reports -1.
				tag = -1;
			}
			if(json.has("memberState")){
				memberState = getInt("memberState");
			}
			if(json.has("memberGrade")){
				memberGrade = getInt("memberGrade");
			}
			if(json.has("familyId")){
				familyId = getInt("familyId");
			}
			if(json.has("familyName")){
				familyName = getString("familyName");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tag;
	}

	public void clear() {
		// Only drops the JSON; the member fields stay set.
		json = null;
	}
}

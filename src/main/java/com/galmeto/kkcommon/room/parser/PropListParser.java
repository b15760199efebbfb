/*
 * Decodes the propIdList JSON array string into SectionEntry objects in the constructor, copying
 * propId, name, unit, count and icon from each element.
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.SectionEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropListParser extends JsonBean {
	public ArrayList<SectionEntry> propList;

	public PropListParser(JSONObject json) {
		super(json);
		try {
			String propIdListStr = getStringField("propIdList");
			if (!TextUtils.isEmpty(propIdListStr)) {
				JSONArray propIdArray = new JSONArray(propIdListStr);
				// propList stays null when propIdList is empty or its array has no elements.
				if (null != propIdArray && propIdArray.length() > 0) {
					// The list is assigned before the loop, so a JSONException partway through
					// leaves propList holding the entries read up to that point.
					propList = new ArrayList<SectionEntry>();
					for (int i = 0; i < propIdArray.length(); i++) {
						JSONObject propIdObj = propIdArray.getJSONObject(i);

						if (null != propIdObj) {
							SectionEntry propImage = new SectionEntry();
							propImage.propId = propIdObj.optLong("propId");
							propImage.name = propIdObj.optString("name");
							propImage.unit = propIdObj.optString("unit");
							propImage.count = propIdObj.optInt("count");
							propImage.icon = propIdObj.optString("icon");

							propList.add(propImage);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onParsed() {
	}

	public void afterParse() {
	}
}

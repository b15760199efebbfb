/*
 * Builds source and target Section objects for a prop exchange directly in the constructor, not in
 * a parse method. Each section takes its id from the matching actor id field and its entries from
 * a JSON array string of objects carrying propId and leftTime. onParsed and afterParse are empty
 * hooks.
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.Section;
import com.galmeto.kkcommon.struct.SectionEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropExchangeParser extends JsonBean {

	public Section sourceExchange;
	public Section targetExchange;

	public PropExchangeParser(JSONObject json) {
		super(json);
		sourceExchange = new Section();
		targetExchange = new Section();

		sourceExchange.sectionId = getLongField("sourceActorId");
		targetExchange.sectionId = getLongField("targetActorId");
		// One try block covers both lists, so a JSONException while reading the source list skips
		// the target list entirely.
		try {
			String sourceExchangePropList = getStringField("sourcePropList");

			if (!TextUtils.isEmpty(sourceExchangePropList)) {
				JSONArray sourceExchangePropIdArray = new JSONArray(
						sourceExchangePropList);
				// entries is assigned only for a non-empty array; an empty or missing list leaves
				// the Section with whatever entries it was created with.
				if (null != sourceExchangePropIdArray
						&& sourceExchangePropIdArray.length() > 0) {
					ArrayList<SectionEntry> sections = new ArrayList<SectionEntry>();
					for (int i = 0; i < sourceExchangePropIdArray.length(); i++) {
						// getJSONObject throws JSONException for an element that is not an object,
						// which ends parsing through the outer catch.
						JSONObject propIdObj = sourceExchangePropIdArray
								.getJSONObject(i);

						if (null != propIdObj) {
							SectionEntry entry = new SectionEntry();
							// optLong gives 0 for a missing propId or leftTime.
							entry.propId = propIdObj.optLong("propId");
							entry.leftTime = propIdObj.optLong("leftTime");

							sections.add(entry);
						}
					}
					sourceExchange.entries = sections;
				}
			}

			String targetExchangePropList = getStringField("targetPropList");

			if (!TextUtils.isEmpty(targetExchangePropList)) {
				JSONArray targetExchangePropIdArray = new JSONArray(
						targetExchangePropList);
				if (null != targetExchangePropIdArray
						&& targetExchangePropIdArray.length() > 0) {
					ArrayList<SectionEntry> sections = new ArrayList<SectionEntry>();
					for (int i = 0; i < targetExchangePropIdArray.length(); i++) {
						JSONObject propIdObj = targetExchangePropIdArray
								.getJSONObject(i);

						if (null != propIdObj) {
							SectionEntry entry = new SectionEntry();
							entry.propId = propIdObj.optLong("propId");
							entry.leftTime = propIdObj.optLong("leftTime");

							sections.add(entry);
						}
					}
					targetExchange.entries = sections;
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

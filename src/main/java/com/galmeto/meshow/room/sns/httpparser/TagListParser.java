/*
 * Reads a tag list into AuthInfo2 objects, storing tagId as version and tagName as token. tags is
 * rebuilt on each successful call rather than appended to, and it stays unset when TagCode is
 * missing or nonzero.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.struct.AuthInfo2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagListParser extends BaseParser {

	public List<AuthInfo2> tags;

    private final String tagListKey = "tagList";
    private final String tagIdKey = "tagId";
    private final String tagNameKey = "tagName";

	@Override
	public long parse(String str) {
		long result = -1;
		try {
			json = new JSONObject(str);
			if (json.has("TagCode")) {
				String tag = json.getString("TagCode");
				result = tag != null ? Long.parseLong(tag) : -1;
				if (result != 0) {
					return result;
				}
				tags = new ArrayList<AuthInfo2>();
				if (json.has(tagListKey)) {
					JSONArray tagArray = json.getJSONArray(tagListKey);
					if (null != tagArray) {
						for (int i = 0; i < tagArray.length(); i++) {
							json = tagArray.getJSONObject(i);
							AuthInfo2 tagInfo = new AuthInfo2();
							// optInt and optString give 0 and an empty string for a missing id or
							// name, so every element yields a tag.
							tagInfo.setVersion(json.optInt(tagIdKey));
							tagInfo.setToken(json.optString(tagNameKey));
							tags.add(tagInfo);
						}
					}
				}
			}
		} catch (JSONException e) {
			// Only JSONException is caught, so a non-numeric TagCode lets NumberFormatException
			// leave parse.
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	public void reset() {

	}
}

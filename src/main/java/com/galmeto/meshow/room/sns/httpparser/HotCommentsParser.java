/*
 * Collects hot comments as NamedValue pairs of content and commentId, appending to hotComments on
 * every call. A nonzero or missing TagCode does not stop the list from being read; the code is
 * only returned.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.struct.NamedValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotCommentsParser extends BaseParser{
	
	private final String parserTag = "HotCommentsParser";
    public List<NamedValue> hotComments;

	public HotCommentsParser() {
		hotComments = new ArrayList<NamedValue>();
	}
	
	@Override
	public long parse(String str) {
		DebugLog.info(parserTag, "jsonStr->" + str);
		long result = -1;

		try {
			json = new JSONObject(str);
			if (json.has("TagCode")) {
				String tag = json.getString("TagCode");
				result = tag != null ? Long.parseLong(tag) : -1;
			}
			JSONArray array = json.optJSONArray("hotCommentList");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					NamedValue item = new NamedValue();
					// getJSONObject throws for a non-object element; the catch sets -1 but keeps
					// the comments already added.
					JSONObject obj = array.getJSONObject(i);
					item.name = obj.optString("content");
					item.value = obj.optLong("commentId");
					
					hotComments.add(item);
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			result = -1;
		}
		
		return result;
	}
}

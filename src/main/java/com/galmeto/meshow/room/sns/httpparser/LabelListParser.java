/*
 * Turns the labels array of a successful reply (TagCode 0) into a list of KeyedItem id and name
 * pairs. parse returns the code, or -1 on a missing TagCode or any exception.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.KeyedItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabelListParser extends BaseParser {

	private List<KeyedItem> labels;
	
	public List<KeyedItem> getLabels() {
		return labels;
	}

	@Override
	public long parse(String jsonString) {
		long tag = -1;
		try {
			json = new JSONObject(jsonString);
			if (json.has("TagCode")) {
				String tagString = json.getString("TagCode");
				if (tagString != null)
					tag = Long.parseLong(tagString);

				if (tag == 0) {
					if(json.has("labels")) {
						// The list is replaced only when the reply has labels, so without that key
						// getLabels keeps the previous list or null.
						labels = new ArrayList<KeyedItem>();
						JSONArray obs = json.optJSONArray("labels");
						JSONObject jo;
						KeyedItem ki;
						// optJSONArray gives null when labels is not an array, so length() throws
						// and the catch returns -1. A non-object element does the same after
						// earlier items were added. A missing id or name becomes 0 or "".
						for(int i=0; i<obs.length(); ++i) {
							jo = obs.getJSONObject(i);
							ki = new KeyedItem();
							ki.id = jo.optInt("id");
							ki.name = jo.optString("name");
							labels.add(ki);
						}
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			tag = -1;
		}
		
		return tag;
	}
}

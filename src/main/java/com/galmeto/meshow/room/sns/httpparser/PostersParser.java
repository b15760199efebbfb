/*
 * Reads a posterList array from a JSON response into PosterItem objects. Items with state 4 go to
 * the front of posters and the rest keep response order. posterCount is -1 until a code-0 response
 * is parsed; it then becomes the array length, or 0 when posterList is absent. parse returns the
 * numeric TagCode; a JSONException is logged, the code read so far is returned, and items added
 * before the error are kept.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.PosterItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析肖像集合
 */
public class PostersParser extends BaseParser {
	private final String tag = "PostersParser";

	public ArrayList<PosterItem> posters;

	public int posterCount;

	public PostersParser() {
		posters = new ArrayList<PosterItem>();
		posterCount = -1;
	}

	@Override
	public long parse(String response) {
		DebugLog.info(tag, "json--> " + response);
		long rc = -1;
		try {
			json = new JSONObject(response);
			if (json.has("TagCode")) {
				String tagCode = json.getString("TagCode");
				if (tagCode != null) {
					rc = Long.parseLong(tagCode);
				}
				if (rc == 0) {
					if (json.has("posterList")) {
						// posterList is fetched as a string and parsed again, so an empty string
						// adds no items and leaves posterCount at its earlier value.
						String postersJson = getString("posterList");
						if (!TextUtils.isEmpty(postersJson)) {
							JSONArray jsArray = new JSONArray(postersJson);
							posterCount = jsArray.length();
							for (int i = 0, length = posterCount; i < length; i++) {
								JSONObject jo = jsArray.getJSONObject(i);
								PosterItem item = new PosterItem();
								item.title = jo.optString("reason");
								item.posterId = jo.optLong("resId");
								item.state = jo.optInt("state");
								item.posterPath = jo.optString("posterPath");
								item.imageUrl = jo.optString("posterPath_256");
								item.posterPath128 = jo.optString("posterPath_128");
								
								// Each state-4 item is inserted at index 0, so several of them end
								// up ahead of the others in reverse order; for example, states
								// [1,4,4] give the order third, second, first.
								if (item.state == 4)
									posters.add(0, item);
								else
									posters.add(item);
							}
						}
					} else {
						posterCount = 0;
						DebugLog.error(tag, "no value userPosterList");
					}
				}
			}
		} catch (JSONException e) {
			DebugLog.error(tag, "get posters failed");
			ThrowableExtension.printStackTrace(e);
		}
		return rc;
	}

	/**
	 * Clears posters but leaves posterCount unchanged.
	 */
	public void release() {
		posters.clear();
		json = null;
	}

	public int getPosterCount() {
		return posterCount;
	}

}

/*
 * Turns a JSON reply into a list of AnimationItem emoticons when its TagCode is 0, prefixing the
 * icon and resource paths with a shared domain.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.AnimationItem;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendEmoticonConfigParser extends BaseParser {
	private final String TAG = "GetFriendEmoticonConfigInfoParser";

	public ArrayList<AnimationItem> emoticonList;

	private String domainKey = "domain";
	private String emoticonsKey = "emoticons";
	private String idKey = "id";
	private String nameKey = "name";
	private String iconKey = "icon";
	private String resourceKey = "resource";
	private String versionKey = "version";

	private String domain;

	@Override
	public long parse(String jsonStr) {
		DebugLog.debug(TAG, "jsonStr:" + jsonStr);
		long rc = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String tmp = json.getString("TagCode");
				rc = (tmp != null ? Long.parseLong(tmp) : -1);
				if (rc == 0){
					String emoticonStr = getString3(emoticonsKey);
					domain = getString3(domainKey);
					// An absent or empty emoticons array leaves emoticonList as it was, null on a
					// fresh parser.
					if (!TextUtils.isEmpty(emoticonStr)) {
						JSONArray jsonArray = new JSONArray(emoticonStr);
						if (jsonArray != null && jsonArray.length() > 0) {
							emoticonList = new ArrayList<AnimationItem>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								if (jsonObject != null) {
									AnimationItem item = new AnimationItem();
									// Missing keys give 0 or an empty string through optLong and
									// optString.
									item.fileId = jsonObject.optLong(idKey);
									item.animationUrl = jsonObject.optString(nameKey);
									// URLs are built only with a non-empty domain; domain "d/" and
									// icon "a.png" give resultUrl "d/a.png", and without a domain
									// both URLs stay unset.
									if(!TextUtils.isEmpty(domain)) {
										item.resultUrl = domain + jsonObject.optString(iconKey);
										item.url = domain + jsonObject.optString(resourceKey);
									}
									item.timestamp = jsonObject.optLong(versionKey);
									emoticonList.add(item);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// An element that is not a JSON object ends parsing with -1, leaving the items added
			// so far in emoticonList.
			rc = -1;
		}

		return rc;
	}
}

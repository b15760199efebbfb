/*
 * Parses a ranking response into RepresentItem entries in representList and a separate
 * mySelfRepresent entry, with each portrait path prefixed by the response's pathPrefix. Both are
 * read only when TagCode is 0 or 10000000. parse returns the numeric TagCode, or -1 when it is
 * missing or any step throws. For other codes, the list and mySelfRepresent keep the values of the
 * previous parse.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.struct.RepresentItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingListParser extends BaseParser {
	
	private final String tag = RankingListParser.class.getSimpleName();
	
	public List<RepresentItem> representList;
	
	public RepresentItem mySelfRepresent;
	
	public RankingListParser() {
		representList = new ArrayList<RepresentItem>();
	}
	
	public List<RepresentItem> getRepresentList(){
		return representList;
	}
	
	@Override
	public long parse(String jsonStr) {
		
		DebugLog.info(tag, "jsonStr->" + jsonStr);
		
		long rc = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String tagCode = json.getString("TagCode");
				if (tagCode != null) {
					rc = Long.parseLong(tagCode);
				}
				// Both codes take the same path; any other code skips parsing and keeps the
				// previous data.
				if (rc == 0 || rc == 10000000) {
					// The list is cleared only for an accepted code, so each such parse replaces
					// the list rather than appending. An exception midway leaves it partly filled.
					representList.clear();
					// optString gives "" when pathPrefix is absent, so portraits are then the raw
					// paths. Prefix "p/" and portrait_path_48 "a.jpg" give "p/a.jpg", and an
					// absent portrait key gives just "p/".
					String pathPrefix = json.optString("pathPrefix");
					String representListStr = json.optString("representList");
					
					// representList is read as a string and parsed again; optString gives "" for a
					// missing key, which skips the loop.
					if (representListStr != null && !TextUtils.isEmpty(representListStr)) {
						JSONArray jsArray = new JSONArray(representListStr);
						for (int i = 0; i < jsArray.length(); i++) {
							RepresentItem item = new RepresentItem();
							// If an element is not an object, the cast throws; the exception is
							// caught below and parse returns -1.
							JSONObject jo = (JSONObject) jsArray.get(i);
							item.userId = jo.optLong("userId");
							item.nickname = jo.optString("nickname");
							item.ranking = jo.optInt("ranking");
							item.portraitOriginal = pathPrefix + jo.optString("portrait_path_original");
							item.portrait1280 = pathPrefix + jo.optString("portrait_path_1280");
							item.portrait256 = pathPrefix + jo.optString("portrait_path_256");
							item.portrait128 = pathPrefix + jo.optString("portrait_path_128");
							item.portrait48 = pathPrefix + jo.optString("portrait_path_48");
							item.absorbFansCount = jo.optInt("absorbFansCount");
							item.shareCount = jo.optInt("shareCount");
							item.onlookersCount = jo.optInt("onlookersCount");
							item.identity = jo.optString("identity");
							item.gender = jo.optInt("gender");
							
							representList.add(item);
						}
					}
					
					// An absent or empty mySelfRepresent sets the field to null, so a value from
					// an earlier parse does not survive.
					String mySelfRepresentStr = json.optString("mySelfRepresent");
					if (mySelfRepresentStr != null && !TextUtils.isEmpty(mySelfRepresentStr)) {
						JSONObject jo = new JSONObject(mySelfRepresentStr);
						mySelfRepresent = new RepresentItem();
						mySelfRepresent.userId = jo.optLong("userId");
						mySelfRepresent.nickname = jo.optString("nickname");
						mySelfRepresent.ranking = jo.optInt("ranking");
						mySelfRepresent.portraitOriginal = pathPrefix + jo.optString("portrait_path_original");
						mySelfRepresent.portrait1280 = pathPrefix + jo.optString("portrait_path_1280");
						mySelfRepresent.portrait256 = pathPrefix + jo.optString("portrait_path_256");
						mySelfRepresent.portrait128 = pathPrefix + jo.optString("portrait_path_128");
						mySelfRepresent.portrait48 = pathPrefix + jo.optString("portrait_path_48");
						mySelfRepresent.absorbFansCount = jo.optInt("absorbFansCount");
						mySelfRepresent.shareCount = jo.optInt("shareCount");
						mySelfRepresent.onlookersCount = jo.optInt("onlookersCount");
						mySelfRepresent.identity = jo.optString("identity");
						mySelfRepresent.gender = jo.optInt("gender");
					} else {
						mySelfRepresent = null;
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			rc = -1;
		}

		return rc;
	}
}

/*
 * Turns a plate list response into SelectItem entries carrying name, id, sort position, icon URL
 * and stream source. Only a zero TagCode builds a new list. Each element's icon is joined to the
 * shared path prefix, and its "cdnState" selects a StreamInfo.StreamSource value.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.StreamInfo;
import com.galmeto.meshow.struct.SelectItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 板块标题列表的解析类
 */
public class TitleListParser extends BaseParser {

	/**
	 * Null until a parse gets a zero TagCode; each such parse replaces it with a new list.
	 */
	private List<SelectItem> titles;
	private static final String logTag = TitleListParser.class.getSimpleName();

	public List<SelectItem> getTitles() {
		return titles;
	}

	@Override
	public long parse(String jsonString) {
		DebugLog.info(logTag, "jsonStr->" + jsonString);
		long code = -1;
		try {
			json = new JSONObject(jsonString);
			if (json.has("TagCode")) {
				String tmpCode = json.getString("TagCode");
				if (tmpCode != null) {
					code = Long.parseLong(tmpCode);
				}
				if (code == 0) {
					titles = new ArrayList<>();
					String pathPrefix = getString3("pathPrefix");
					String titleList = getString3("plateList");

					if (titleList != null) {
						JSONArray rooms = new JSONArray(titleList);
						if (rooms != null && rooms.length() > 0) {
							for (int i = 0; i < rooms.length(); i++) {
								JSONObject object = rooms.getJSONObject(i);
								if (object != null) {
									SelectItem room = new SelectItem();
									if (object.has("titleName")) {
										room.itemName = object.getString("titleName");
									}
									if (object.has("titleId")) {
										room.itemId = object.getInt("titleId");
									}
									// A missing "position" gives a sort key of 100.
									room.sortKey = object.optInt("position", 100);
									// 缩略图
									if (object.has("icon")) {
										// Built by plain concatenation of the prefix and the icon
										// path.
										room.label = pathPrefix + object.getString("icon");
									}
									if (object.has("cdnState")) {
										// 0 maps to API and any other value to CDN_HAVE, e.g. 2
										// gives CDN_HAVE; without the key, extraInfo is left
										// unset.
										int state = object.getInt("cdnState");
										if (state == 0)
											room.extraInfo = StreamInfo.StreamSource.API;
										else if (state == 1) {
											room.extraInfo = StreamInfo.StreamSource.CDN_HAVE;
										} else if (state == 2) {
											room.extraInfo = StreamInfo.StreamSource.CDN_HAVE;
										} else {
											room.extraInfo = StreamInfo.StreamSource.CDN_HAVE;
										}
									}
									titles.add(room);
								}
							}

						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception returns -1, while titles may already hold the items added before it.
			e.printStackTrace();
			code = -1;
		}

		return code;
	}
}

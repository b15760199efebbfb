/*
 * Reads a treasure box JSON into a RoomConfig when parse is called, storing the box fields and a
 * list of ItemInfo awards. The JSON keys are put into RoomConfig and ItemInfo setters whose names
 * do not match them, so the mapping in the code is what callers must follow. getBox returns null
 * until parse has run.
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;
import android.util.Log;

import com.galmeto.kkcommon.struct.ItemInfo;
import com.galmeto.kkcommon.struct.RoomConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreasureBoxParser extends JsonBean {
	public final String tag = TreasureBoxParser.class.getSimpleName();
	private RoomConfig box;

	public TreasureBoxParser(JSONObject json) {
		super(json);
	}

	public RoomConfig getBox() {
		return box;
	}

	public void parse() {
		Log.i(tag, "node jsonStr->" + json.toString());
		try {
			box = new RoomConfig();
			// boxType goes to index, boxName to url, isHasAward to total and totalValue to
			// version.
			box.setIndex(json.optInt("boxType"));
			box.setUrl(json.optString("boxName"));
			box.setTotal(json.optInt("isHasAward"));
			box.setVersion(json.optLong("totalValue"));

			String awardInfos = json.optString("awardInfos");
			// optString returns an empty string for a missing key, so a box without awardInfos
			// gets an empty item list, not null.
			if (null != awardInfos && !TextUtils.isEmpty(awardInfos)) {
				box.setItems(parseAwardInfos(awardInfos));
			} else {
				box.setItems(new ArrayList<ItemInfo>());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a JSON array string of award objects; a JSONException returns the items read so far,
	 * while an element that is not a JSONObject throws ClassCastException, which is caught in
	 * parse and leaves the box without items.
	 */
	private List<ItemInfo> parseAwardInfos(String str) {
		List<ItemInfo> items = new ArrayList<ItemInfo>();
		try {
			JSONArray array;
			array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				JSONObject itemJson = (JSONObject) array.get(i);

				ItemInfo item = new ItemInfo();
				// awardType goes to priority, awardId to count, amount to score, value to rank and
				// unit to content.
				item.setPriority(itemJson.optInt("awardType"));
				item.setName(itemJson.optString("name"));
				item.setCount(itemJson.optInt("awardId"));
				item.setScore(itemJson.optInt("amount"));
				item.setRank(itemJson.optInt("value"));
				item.setIcon(itemJson.optString("iconUrl"));
				item.setContent(itemJson.optString("unit"));

				items.add(item);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}
}

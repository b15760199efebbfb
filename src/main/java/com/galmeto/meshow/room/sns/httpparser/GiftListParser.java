/*
 * Builds a list of GiftTask entries from a "gifts" array, filling each entry's name, icon and cost
 * from the GiftManager singleton's gift catalogue by gift id. Only a zero TagCode with an array
 * present creates a new list.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftTask;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftListParser extends BaseParser {
	
	/**
	 * Stays null, or keeps the previous result, unless a parse reaches the "gifts" array.
	 */
	private List<GiftTask> gifts;

	@Override
	public long parse(String jsonString) {
		long code = -1;
		try {
			json = new JSONObject(jsonString);
			if (json.has("TagCode")) {
				String tmpCode = json.getString("TagCode");
				if (tmpCode != null) {
					code = Long.parseLong(tmpCode);
				}
				if (code == 0) {
					JSONArray array = json.optJSONArray("gifts");
					if (array != null) {
						gifts = new ArrayList<GiftTask>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							int itemId = object.optInt("giftId");
							// An id that the catalogue does not know is skipped with a warning, so
							// the list can be shorter than the array.
							Gift gift = GiftManager.getInstance().getGiftById(itemId);
							if(gift != null){
								GiftTask task = new GiftTask();
								task.setCount(gift.getId());
								task.setName2(gift.getName());
								task.setIcon(gift.getIcon());
								task.setDuration(gift.getCost());
								// This second setCount replaces the gift id set above, so count
								// ends up holding the entry's "count".
								task.setCount((long) object.optInt("count"));
								gifts.add(task);
							} else {
								DebugLog.warn("NewbieTaskFinishParser", "can not find gift detail by id => " + itemId);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are swallowed; the code already parsed is returned, along with any tasks
			// added so far.
			e.printStackTrace();
		}
		
		return code;
	}
	
	public List<GiftTask> getGifts() {
		return gifts;
	}



}

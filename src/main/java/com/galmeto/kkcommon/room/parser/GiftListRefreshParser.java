/*
 * Replaces the gifts of the category whose id equals GiftManager's giftTypeB with the gifts named
 * in giftIdList, in list order. Each id is resolved through GiftManager's id map. An empty list
 * changes nothing. A non-empty one clears the excluded ids even when the id map is null.
 */
package com.galmeto.kkcommon.room.parser;

import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftListRefreshParser extends JsonBean
{
	private static final String TAG = GiftListRefreshParser.class.getSimpleName();
	
	public GiftListRefreshParser(JSONObject json)
	{
		super(json);
	}

	public void parse()
	{
		DebugLog.info(TAG, "json = " + json.toString());
		try
		{
			JSONArray giftIdArray = json.getJSONArray("giftIdList");
			if(giftIdArray.length() > 0){
				ArrayList<Integer> idList = new ArrayList<Integer>();
				ArrayList<Gift> giftList = new ArrayList<Gift>();
				for(int i = 0;i<giftIdArray.length();i++){
					// The cast needs each element to be an Integer; any other type throws and the
					// whole refresh is skipped.
					idList.add((Integer) giftIdArray.get(i));
				}
				// Runs before the map check, so exclusions are cleared even when no category is
				// updated.
				GiftManager.getInstance().clearExcludedIds();
				
				HashMap<Integer, Gift> giftsById = GiftManager.getInstance().getGiftsById();
				if(giftsById != null){
					for(int id : idList){
						giftList.add(giftsById.get(id));
					}
					// 用新列表替换对应分类下的礼物
					for (GiftCategory cate : GiftManager.getInstance().getCategories()) {
						if (cate.getId() == GiftManager.getInstance().giftTypeB) {
							// The category's gifts are emptied and refilled in id order rather
							// than merged with the old ones.
							cate.getGifts().clear();
							cate.getGifts().addAll(giftList);
							break;
						}
					}
				}
			}
		}
		catch(Exception e){
			DebugLog.info(TAG, "gift list refresh parse failed: " + e);
			e.printStackTrace();
		}
		
	}
}

/*
 * Applies a per-user gift list to GiftManager. An empty giftIdList only makes the icon value the
 * single excluded id. A non-empty one sets the user gift state for those ids with the icon, clears
 * the exclusions and updates the icon state with 1.
 */
package com.galmeto.kkcommon.room.parser;

import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftListParser extends JsonBean
{
	public GiftListParser(JSONObject json)
	{
		super(json);
	}

	private static final String TAG = GiftListParser.class.getSimpleName();
	
	public void parse()
	{
		DebugLog.info(TAG, "json = " + json.toString());
		try
		{
			// Both fields are required; a missing one throws and the message is dropped and logged.
			int icon = json.getInt("icon");
			JSONArray giftIdArray = json.getJSONArray("giftIdList");
			if(giftIdArray.length() <= 0){
				// For example, icon 5 with no ids gives the exclusions {5}.
				GiftManager.getInstance().setExcludedIds(new int[]{icon});
			}else{
				LinkedList<Integer> giftIdList = new LinkedList<Integer>();
				for(int i = 0;i<giftIdArray.length();i++){
					// The cast needs each element to be stored as an Integer; any other type
					// throws and is logged by the catch below.
					giftIdList.add((Integer) giftIdArray.get(i));
				}
				GiftManager.getInstance().setUserGiftState(giftIdList, icon);
				GiftManager.getInstance().clearExcludedIds();
				GiftManager.getInstance().updateGiftIconState(1);
			}
		}catch(Exception e){
			DebugLog.info(TAG, "gift list parse failed: " + e.toString());
		}
		
	}
}

/*
 * Replaces the type-2 gift category in GiftManager with the single catalog in the message, then
 * adds the stock category with id 256. Unlike the catalog download parser, it removes the old
 * categories before checking the list. An empty list still registers the catalog, as a category
 * with no gifts.
 */
package com.galmeto.kkcommon.room.parser;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftCatalogParser extends JsonBean
{
	public GiftCatalogParser(JSONObject json)
	{
		super(json);
	}

	public void parse()
	{
		try
		{
			// Removal comes first, so a message whose list fails to parse still leaves no type-2
			// categories and skips the stock category too.
			GiftManager.getInstance().removeCategoriesOfType(2);
			
			String catalogName = getStringField("catalogName");
			int catalogId = getIntField("catalogId");
			String listStr = getStringField("list");
			// list must be a JSON array string; a parse failure jumps to the catch below.
			JSONArray listArray = new JSONArray(listStr);
			if (listArray != null && listArray.length() > 0) {
				for (int i = 0, len = listArray.length(); i < len; i++) {
					int giftId = listArray.optInt(i);
					GiftManager.getInstance().addPendingGift(catalogId, catalogName, giftId, 2);
					GiftManager.getInstance().replaceGift(catalogId, catalogName, giftId, 2);
				}
			} else {
				// With no gift ids, the catalog is still added by id and name with sort order 2.
				GiftCategory category = new GiftCategory();
				category.setId(catalogId);
				category.setName(catalogName);
				category.setSortOrder(2);
				GiftManager.getInstance().addCategory(category);
			}	
			
			GiftManager.getInstance().updateGiftIconState(0);
			
			// 背包分类
			GiftCategory category = new GiftCategory();
			// Same fixed stock category, id 256 and sort order 3, as the catalog download parser
			// adds.
			category.setId(256);
			category.setName(CommonSettings.getInstance().getContext().getString(R.string.kk_gift_category_stock));
			category.setSortOrder(3);
			GiftManager.getInstance().addCategory(category);	
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}

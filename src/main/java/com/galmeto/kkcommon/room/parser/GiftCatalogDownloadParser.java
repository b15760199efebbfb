/*
 * Rebuilds the type-1 gift categories in the shared GiftManager from a catalogList array,
 * registering each gift id under its catalog. It then adds the stock category with id 256. Gifts
 * in the catalog whose id equals giftTypeE get animation download entries, which go to
 * DownloadManager2; the refresh runs at once only when getProfileH returns 1. An empty catalog
 * list leaves GiftManager untouched.
 */
package com.galmeto.kkcommon.room.parser;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;
import com.galmeto.kkcommon.util.DownloadManager2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* @description 下载礼物列表 
*/
public class GiftCatalogDownloadParser extends JsonBean
{
	private static final String TAG = GiftCatalogDownloadParser.class.getSimpleName();

	public GiftCatalogDownloadParser(JSONObject json)
	{
		super(json);
	}

	public void parse()
	{
		try
		{
			String catalogListStr = getStringField("catalogList");
			
			// catalogList must be a JSON array string; if it fails to parse, the JSONException is
			// caught below before anything in GiftManager changes.
			JSONArray catalogListArray = new JSONArray(catalogListStr);
			if (catalogListArray != null && catalogListArray.length() > 0) {
				
				// Old type-1 categories are removed only after the new list is known to be
				// non-empty, so an empty response keeps the previous catalog.
				GiftManager.getInstance().removeCategoriesOfType(1);
				
				ArrayList<AnimationsListDownloadInfo> downloadInfos =
						new ArrayList<AnimationsListDownloadInfo>();
				for (int i = 0, len = catalogListArray.length(); i < len; i++) {
					JSONObject catalog = catalogListArray.optJSONObject(i);
					String catalogName = catalog.optString("catalogName");
					int catalogId = catalog.optInt("catalogId");
					JSONArray listArray = catalog.optJSONArray("list");
					if (listArray != null && listArray.length() > 0) {
						for (int j = 0, What = listArray.length(); j < What; j++) {
							int giftId = listArray.optInt(j);
							// Both calls get the same catalog id, name, gift id and type 1, the
							// type removed above.
							GiftManager.getInstance().addPendingGift(catalogId, catalogName, giftId, 1);
							GiftManager.getInstance().replaceGift(catalogId, catalogName, giftId, 1);
							// Only the catalog whose id equals giftTypeE yields download entries,
							// and only for gift ids GiftManager already resolves to a Gift.
							if (catalogId == GiftManager.getInstance().giftTypeE) {
								Gift giftTmp = GiftManager.getInstance().getGiftById(giftId);
								if (giftTmp != null) {
									AnimationsListDownloadInfo animationsListDownloadInfo = 
											new AnimationsListDownloadInfo();
									animationsListDownloadInfo.animationId = giftTmp.getId();
									animationsListDownloadInfo.animationName = giftTmp.getName();
									// The URL is the default prefix, then the gift id, then the
									// default suffix; for example, prefix "p/", id 42 and suffix
									// ".zip" give "p/42.zip".
									animationsListDownloadInfo.downLoadUrl = GiftManager.getInstance().getDefaultPrefix() + 
											giftTmp.getId() + 
											GiftManager.getInstance().getDefaultSuffix();
									// packVersion takes the gift's end time, narrowed to int.
									animationsListDownloadInfo.packVersion = (int)giftTmp.getEndTime();
									downloadInfos.add(animationsListDownloadInfo);
								}
							}
						}
					}
				}
				// Runs once after every catalog's ids are registered, not once per gift.
				GiftManager.getInstance().updateGiftIconState(0);		
				
				// 背包分类
				GiftCategory category = new GiftCategory();
				// The stock category has the fixed id 256 and sort order 3. Its name comes from a
				// string resource through the app context held by CommonSettings.
				category.setId(256);
				category.setName(CommonSettings.getInstance().getContext().getString(R.string.kk_gift_category_stock));
				category.setSortOrder(3);
				GiftManager.getInstance().addCategory(category);
				
				// With no entries, DownloadManager2 is not called at all.
				if(downloadInfos.size() > 0){
					DownloadManager2.getInstance().setAnimationInfos(downloadInfos);
					if(CommonSettings.getInstance().getProfileH() == 1)
					{
						DownloadManager2.getInstance().refreshAnimationInfos();
					}
				}
			}	
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}

/*
 * Turns the giftList string in the given JSON into GiftTask objects and hands them to the
 * GiftManager singleton as stock gifts. parse() starts parseGift only when the key exists.
 * parseGift parses the string as a JSON array and builds one GiftTask per element. It then
 * registers a stock category, only when a Context was supplied, and adds the whole list in a
 * single call. Nothing reaches GiftManager when the array is empty or when reading any element
 * throws.
 */
package com.galmeto.kkcommon.room.parser;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftTask;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼物列表
 */

public class GiftListParser2 extends JsonBean {
    private static final String TAG = GiftListParser2.class.getSimpleName();
    /**
     * May be null; it is needed only to read the localized category name, so without it the gifts
     * are still added but no category is registered.
     */
    private Context context;

    public GiftListParser2(JSONObject json, Context context) {
        super(json);
        this.context = context;
    }

    public void parse() {
        if (json.has("giftList")) {
            String obj1Arr = getStringField("giftList");
            parseGift(obj1Arr);
        }
    }

    private void parseGift(String giftList) {
        DebugLog.info(TAG, "parseGift->" + giftList);
        try {
            JSONArray jsonArray = new JSONArray(giftList);
            int length = jsonArray.length();
            if (length > 0) {
                ArrayList<Gift> stockGiftsList = new ArrayList<Gift>();

                for (int i = 0; i < length; i++) {
                    // Each element must be a JSON object; any other element type throws a
                    // ClassCastException that the outer catch absorbs, so the whole batch is
                    // dropped rather than the single element.
                    JSONObject dataJson = (JSONObject) jsonArray.get(i);
                    DebugLog.verbose(TAG, "gift json:" + dataJson.toString());

                    // Every key below is optional, and a missing one leaves that GiftTask property
                    // at its default. Several keys map to differently named properties: sendPrice
                    // to total, interval to duration, maxPerDay to maxCount, maxKeep to maxRuns
                    // and toast to key.
                    GiftTask gift = new GiftTask();
                    if (dataJson.has("giftId")) {
                        gift.setId(dataJson.getInt("giftId"));
                    }
                    if (dataJson.has("giftName")) {
                        gift.setName(dataJson.getString("giftName"));
                    }
                    if (dataJson.has("unit")) {
                        gift.setUnit(dataJson.getString("unit"));
                    }
                    if (dataJson.has("sendPrice")) {
                        gift.setTotal(dataJson.getLong("sendPrice"));
                    }
                    if (dataJson.has("desc")) {
                        gift.setDesc(dataJson.getString("desc"));
                    }
                    if (dataJson.has("interval")) {
                        gift.setDuration(dataJson.getLong("interval"));
                    }
                    if (dataJson.has("maxPerDay")) {
                        gift.setMaxCount(dataJson.getInt("maxPerDay"));
                    }
                    if (dataJson.has("maxKeep")) {
                        gift.setMaxRuns(dataJson.getInt("maxKeep"));
                    }
                    if (dataJson.has("toast")) {
                        gift.setKey(dataJson.getString("toast"));
                    }

                    gift.setRepeatable(true);

                    stockGiftsList.add(gift);
                }

                if (context != null) {
                    GiftCategory stockCategory = new GiftCategory();
                    // The category id 256 and sort order 3 are fixed values, and the name comes
                    // from the kk_gift_category_stock string resource.
                    stockCategory.setId(256);
                    stockCategory.setName(context.getString(R.string.kk_gift_category_stock));
                    stockCategory.setSortOrder(3);
                    GiftManager.getInstance().addCategory(stockCategory);
                }

                GiftManager.getInstance().addStockGifts(stockGiftsList, true, true);

                stockGiftsList.clear();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

}

/*
 * Turns the stock gift list in the wrapped JSON into GiftTask entries and merges them into the
 * shared GiftManager singleton. When a Context is available, it registers the stock gift category
 * first. parse() acts only when the list key exists; parseGiftList does the conversion and makes
 * the changes to GiftManager.
 */
package com.galmeto.kkcommon.room.parser;

import android.content.Context;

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
 * 库存礼物
 */
public class StockGiftParser extends JsonBean {

    private final static String TAG = StockGiftParser.class.getSimpleName();

    private Context context;

    public StockGiftParser(JSONObject jsonObject, Context context) {
        super(jsonObject);
        this.context = context;
    }

    public void parse() {
        String strList;
        // Without a list key, GiftManager is left unchanged.
        if (json.has("list")) {
            strList = getStringField("list");
            parseGiftList(strList);
        }
    }

    private void parseGiftList(String strList) {
        DebugLog.info(TAG, "parseGiftTime->" + strList);
        try {
            JSONArray jsonArray = new JSONArray(strList);
            int count = jsonArray.length();
            // An empty array skips everything, including the category registration.
            if (count > 0) {
                GiftTask gift;
                ArrayList<Gift> giftArrayList = new ArrayList<Gift>();
                for (int i = 0; i < count; ++i) {
                    JSONObject tempJSONObj = (JSONObject) jsonArray.get(i);
                    DebugLog.verbose(TAG,"gift json:"+tempJSONObj.toString());
                    gift = new GiftTask();
                    // Each field is set only when present. getInt throws on a non-numeric value,
                    // and the catch then abandons the whole list, so nothing from it is merged.
                    if (tempJSONObj.has("giftId")) {
                        gift.setId(tempJSONObj.getInt("giftId"));
                    }
                    if (tempJSONObj.has("getToday")) {
                        gift.setPlayedCount(tempJSONObj.getInt("getToday"));
                    }
                    if (tempJSONObj.has("quantity")) {
                        // quantity is read as an int and widened to long for setCount.
                        gift.setCount((long) tempJSONObj.getInt("quantity"));
                    }
                    if (tempJSONObj.has("reset")) {
                        gift.setPhase(tempJSONObj.getInt("reset"));
                    }
                    // Every stock gift is marked repeatable.
                    gift.setRepeatable(true);
                    giftArrayList.add(gift);
                }

                // The category name comes from a string resource, so without a Context the
                // category is not registered, though the gifts are still merged.
                if (context != null) {
                    GiftCategory category = new GiftCategory();
                    // 库存礼物分类id
                    category.setId(256);
                    category.setName(context.getString(R.string.kk_gift_category_stock));
                    category.setSortOrder(3);
                    GiftManager.getInstance().addCategory(category);
                }

                GiftManager.getInstance().mergeStockGifts(giftArrayList);
                giftArrayList.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Turns a giftList array of stock gift records into non-repeatable GiftTask entries and adds them
 * to the shared GiftManager. parseGiftList does nothing when giftList is absent; otherwise
 * parseGifts builds a task for each record, keeps the ones that still have stock, registers the
 * stock category when a Context is given, and calls addStockGifts.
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

public class GiftListParser3 extends JsonBean {
    private static final String tag = GiftListParser3.class.getSimpleName();
    private Context context;

    public GiftListParser3(JSONObject jsonObject, Context context) {
        super(jsonObject);
        this.context = context;
    }

    public void parseGiftList() {
        if (json.has("giftList")) {
            String gifts = getStringField("giftList");
            parseGifts(gifts);
        }
    }

    private void parseGifts(String gifts) {
        DebugLog.info(tag, "parseGift->" + gifts);
        try {
            // Any caught failure, such as a malformed string or a bad element, ends the method
            // before the category or any gift reaches GiftManager.
            JSONArray giftArray = new JSONArray(gifts);
            int len = giftArray.length();
            if (len > 0) {
                ArrayList<Gift> stockGifts = new ArrayList<Gift>();
                for (int i = 0; i < len; i++) {
                    JSONObject giftJson = (JSONObject) giftArray.get(i);
                    DebugLog.verbose(tag, "gift json:" + giftJson.toString());
                    // quantity defaults to 0, and invalidQuantity, stored through setLastUpdate,
                    // also defaults to 0 through optInt.
                    long count = (giftJson.has("quantity") ? giftJson.getLong("quantity") : 0);
                    GiftTask stockgift = new GiftTask();
                    if (giftJson.has("giftId"))
                        stockgift.setId(giftJson.getInt("giftId"));
                    if (giftJson.has("giftName"))
                        stockgift.setName(giftJson.getString("giftName"));
                    if (giftJson.has("unit"))
                        stockgift.setUnit(giftJson.getString("unit"));
                    stockgift.setCount(count);
                    stockgift.setLastUpdate((long) giftJson.optInt("invalidQuantity"));
                    stockgift.setRepeatable(false);
                    // A record is kept when either count is positive; for example, quantity 0 with
                    // invalidQuantity 2 is kept, while 0 and 0 is dropped.
                    if (stockgift.getCount() > 0 || stockgift.getLastUpdate() > 0) {
                        stockGifts.add(stockgift);
                    }
                }
                if (context != null) {
                    GiftCategory stockgiftCategory = new GiftCategory();
                    stockgiftCategory.setId(256);
                    stockgiftCategory.setName(context.getString(R.string.kk_gift_category_stock));
                    stockgiftCategory.setSortOrder(3);
                    GiftManager.getInstance().addCategory(stockgiftCategory);
                }
                // Called even when every record was filtered out, in which case it receives an
                // empty list.
                GiftManager.getInstance().addStockGifts(stockGifts, false, true);
                stockGifts.clear();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Applies a single stock gift update from the payload to the shared GiftManager and keeps the
 * parsed fields for the getters. parseGift reads giftId, quantity, unit and name, registers the
 * stock category when a Context is given, and passes the id, quantity, invalid quantity and unit
 * to refreshStockGiftCount.
 */
package com.galmeto.kkcommon.room.parser;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftTask;

import java.util.ArrayList;

import org.json.JSONObject;

public class GiftParser extends JsonBean {
    private static final String tag = GiftParser.class.getSimpleName();
    private Context context;
    private int giftId;
    private long quantity;
    private String unit;
    private String giftName;

    public GiftParser(JSONObject jsonObject, Context context) {
        super(jsonObject);
        this.context = context;
    }

    public void parseGift() {
        // A missing giftId or quantity reads as -1 and a missing unit or giftName as null, while
        // invalidQuantity comes from optInt and is 0 when absent.
        giftId = getIntField("giftId");
        quantity = getLongField("quantity");
        unit = getStringField("unit");
        giftName = getStringField("giftName");
        int invalidQuantity = json.optInt("invalidQuantity");
        ArrayList<Gift> stockGifts = new ArrayList<Gift>();
        GiftTask stockgift = new GiftTask();
        stockgift.setId(giftId);
        stockgift.setCount(quantity);
        stockgift.setLastUpdate((long) invalidQuantity);
        // An empty unit or name is not set on the task.
        if (!TextUtils.isEmpty(unit))
            stockgift.setUnit(unit);
        if (!TextUtils.isEmpty(giftName))
            stockgift.setName(giftName);
        stockgift.setRepeatable(false);
        stockGifts.add(stockgift);
        if (context != null) {
            GiftCategory stockgiftCategory = new GiftCategory();
            stockgiftCategory.setId(256);
            stockgiftCategory.setName(context.getString(R.string.kk_gift_category_stock));
            stockgiftCategory.setSortOrder(3);
            GiftManager.getInstance().addCategory(stockgiftCategory);
        }
        stockGifts.clear();
        // The refresh receives the unit as read, which may be null or empty, not the filtered
        // value on the task.
        GiftManager.getInstance().refreshStockGiftCount(giftId, quantity, invalidQuantity, unit);
    }

    public int getGiftId() {
        return giftId;
    }

    public long getQuantity() {
        return quantity;
    }

    public String getUnit() {
        return unit;
    }

    public String getGiftName() {
        return giftName;
    }
}

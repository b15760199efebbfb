/*
 * Reads the list array of gift unlock records into GiftItem objects, hands them to GiftManager as
 * the unlock list, and then asks it to update the gift icon state with 2. Nothing happens when
 * list is absent or empty.
 */
package com.galmeto.kkcommon.room.parser;

import com.galmeto.kkcommon.room.gift.GiftItem;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftUnlockParser extends JsonBean {
    private static final String tag = GiftUnlockParser.class.getSimpleName();

    public GiftUnlockParser(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void parseGiftUnlockList() {
        if (json.has("list")) {
            String gifts = getStringField("list");
            parseUnlockGifts(gifts);
        }
    }

    private void parseUnlockGifts(String gifts) {
        DebugLog.info(tag, "parseGiftUnlock->" + gifts);
        try {
            JSONArray giftArray = new JSONArray(gifts);
            int len = giftArray.length();
            if (len > 0) {
                ArrayList<GiftItem> unlockGifts = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    // Each element is cast to a JSON object; a failed cast or read is caught below
                    // and drops the whole batch.
                    JSONObject giftJson = (JSONObject) giftArray.get(i);
                    DebugLog.verbose(tag, "unlock gift json:" + giftJson.toString());
                    GiftItem giftItem = new GiftItem();
                    // The record's message is stored as the item name and isForbidden as its rank;
                    // keys missing from a record leave those fields unset.
                    if (giftJson.has("giftId"))
                        giftItem.setId(giftJson.getInt("giftId"));
                    if (giftJson.has("message"))
                        giftItem.setName(giftJson.getString("message"));
                    if (giftJson.has("isForbidden"))
                        giftItem.setRank(giftJson.getInt("isForbidden"));

                    unlockGifts.add(giftItem);
                }
                GiftManager.getInstance().setUnlockGiftList(unlockGifts);
                GiftManager.getInstance().updateGiftIconState(2);
            }
        } catch (Exception e) {
            DebugLog.info(tag, "parseGiftUnlock Exception : " + e.toString());
            e.printStackTrace();
        }
    }
}

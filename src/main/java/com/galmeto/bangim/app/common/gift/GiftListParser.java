/*
 * Parses the gift-list response. The returned value is the numeric TagCode, or -1 when TagCode is
 * missing or any exception occurs. When the code is 0, it reads the four resource URL parts and
 * turns each entry of "giftList" into a GiftItem. GiftCache later reads the list and the icon
 * prefix and suffix from this object.
 */
package com.galmeto.bangim.app.common.gift;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftListParser extends BaseParser {
    private final String TAG = "ImGiftListParser";

    private ArrayList<GiftItem> gifts = new ArrayList<>();

    private String bangZipPreUrl;
    private String bangZipSufUrl;

    private String bangIconPreUrl;
    private String bangIconSufUrl;


    @Override
    public long parse(String jsonStr) {
        long tag = -1L;
        DebugLog.info(TAG, "jsonStr->" + jsonStr);
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                // getString also accepts a numeric JSON value as text. A non-numeric string makes
                // parseLong throw, and the result becomes -1.
                tag = (tagCode != null ? Long.parseLong(tagCode) : -1L);

                if (tag == 0) {
                    // A missing "giftListResourceURL" block, URL key or "giftList" array throws,
                    // so the whole parse returns -1.
                    JSONObject bangUrl = json.getJSONObject("giftListResourceURL");
                    bangZipPreUrl = bangUrl.getString("bangZip_preURL");
                    bangZipSufUrl = bangUrl.getString("bangZip_sufURL");
                    bangIconPreUrl = bangUrl.getString("bangIcon_preURL");
                    bangIconSufUrl = bangUrl.getString("bangIcon_sufURL");

                    JSONArray array = json.getJSONArray("giftList");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        GiftItem item = new GiftItem();
                        // optInt gives 0 and optString gives "" for missing keys, so an entry
                        // without giftId is kept with id 0.
                        item.setGiftId(obj.optInt("giftId"));
                        item.setGiftName(obj.optString("giftName"));
                        item.setCatalogId(obj.optInt("catalogId"));
                        item.setCatalogName(obj.optString("catalogName"));
                        item.setIsExclusive(obj.optInt("isExclusive"));
                        item.setUnit(obj.optString("unit"));
                        item.setSendPrice(obj.optInt("sendPrice"));
                        item.setGiftType(obj.optInt("giftType"));
                        item.setRsvPrice(obj.optInt("rsvPrice"));
                        item.setLuxury(obj.optInt("luxury"));
                        item.setValid(obj.optInt("valid"));
                        item.setDesc(obj.optString("desc"));
                        item.setBelong(obj.optInt("belong"));
                        item.setAddRich(obj.optInt("addRich"));
                        item.setAddActor(obj.optInt("addActor"));
                        item.setRsvType(obj.optInt("rsvType"));
                        item.setIsStar(obj.optInt("isStar"));
                        item.setInVideo(obj.optInt("inVideo"));
                        item.setIcon(obj.optInt("icon"));
                        item.setOfficialTop(obj.optInt("officialTop"));
                        item.setAppId(obj.optInt("appId"));

                        // Items are added one by one, so a failure partway through returns -1 but
                        // keeps the earlier items. Calling parse again appends to the same list.
                        gifts.add(item);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            tag = -1L;
        }
        return tag;
    }

    public ArrayList<GiftItem> getGifts() {
        if (gifts == null) {
            gifts = new ArrayList<>();
        }
        return gifts;
    }

    public String getBangIconPreUrl() {
        return bangIconPreUrl;
    }

    public String getBangIconSufUrl() {
        return bangIconSufUrl;
    }
}

package com.galmeto.kkcommon.net.message.parser;

import com.galmeto.kkcommon.room.parser.JsonBean;

import org.json.JSONObject;

/**
 * Reads a gift prize message (tag 10010324): the pair image, the gift image and the prize rate.
 * Each getter returns null until parse() runs or when its key is missing.
 */
public class GiftWinningParser extends JsonBean {
    private String pairImage;
    private String giftImage;
    private String prizeRate;

    public GiftWinningParser(JSONObject json) {
        super(json);
    }

    @Override
    public void parse() {
        pairImage = getStringField("pairImg");
        giftImage = getStringField("giftImg");
        prizeRate = getStringField("prizeRate");
    }

    public String getPairImage() {
        return pairImage;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public String getPrizeRate() {
        return prizeRate;
    }
}

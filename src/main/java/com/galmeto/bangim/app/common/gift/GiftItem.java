/*
 * Holder for one gift entry, filled field by field by GiftListParser from the gift-list JSON. Only
 * id, name and send price can be read back; the other fields are set but have no getters. The
 * public selected flag is UI state that GiftGridAdapter reads to highlight a cell.
 */
package com.galmeto.bangim.app.common.gift;

/**
 * 礼物
 */
public class GiftItem {
    /**
     * GiftGridAdapter treats -1 as an invisible placeholder and only values above 0 as real gifts.
     * The parser stores 0 when the key is missing.
     */
    private int giftId;
    private String giftName;
    private int catalogId;
    private String catalogName;
    private int isExclusive;
    private String unit;
    //发送金额价格
    private int sendPrice;
    private String desc;
    private int giftType;
    // 接受金额价格
    private int rsvPrice;
    private int luxury;
    private int valid;
    private int belong;
    private int addRich;
    private int addActor;
    private int rsvType;
    private int isStar;
    private int inVideo;
    private int icon;
    private int officialTop;
    private int appId;

    /**
     * Not part of the JSON; it starts false, and whoever tracks the user's choice sets it.
     */
    public boolean selected = false;

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public void setIsExclusive(int isExclusive) {
        this.isExclusive = isExclusive;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getSendPrice() {
        return sendPrice;
    }

    public void setSendPrice(int sendPrice) {
        this.sendPrice = sendPrice;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public void setRsvPrice(int rsvPrice) {
        this.rsvPrice = rsvPrice;
    }

    public void setLuxury(int luxury) {
        this.luxury = luxury;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public void setBelong(int belong) {
        this.belong = belong;
    }

    public void setAddRich(int addRich) {
        this.addRich = addRich;
    }

    public void setAddActor(int addActor) {
        this.addActor = addActor;
    }

    public void setRsvType(int rsvType) {
        this.rsvType = rsvType;
    }

    public void setIsStar(int isStar) {
        this.isStar = isStar;
    }

    public void setInVideo(int inVideo) {
        this.inVideo = inVideo;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setOfficialTop(int officialTop) {
        this.officialTop = officialTop;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }
}

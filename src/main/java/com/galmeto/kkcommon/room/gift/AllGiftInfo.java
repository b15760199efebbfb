/*
 * @Keep data holder for one gift in the full catalog: its id and version, display name, catalog
 * and unit, prices, and a set of integer flags and levels, each with a plain getter and setter.
 * @Keep stops code shrinkers from removing or renaming the class and its members. Identity rests
 * on giftId alone, because equals and hashCode ignore every other field. So two records of the
 * same gift with a different version or price count as equal and become one key in a HashSet or
 * HashMap.
 */
package com.galmeto.kkcommon.room.gift;

import android.support.annotation.Keep;

@Keep
public class AllGiftInfo{
    /**
     * giftId drives equals and hashCode, so changing it after the object has gone into a
     * hash-based collection makes that entry unfindable there.
     */
    private long giftId;
    private long version;
    private String giftName;
    private int catalogId;
    private int isExclusive;
    private String unit;
    private int sendPrice;
    private int rsvPrice;
    private int luxury;
    private int valid;
    private float odds;
    private String notice;
    private int giftType;
    private int belong;
    private int glevel;
    private int addRich;
    private int addActor;
    private int rsvType;
    private int appId;
    private int invideo;
    private int icon;
    private int officialtop;
    private String catalogName; //直播间全部礼物类型名称
    private int isStar;

    public long getGiftId() {
        return giftId;
    }

    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
    }

    public int getIsExclusive() {
        return isExclusive;
    }

    public void setIsExclusive(int isExclusive) {
        this.isExclusive = isExclusive;
    }

    public String getUnit() {
        return unit;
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

    public int getRsvPrice() {
        return rsvPrice;
    }

    public void setRsvPrice(int rsvPrice) {
        this.rsvPrice = rsvPrice;
    }

    public int getLuxury() {
        return luxury;
    }

    public void setLuxury(int luxury) {
        this.luxury = luxury;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public float getOdds() {
        return odds;
    }

    public void setOdds(float odds) {
        this.odds = odds;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public int getBelong() {
        return belong;
    }

    public void setBelong(int belong) {
        this.belong = belong;
    }

    public int getGlevel() {
        return glevel;
    }

    public void setGlevel(int glevel) {
        this.glevel = glevel;
    }

    public int getAddRich() {
        return addRich;
    }

    public void setAddRich(int addRich) {
        this.addRich = addRich;
    }

    public int getAddActor() {
        return addActor;
    }

    public void setAddActor(int addActor) {
        this.addActor = addActor;
    }

    public int getRsvType() {
        return rsvType;
    }

    public void setRsvType(int rsvType) {
        this.rsvType = rsvType;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getInvideo() {
        return invideo;
    }

    public void setInvideo(int invideo) {
        this.invideo = invideo;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getOfficialtop() {
        return officialtop;
    }

    public void setOfficialtop(int officialtop) {
        this.officialtop = officialtop;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public int getIsStar() {
        return isStar;
    }

    public void setIsStar(int isStar) {
        this.isStar = isStar;
    }

    @Override
    public boolean equals(Object o) {
        // Only the exact AllGiftInfo class matches, through getClass, so an instance of a subclass
        // never equals a plain one.
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AllGiftInfo that = (AllGiftInfo) o;

        return giftId == that.giftId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves, as Long.hashCode
        // does; giftId 5 hashes to 5, and giftId 2^32 + 1 hashes to 1 ^ 1 = 0.
        return (int) (giftId ^ (giftId >>> 32));
    }
}

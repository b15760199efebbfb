/*
 * A plain holder of public fields for one activity entry: image and link strings, two RGB colour
 * strings, a gift id, a display type and two parallel sets of order, total and difference counts,
 * one plain and one prefixed with family. Nothing is checked or derived, and toString is its only
 * behaviour.
 */
package com.galmeto.meshow.room.struct;

public class ActivityDetail {
    public String activityIcon;
    public String statisticUnit;
    public int giftId;
    public String androidIcon;
    // 点击跳转Url
    public String activityUrl;
    // 底色RGB
    public String backgroundRgb;
    // 字体RGB
    public String textRgb;
    public int order;
    public int totalCount;
    public int diffCount;
    public int roomShowType;
    public int familyTotalCount;
    public int familyDiffCount;
    public int familyOrder;

    @Override
    public String toString() {
        // The printed label reads RoomActivityInfo rather than the class name, so search logs for
        // that string.
        return "RoomActivityInfo{" +
                "activityIcon='" + activityIcon + '\'' +
                ", statisticUnit='" + statisticUnit + '\'' +
                ", giftId=" + giftId +
                ", androidIcon='" + androidIcon + '\'' +
                ", activityUrl='" + activityUrl + '\'' +
                ", backgroundRgb='" + backgroundRgb + '\'' +
                ", textRgb='" + textRgb + '\'' +
                ", order=" + order +
                ", totalCount=" + totalCount +
                ", diffCount=" + diffCount +
                ", roomShowType=" + roomShowType +
                ", familyTotalCount=" + familyTotalCount +
                ", familyDiffCount=" + familyDiffCount +
                ", familyOrder=" + familyOrder +
                '}';
    }
}

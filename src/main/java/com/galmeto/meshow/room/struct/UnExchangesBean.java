package com.galmeto.meshow.room.struct;

/**
 * A doll the user caught and has not exchanged yet, read with Gson: its play record, its picture and
 * when it was caught.
 */
public class UnExchangesBean {
    public long catchDollRecordId;
    public String dollPictureUrl;
    public String catchEndTime;

    public long getCatchDollRecordId() {
        return catchDollRecordId;
    }

    public String getDollPictureUrl() {
        return dollPictureUrl;
    }

    public String getCatchEndTime() {
        return catchEndTime;
    }
}

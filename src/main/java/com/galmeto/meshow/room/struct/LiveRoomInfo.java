package com.galmeto.meshow.room.struct;

/**
 * A prop given in a dating room: who holds it, what it is, how long it lasts and what it cost,
 * and who gave it (iUserId, iNickname).
 */
public class LiveRoomInfo {

    private long userId;
    private int propId;
    private int periodOfValidity;
    private String propUrl;
    private String propName;
    private long roomId;
    private long price;
    private long kbNum;
    private long iUserId;
    private String iNickname;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setPropId(int propId) {
        this.propId = propId;
    }

    public void setPeriodOfValidity(int periodOfValidity) {
        this.periodOfValidity = periodOfValidity;
    }

    public void setPropUrl(String propUrl) {
        this.propUrl = propUrl;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setKbNum(long kbNum) {
        this.kbNum = kbNum;
    }

    public void setIUserId(long iUserId) {
        this.iUserId = iUserId;
    }

    public void setINickname(String iNickname) {
        this.iNickname = iNickname;
    }
}

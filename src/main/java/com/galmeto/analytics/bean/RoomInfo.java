/*
 * Extends RoomBase with room login results and a per-stage status array.
 */
package com.galmeto.analytics.bean;

/**
 * 进入房间，或拉流/推流中的一些中间状态
 */
public class RoomInfo extends RoomBase {

    //是否成功进入房间
    private int getRoom;
    //进入聊天室是否成功
    private int loginMsg;
    //各阶段的状态统计
    private String[] endStat;

    /**
     * The parameter order differs from RoomBase's: getRoom sits between dns and connect, and
     * loginMsg and endStat come before avNetSpeed, which the super call reorders.
     */
    public RoomInfo(int duration, String url, String domain, String localIp, String cdnIp,
                    int netType, String netProvider, long dns, int getRoom, int connect,
                    int loginMsg, String[] endStat, int avNetSpeed) {
        super(duration, url, domain, localIp, cdnIp, netType, netProvider, dns, connect, avNetSpeed);
        this.getRoom = getRoom;
        this.loginMsg = loginMsg;
        this.endStat = endStat;
    }

    public int getGetRoom() {
        return getRoom;
    }

    public void setGetRoom(int getRoom) {
        this.getRoom = getRoom;
    }

    public int getLoginMsg() {
        return loginMsg;
    }

    public void setLoginMsg(int loginMsg) {
        this.loginMsg = loginMsg;
    }

    public String[] getEndStat() {
        return endStat;
    }

    /**
     * The array reference is stored as given, so later changes to the caller's array show through
     * getEndStat.
     */
    public void setEndStat(String[] endStat) {
        this.endStat = endStat;
    }
}

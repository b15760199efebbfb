/*
 * Shared network and timing fields for room and video records, set through the constructors; only
 * duration has a getter and setter, so the other private fields cannot be read back from outside.
 */
package com.galmeto.analytics.bean;

/**
 * 房间基础数据
 */
public class RoomBase {
    /**
     * Package-private, so classes in this package can read and set it directly as well as through
     * the accessors.
     */
    int duration;

    private String url;
    private String domain;
    private String localIp;
    private String cdnIp;
    private int netType;
    private String netProvider;

    //	dns：dns查询的耗费时间
    //	connect: 完成TCP连接的耗费时间
    private long dns;
    private int connect;
    private int avNetSpeed;

    public RoomBase(int duration) {
        this.duration = duration;
    }

    public RoomBase(int duration, String url, String domain, String localIp,
                    String cdnIp, int netType, String netProvider, long dns, int connect, int avNetSpeed) {
        this.duration = duration;
        this.url = url;
        this.domain = domain;
        this.localIp = localIp;
        this.cdnIp = cdnIp;
        this.netType = netType;
        this.netProvider = netProvider;
        this.dns = dns;
        this.connect = connect;
        this.avNetSpeed = avNetSpeed;
    }


    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}

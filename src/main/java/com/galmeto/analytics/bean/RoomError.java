/*
 * Records an error while entering a room or pulling or pushing a stream, with the same network
 * fields as RoomBase plus an error code, every field readable and writable through accessors. It
 * does not extend RoomBase, so it has no dns, connect or avNetSpeed fields and code taking a
 * RoomBase cannot take it.
 */
package com.galmeto.analytics.bean;

/**
 * 进入房间，或拉流/推流出现的一些错误事件
 */
public class RoomError {

    //时长
    int duration;

    private String url;
    private String domain;
    private String localIp;
    private String cdnIp;
    private int netType;
    private String netProvider;
    /**
     * 错误状态码
     */
    private int errCode;

    /**
     * Four String parameters come in a row, so swapping url, domain, localIp or cdnIp still
     * compiles; callers must keep this order.
     */
    public RoomError(int duration, String url, String domain, String localIp,
                     String cdnIp, int netType, String netProvider, int errCode) {
        this.duration = duration;
        this.url = url;
        this.domain = domain;
        this.localIp = localIp;
        this.cdnIp = cdnIp;
        this.netType = netType;
        this.netProvider = netProvider;
        this.errCode = errCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }


    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public String getCdnIp() {
        return cdnIp;
    }

    public void setCdnIp(String cdnIp) {
        this.cdnIp = cdnIp;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public String getNetProvider() {
        return netProvider;
    }

    public void setNetProvider(String netProvider) {
        this.netProvider = netProvider;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    /**
     * duration is package-private, so same-package code may read or set it without these
     * accessors.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


}

package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.struct.AdInfo;

import java.util.List;

/**
 * One row (plate) of a home list: its view type, its sort rank ("quality") and the items it
 * shows (room pairs, ads or rank entries), plus how its rooms are fetched (StreamSource).
 */
public class StreamInfo {

    /**
     * Where a channel's rooms come from: straight from the API, from a CDN page that is already
     * there, or from a CDN page that must first be asked for.
     */
    public enum StreamSource { API, CDN_HAVE, CDN_NEED_GET }

    private int viewType;
    private int quality;
    private int state;
    private int bitrate;
    private long expireTime;
    private long startTime;
    private String cdnUrl;
    private String apiUrl;
    private String playUrl;
    private StreamSource source;
    private AdInfo adInfo;
    private List<?> items;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /** Same field as the view type. */
    public void setType(int type) {
        this.viewType = type;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setCdnUrl(String cdnUrl) {
        this.cdnUrl = cdnUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public StreamSource getSource() {
        return source;
    }

    public void setSource(StreamSource source) {
        this.source = source;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public List<?> getItems() {
        return items;
    }

    public void setItems(List<?> items) {
        this.items = items;
    }

    /** Same list as getItems(). */
    public List<?> getData() {
        return items;
    }

    public void setData(List<?> data) {
        this.items = data;
    }

    /** The plate's rooms are its items. */
    public void setRooms(List<?> rooms) {
        this.items = rooms;
    }
}

/*
 * Extends RoomBase with first-frame time, stall durations and frame loss, all set only through the
 * constructor since these fields have no accessors.
 */
package com.galmeto.analytics.bean;

public class VideoInfo extends RoomBase {
    /**
     * 首帧时间
     */
    private int firstView;
    /**
     * 播放过程中的卡顿时长
     */
    private Integer[] breaks;
    /**
     * 丢帧率
     */
    private int lostFrame;

    public VideoInfo(int duration, String url, String domain, String localIp,
                     String cdnIp, int netType, String netProvider, long dns, int connect, int avNetSpeed,
                     int firstView, Integer[] breaks, int lostFrame) {
        // The first ten arguments follow RoomBase's order exactly.
        super(duration, url, domain, localIp, cdnIp, netType, netProvider, dns, connect, avNetSpeed);
        this.firstView = firstView;
        this.breaks = breaks;
        this.lostFrame = lostFrame;
    }

}

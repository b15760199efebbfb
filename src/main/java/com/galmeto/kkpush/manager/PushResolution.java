package com.galmeto.kkpush.manager;

import com.galmeto.kkcommon.cache.ConfigMap;

public enum PushResolution {

    /**
     * Fields are code, fps, width, height and bitrate in bits per second.
     */
    P360(-1, 15, 640, 360, 600*1000),

    P480(0, 15, 854, 480, 800*1000),

    P540(2, 15, 960, 540, 1300*1000),

    P720(3, 15, 1280, 720, 1000*1000),

    /**
     * P1080 has the same size as P720 and differs only in bitrate.
     */
    P1080(4, 15, 1280, 720, 1200*1000);

    /**
     * 分辨率
     */
    int code;

    /**
     * 帧率
     */
    int fps;

    int width;

    int height;

    int bitrate;

    public int getCode() {
        return code;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        // Halved when push_rate_half is "true". Example: P540 gives 650000 instead of 1300000.
        return "true".equals(ConfigMap.getInstance().getValue("push_rate_half")) ? bitrate / 2 : bitrate;
    }

    public int getFps() {
        return fps;
    }

    PushResolution(int code, int fps, int width, int height, int bitrate) {
        this.code = code;
        this.fps = fps;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;

    }

    public static PushResolution fromCode(int code) {
        PushResolution[] resolutions = values();
        for (PushResolution value : resolutions) {
            if (value.code == code) {
                return value;
            }
        }
        // Returns null for unknown codes; code 1 has no entry.
        return null;
    }
}

/*
 * Serializable data holder for one room post, with content, colour, type and mobile address, all
 * set through setters. toString lists every field, which suits log output.
 */
package com.galmeto.meshow.room.chat;

import java.io.Serializable;

public class RoomPost implements Serializable {

    private String content;
    private String color;
    /**
     * type stays 0 until setType is called, and unset strings stay null, which toString prints as
     * "null".
     */
    private int type;
    private String mobileUrl;

    @Override
    public String toString() {
        return "RoomPost:[" + "content=" + content + ",color = " + color + ",type=" + type + ",mobileUrl=" + mobileUrl + "]";
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }
}

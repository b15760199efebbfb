/*
 * Animation message for a user's vehicle, confession or broadcast effect. It carries the animation
 * source and a playType code that getAnimationType maps to a player format.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.cocos2dx.lib.GiftAnimationType;

/**
 * desc   : 贵族动画
 */
@Keep
public class NobilityAniBean {

    public long userId;
    public String nickname;
    /**
     * 1座驾/贵族 2告白 3广播
     */
    public int type;
    /**
     * 贵族等级
     */
    public int level;
    /**
     * 香车礼物id
     */
    public int price;
    /**
     * 播放类型
     */
    public int playType;
    /**
     * 0 动画路径
     */
    @SerializedName("video")
    public String animationUrl;
    /**
     * 动画地址 1
     */
    public String playVideo;

    /**
     * Codes 1 to 5 map to SWF, GIF, SEQUENCE, SHAPE and THREE_DIMENSION, e.g. playType 3 gives
     * SEQUENCE. Zero, negative numbers and anything above 5 give UNKNOWN.
     */
    public GiftAnimationType getAnimationType() {
        GiftAnimationType type;
        switch (playType) {
            case 1:
                type = GiftAnimationType.SWF;
                break;
            case 2:
                type = GiftAnimationType.GIF;
                break;
            case 3:
                type = GiftAnimationType.SEQUENCE;
                break;
            case 4:
                type = GiftAnimationType.SHAPE;
                break;
            case 5:
                type = GiftAnimationType.THREE_DIMENSION;
                break;
            default:
                type = GiftAnimationType.UNKNOWN;
                break;
        }
        return type;
    }

}

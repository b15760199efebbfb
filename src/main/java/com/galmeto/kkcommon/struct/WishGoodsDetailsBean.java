/*
 * Serializable record of one wish-list goods entry: goods id, name, price and count, wish count,
 * the actor's id and nickname, the user's wish id, and an icon bean. All fields are private behind
 * getters and setters. toString prints every field, and reaches the icon through its own toString.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 心愿单明细 bean
 */
@Keep
public class WishGoodsDetailsBean implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized entries still load after compatible field changes;
     * changing it makes earlier serialized data fail to deserialize.
     */
    private static final long serialVersionUID = -9065645186581189940L;
    private int wishGoodsId;    //心愿商品id
    private String wishGoodsName;   //商品名称
    private int wishGoodsPrice; //商品价格
    private int goodsCount; //商品数量
    private int wishCount;  //心愿数量
    private long actorId;   //主播id
    private String nickname;    //昵称
    private int userWishGoodsId;    //用户心愿id
    /**
     * When this is set, serialization requires WishGoodsIconBean to be Serializable as well;
     * otherwise writeObject throws NotSerializableException.
     */
    private WishGoodsIconBean wishGoodsIcon;    //商品图标

    public int getWishGoodsId() {
        return wishGoodsId;
    }

    public void setWishGoodsId(int wishGoodsId) {
        this.wishGoodsId = wishGoodsId;
    }

    public String getWishGoodsName() {
        return wishGoodsName;
    }

    public void setWishGoodsName(String wishGoodsName) {
        this.wishGoodsName = wishGoodsName;
    }

    public int getWishGoodsPrice() {
        return wishGoodsPrice;
    }

    public void setWishGoodsPrice(int wishGoodsPrice) {
        this.wishGoodsPrice = wishGoodsPrice;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public int getWishCount() {
        return wishCount;
    }

    public void setWishCount(int wishCount) {
        this.wishCount = wishCount;
    }

    public WishGoodsIconBean getWishGoodsIcon() {
        return wishGoodsIcon;
    }

    public void setWishGoodsIcon(WishGoodsIconBean wishGoodsIcon) {
        this.wishGoodsIcon = wishGoodsIcon;
    }

    public long getActorId() {
        return actorId;
    }

    public void setActorId(long actorId) {
        this.actorId = actorId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getUserWishGoodsId() {
        return userWishGoodsId;
    }

    public void setUserWishGoodsId(int userWishGoodsId) {
        this.userWishGoodsId = userWishGoodsId;
    }

    @Override
    public String toString() {
        // A null icon prints as wishGoodsIcon=null, and the two string fields are wrapped in
        // single quotes.
        return "WishGoodsDetailsBean{" +
                "wishGoodsId=" + wishGoodsId +
                ", wishGoodsName='" + wishGoodsName + '\'' +
                ", wishGoodsPrice=" + wishGoodsPrice +
                ", goodsCount=" + goodsCount +
                ", wishCount=" + wishCount +
                ", actorId=" + actorId +
                ", nickname='" + nickname + '\'' +
                ", userWishGoodsId=" + userWishGoodsId +
                ", wishGoodsIcon=" + wishGoodsIcon +
                '}';
    }
}

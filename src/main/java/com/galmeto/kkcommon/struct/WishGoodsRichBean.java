/*
 * A wish-list ranking made of a count and a list of WishGoodsRichListBean rows, each holding a
 * user id, nickname, portrait, wish count and gender. Both classes are @Keep and expose plain
 * getters and setters.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 心愿单排行榜 bean
 */
@Keep
public class WishGoodsRichBean {
    private int count;
    /**
     * Set on its own, like count; nothing here keeps count equal to the list size, and the list is
     * null until it is set.
     */
    private List<WishGoodsRichListBean> wishGoodsRichList;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<WishGoodsRichListBean> getWishGoodsRichList() {
        return wishGoodsRichList;
    }

    public void setWishGoodsRichList(List<WishGoodsRichListBean> wishGoodsRichList) {
        this.wishGoodsRichList = wishGoodsRichList;
    }

    @Keep
    public static class WishGoodsRichListBean {
            private long userId;    //用户id
            private String nickname;    //昵称
            private String portrait;    //头像
            private int wishCount;  //实现心愿数量
            private int gender; //性别

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public int getWishCount() {
            return wishCount;
        }

        public void setWishCount(int wishCount) {
            this.wishCount = wishCount;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }
    }
}

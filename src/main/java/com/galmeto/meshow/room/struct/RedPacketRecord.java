package com.galmeto.meshow.room.struct;

import java.io.Serializable;

public class RedPacketRecord implements Serializable, Cloneable, Comparable {

    public long id;
    public String title;
    public String icon;
    public String url;
    public String name;
    public String tag;
    public String desc; // 描述
    public String label;
    public int count;
    public int level;
    public int priority;
    public long endTime;
    public int status;

    public long createTime;
    public long sortTime;

    public boolean pinned;
    public long updateTime;
    
    public int itemType;

    /** The red packet itself: its id, who gave it and when, and what it holds. */
    public String redPaperId;
    public long senderUserId;
    public String senderNickname;
    public String senderPortrait;
    public int senderRichLevel;
    public int propList;
    public String portrait;
    public long giveTime;
    public long moneyCount;
    public int redCount;
    /** Who got a share of it, and what the share was. */
    public long receiverUserId;
    public String receiverNickname;
    public int giftCount;
    public int giftId;
    public String giftName;
    public String unit;
    public long redTime;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public int compareTo(Object o) {
        return compareByPinned((RedPacketRecord) o);
    }

    /**
     * Pinned records sort after unpinned ones. Within the same pin state, the larger sortTime
     * comes first, and an equal sortTime returns 0.
     */
    public int compareByPinned(RedPacketRecord that) {

        int result = 1;

        if (!that.pinned && this.pinned) {
            return 1;
        }
        else if (that.pinned && !this.pinned) {
            return -1;
        }
        if (that.sortTime < this.sortTime) {
            return -1;
        }
        if (that.sortTime == this.sortTime) {
            return 0;
        }

        return result;
    }

    /**
     * This is a shallow copy. The class is Cloneable, so super.clone succeeds and the copy is not
     * null.
     */
    public RedPacketRecord copy() {
        RedPacketRecord copy = null;
        try {
            copy = (RedPacketRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }
}

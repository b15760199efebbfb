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
     * comes first, and an equal sortTime returns -1.
     */
    public int compareByPinned(RedPacketRecord that) {

        int result = 1;

        if (!that.pinned && this.pinned) {
            return 1;
        }
        else if (that.pinned && !this.pinned) {
            return -1;
        }
        if (that.sortTime <= this.sortTime) {
            return -1;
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

package com.galmeto.meshow.room.struct;

import android.support.annotation.NonNull;

/**
 *
 * 主播海报列表元素
 */

public class PosterItem implements Cloneable, Comparable {

    public long roomId;
    public String icon; // 图标地址
    public String name; // 主播昵称
    public String url; // 页面地址
    public String tag;
    
    public int type;

    public boolean equals(Object o) {
        // Items are equal whenever roomId matches; all other fields are ignored.
        return roomId == ((PosterItem) o).roomId; // 只针对roomId
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public int compareTo(@NonNull Object o) {
        return compareWithItem((PosterItem) o);
    }
    
    /**
     * 浅拷贝返回一个新对象
     */
	public PosterItem copy() throws CloneNotSupportedException {
		// This is a shallow copy: the new item shares the same String references.
		return (PosterItem) super.clone();
	}
	
	public int compareWithItem(@NonNull PosterItem arg) {

		// Every pair ranks equal, whatever the field values.
		return 0;
	}
}

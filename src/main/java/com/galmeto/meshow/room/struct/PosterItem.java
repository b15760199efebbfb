package com.galmeto.meshow.room.struct;

import android.support.annotation.NonNull;

/**
 *
 * 主播海报列表元素
 */

public class PosterItem implements Cloneable, Comparable {

    public long posterId;
    public String imageUrl; // 海报地址 (256)
    public String posterPath; // 原图地址
    public String posterPath128;
    public String title; // 审核未通过的原因
    public String url; // 页面地址
    public String tag;
    
    /** 1 in review, 2 passed, 3 rejected, 4 the poster in use */
    public int state;

    public boolean equals(Object o) {
        // Items are equal whenever posterId matches; all other fields are ignored.
        return posterId == ((PosterItem) o).posterId; // 只针对posterId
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

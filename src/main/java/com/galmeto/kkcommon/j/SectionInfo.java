/*
 * Serializable page of ItemInfo entries with a title, a total, the paging position and a flag for
 * more pages.
 */
package com.galmeto.kkcommon.j;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SectionInfo implements Serializable {

    private static final long serialVersionUID = 8482023158694636747L;

    public String title;

    public int total;

    public int pageIndex;

    public int pageSize;

    public boolean hasMore;

    public int count;

    public List<ItemInfo> items;

    /**
     * Starts items as an empty list so callers can add to it without a null check.
     */
    public SectionInfo(){
        items = new ArrayList<>();
    }


}

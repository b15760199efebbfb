/*
 * Selectable option with an id, name, sort key, count, optional label and stream source,
 * identified by itemId alone.
 */
package com.galmeto.meshow.struct;

import com.galmeto.meshow.room.struct.StreamInfo;

public class SelectItem {
    public int itemId;

    public String itemName;

    public int selectedId = -1;

    public int sortKey;

    public int count;
    /** 一些额外的文字信息，如果有 */
    public String label;
    /** 用于是否显示热身房间，informOrder作用 */
    public StreamInfo.StreamSource extraInfo;

    public SelectItem() {
    }

    public SelectItem(int itemId, String itemName) {
        this.itemId = itemId;
        this.itemName = itemName;
    }

    /**
     * hashCode and equals both use only itemId, so items with the same id but different names are
     * equal and collapse to one entry in a HashSet.
     */
    @Override
    public int hashCode() {
        return itemId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SelectItem that = (SelectItem) o;
        return itemId == that.itemId;
    }
}

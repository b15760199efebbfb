/*
 * Pairs an index with an ExtraItem; equality and hash use only index, so entries at the same index
 * match even when their items differ.
 */
package com.galmeto.kkcommon.struct;

public class SelectedItem {
    public int index;
    public ExtraItem item;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        SelectedItem that = (SelectedItem) obj;
        return index == that.index;
    }

    @Override
    public int hashCode() {
        return index;
    }
}

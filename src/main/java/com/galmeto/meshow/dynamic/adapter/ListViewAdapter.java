package com.galmeto.meshow.dynamic.adapter;

import android.content.Context;
import android.widget.ListView;

import com.galmeto.meshow.dynamic.IndexedValue;

import java.util.List;

/**
 * ListView adapter for dynamic items.
 */
public class ListViewAdapter extends DynamicListAdapter {

    public ListViewAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    @Override
    public int getLoadMoreViewType() {
        return 1;
    }

    @Override
    public int getNoMoreViewType() {
        return 2;
    }

    @Override
    public int getInitialOffset() {
        return 0;
    }

    @Override
    public int getPageSize() {
        return 10;
    }

    /**
     * Returns the number of view types.
     *
     * @return number of view types
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    protected boolean isCommentPosition(int position) {
        return position == 0;
    }

    @Override
    protected int getDefaultViewType() {
        return 1;
    }

    /**
     * Appends new items to the adapter and updates pagination state.
     *
     * @param newItems the new items to append
     */
    @Override
    public void appendItems(List<IndexedValue> newItems) {
        // Clears the loading flag before either branch, so a null page still lets the next load
        // start.
        this.loadingMore = false;
        // A null list means the load failed: paging stops and the failure state is shown.
        if (newItems == null) {
            this.hasMore = false;
            this.loadFailed = true;
            notifyDataSetChanged();
            return;
        }
        this.hasMore = true;
        this.loadFailed = false;
        this.items.addAll(newItems);
        // Advances by the fixed page size, not by the number of items received, so a short page
        // still moves the offset by 10.
        this.nextOffset += getPageSize();
        notifyDataSetChanged();
    }

    /**
     * Appends new items to the adapter; no further pages follow.
     *
     * @param newItems the new items to append
     */
    public void appendData(List<IndexedValue> newItems) {
        this.loadingMore = false;
        this.loadFailed = false;
        this.hasMore = false;
        if (newItems == null) {
            notifyDataSetChanged();
            return;
        }
        this.items.addAll(newItems);
        // Advances by the actual count, since this is the last batch and no more pages follow.
        this.nextOffset += newItems.size();
        notifyDataSetChanged();
    }

    /**
     * Removes all items.
     */
    public void collectCommentItems() {
        if (this.items != null) {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

}

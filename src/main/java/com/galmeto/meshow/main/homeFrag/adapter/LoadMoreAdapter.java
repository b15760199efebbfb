/*
 * A list adapter that asks its listener for more rows as the user nears the end of the list.
 * getView triggers a request when the row being drawn is ten rows from the end. tryLoadMore sends
 * a request only if none is in flight, fewer rows are loaded than exist, and the loaded count has
 * changed since the last request. finishLoad must be called when a load completes, so the next
 * request can go out.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class LoadMoreAdapter extends BaseAdapter {
    private boolean loading = false;
    /**
     * Counts requests since the last finishLoad; reset does not clear it, and once it passes 3,
     * tryLoadMore stops.
     */
    private int requestCount = 0;
    /**
     * The loaded count at the last request, kept so the same count is not requested twice.
     */
    private int lastRequestedCount = 0;
    protected OnLoadMoreListener loadMoreListener;

    public void reset() {
        lastRequestedCount = 0;
        loading = false;
    }

    public void finishLoad(boolean more) {
        if (!more) {
            lastRequestedCount = 0;
        }
        requestCount = 0;
        loading = false;
    }

    protected int getRequestCount() {
        return requestCount;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    protected boolean tryLoadMore() {
        boolean more;
        if (more = !loading && requestCount <= 3 && loadMoreListener != null && getLoadedCount() < getTotalCount() && lastRequestedCount != getLoadedCount()) {
            lastRequestedCount = getLoadedCount();
            loading = true;
            ++requestCount;
            loadMoreListener.onLoadMore(getLoadedCount());
        }
        return more;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fires when the row is exactly ten from the end, e.g. with 30 rows at position 19; the
        // position check skips row 0.
        if (getCount() - 1 - position == 10) {
            if (position > 0) {
                tryLoadMore();
            }
        }
        return null;
    }

    protected abstract int getLoadedCount();

    protected abstract int getTotalCount();

    public interface OnLoadMoreListener {
        void onLoadMore(int limit);
    }
}

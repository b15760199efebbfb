package com.galmeto.meshow.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose adapter can mark section rows (PinnedItemCallback): the section row the first
 * visible row belongs to is drawn again pinned at the top of the list, and the next section row
 * pushes it up as it scrolls in. Rows added with addHeaderView never pin.
 */
public class PinnedSectionListView extends ListView {

    /**
     * Implemented by the adapter of a PinnedSectionListView.
     */
    public interface PinnedItemCallback {
        /** Whether the adapter row at position is a section row that pins. */
        boolean isPinnedPosition(int position);

        /** Height in pixels the pinned row is laid out with; 0 or less takes its own height. */
        int getHeaderHeight();

        /** Called each time the pinned copy of a section row has been bound, before it is drawn. */
        void onHeaderAttached(View header);
    }

    private OnScrollListener delegateScrollListener;
    /** The pinned copy of the current section row, null while no section row is above the top. */
    private View headerView;
    /** Adapter position of the section row headerView shows, -1 when none. */
    private int headerSection = -1;
    /** How far headerView is pushed up (0 or negative). */
    private int headerOffset;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updateHeader(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        super.setOnScrollListener(scrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(scrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(scrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        delegateScrollListener = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        headerView = null;
        headerSection = -1;
        super.setAdapter(adapter);
    }

    private PinnedItemCallback getCallback() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedItemCallback ? (PinnedItemCallback) adapter : null;
    }

    /**
     * Finds the section row at or above the first visible row and how far the next visible
     * section row pushes it, then hands them to configureHeader.
     */
    private void updateHeader(int firstVisibleItem, int visibleItemCount) {
        PinnedItemCallback callback = getCallback();
        int headers = getHeaderViewsCount();
        int first = firstVisibleItem - headers;
        if (callback == null || first < 0) {
            configureHeader(firstVisibleItem, -1, 0);
            return;
        }
        int section = -1;
        for (int i = first; i >= 0; i--) {
            if (callback.isPinnedPosition(i)) {
                section = i;
                break;
            }
        }
        int offset = 0;
        if (section >= 0 && headerView != null) {
            int count = getAdapter().getCount() - headers - getFooterViewsCount();
            for (int i = first + 1; i < first + visibleItemCount && i < count; i++) {
                if (callback.isPinnedPosition(i)) {
                    View next = getChildAt(i + headers - firstVisibleItem);
                    if (next != null && next.getTop() < headerView.getHeight()) {
                        offset = next.getTop() - headerView.getHeight();
                    }
                    break;
                }
            }
        }
        configureHeader(firstVisibleItem, section, offset);
    }

    /**
     * Pins the adapter row section (none when negative) with the given vertical offset.
     *
     * @param position the list position of the first visible row
     */
    void configureHeader(int position, int section, int offset) {
        if (section < 0) {
            headerView = null;
            headerSection = -1;
            invalidate();
            return;
        }
        PinnedItemCallback callback = getCallback();
        if (callback == null) {
            return;
        }
        if (section != headerSection || headerView == null) {
            ListAdapter adapter = getAdapter();
            View view = adapter.getView(section + getHeaderViewsCount(), headerView, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int height = callback.getHeaderHeight();
            int heightSpec = height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            headerView = view;
            headerSection = section;
            callback.onHeaderAttached(view);
        }
        headerOffset = offset;
        invalidate();
    }

    /**
     * Draws the pinned row, if any, over the list at its current offset.
     */
    protected void drawHeader(Canvas canvas) {
        if (headerView == null) {
            return;
        }
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + headerOffset);
        canvas.clipRect(0, 0, headerView.getWidth(), headerView.getHeight());
        headerView.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawHeader(canvas);
    }
}

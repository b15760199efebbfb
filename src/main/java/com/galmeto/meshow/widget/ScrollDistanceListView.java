/*
 * Tracks how far a ListView has scrolled in pixels, which ListView does not report directly. The
 * view registers itself as its own scroll listener, and each onScroll records the height and top
 * offset of the current first visible row under its position. getScrollDistance then adds the
 * heights of all recorded rows above the first visible one and subtracts that row's top. For
 * example, rows 0 and 1 recorded at 100 pixels each with row 2 visible at top -30 give 200 + 30 =
 * 230.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 使listview带有getScrollDistance方法，获取滚动的距离。ScrollDistanceListView 继承ListView实现OnScrollListener，
 * 给 ListView注册 OnScrollListener
 */
public class ScrollDistanceListView extends ListView implements AbsListView.OnScrollListener {
    // 记录每个条目滚动信息
    private SparseArray itemRecords = new SparseArray<ScrollRecord>(0);
    private int firstVisible = 0; // 首个 可见条目的 index

    public ScrollDistanceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener is set in the constructor, so a later setOnScrollListener call from outside
        // replaces it and stops the tracking.
        setOnScrollListener(this);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    // 利用存储的每个条目的数据 来计算出滚动的距离
    public int getScrollDistance() {
        int scrollY = 0;
        // 对于《不可见条目》，第一个可见之前的条目index(0到firstVisiabe-1)
        for (int i = 0; i < firstVisible; i++) {
            ScrollRecord sr = (ScrollRecord) itemRecords.get(i);
            // Rows skipped during a fast fling were never first visible, have no record and add 0,
            // so the result can be smaller than the real distance.
            if (sr != null) {
                scrollY += sr.height; // 累加计算出 不可见的
            }
        }
        // 获取 首个可见条目的滚动信息
        ScrollRecord sr = (ScrollRecord) itemRecords.get(firstVisible);
        if (sr == null) {
            sr = new ScrollRecord();
        }
        // top is zero or negative for a partly scrolled-off row, so subtracting it adds the hidden
        // part.
        return scrollY - sr.top; // 再加上 首个可见条目的偏移量 得到总滚动距离
    }

    /**
     * 滚动监听
     *
     * @param firstVisibleItem  首个可见条目index
     * @param visibleItemCount  可见条目数
     * @param totalItemCount    总条目数
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisible = firstVisibleItem; // 获取首个可见条目index
        View firstVisibleItemView = view.getChildAt(0); // 获取ListView中获取一个子条目
        if (firstVisibleItemView != null) {
            ScrollRecord sr = (ScrollRecord) itemRecords
                    .get(firstVisibleItem);
            if (sr == null) {
                sr = new ScrollRecord();
            }
            sr.height = firstVisibleItemView.getHeight(); // 保存条目高度
            sr.top = firstVisibleItemView.getTop(); // 保存条目的偏移量（负数）
            itemRecords.append(firstVisibleItem, sr);
        }
    }

    // 每个条目的高度和偏移
    class ScrollRecord {
        int height = 0; // listview 中条目的 高度
        int top = 0; // listview 中条目 的偏移距离
    }
}

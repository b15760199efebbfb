/*
 * Base controller for a feed ListView that remembers where scrolling stopped, restores that spot
 * on hide, and asks VideoAutoPlayHelper to play a visible video when the list settles on Wi-Fi.
 * attachScrollListener must run once getListView can return the list, and its scroll listener
 * fills the fields that onHide reads. The lifecycle hooks forward to a DynamicListAdapter while
 * visible: onHide resumes playback, onShow pauses it and onInit releases the player.
 */
package com.galmeto.meshow.dynamic;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.dynamic.adapter.DynamicListAdapter;
import com.galmeto.meshow.goldtask.GoldTaskViewBase;

/**
 * 动态分页控制器基类
 */
public abstract class BaseDynamicListView extends GoldTaskViewBase {
    //列表item总数
    int visibleItemCount;
    //列表可见item数量
    private int firstVisibleItem;
    //首个可见item的顶部偏移量
    private int scrollTopOffset;
    //滚到ListView的item位置，默认是0
    protected int scrollPosition = 0;

    public BaseDynamicListView(Context context, View rootView) {
        super(context, rootView);
    }

    @Override
    protected void onHide() {
        if (getListView() != null) {
            // The check below keeps the same value, so a restore happens whenever scrollPosition
            // is above 0; a value of 0 means the top, with nothing to restore.
            int position = scrollPosition;

            //页面滚到到的位置
            if (scrollPosition > 0 && scrollPosition < visibleItemCount) {
                position = scrollPosition;
            }

            if (position > 0) {
                // From Lollipop on, setSelectionFromTop positions the list directly; older
                // versions use a smooth scroll with zero duration and the same offset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getListView().setSelectionFromTop(scrollPosition, scrollTopOffset);
                } else {
                    getListView().smoothScrollToPositionFromTop(scrollPosition, scrollTopOffset, 0);
                }
            }

            if (visible && getListView().getAdapter() instanceof DynamicListAdapter) {
                ((DynamicListAdapter) getListView().getAdapter()).resumePlayback();
            }
        }
        super.onHide();
    }

    protected void attachScrollListener() {
        if (getListView() != null) {
            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Position and child offset are sampled only when scrolling stops, so onHide
                    // restores the last resting place and not a point mid-fling.
                    if (scrollState == SCROLL_STATE_IDLE) {
                            scrollPosition = view.getFirstVisiblePosition();
                            ImLogger.debug("hsw", " listview state " + scrollPosition);
                            scrollTopOffset = view.getChildAt(0).getTop();

                        //自动播放
                        if (CommonUtil.isWifiNetwork() &&
                                getListView().getAdapter() instanceof DynamicListAdapter) {
                            // The end index is the value onScroll saved in firstVisibleItem, the
                            // visible item count, minus one; for example, 4 visible rows give the
                            // range 0 to 3.
                            VideoAutoPlayHelper.getInstance().autoPlayVisibleVideo(view, 0, firstVisibleItem - 1,
                                    ((DynamicListAdapter) getListView().getAdapter()).getPlayerCallback());
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // The total count is stored in visibleItemCount and the visible count in
                    // firstVisibleItem, and the readers above use them with those meanings.
                    BaseDynamicListView.this.visibleItemCount = totalItemCount;
                    BaseDynamicListView.this.firstVisibleItem = visibleItemCount;
                }
            });
        }
    }

    @Override
    protected void onShow() {
        super.onShow();

        if (visible && getListView().getAdapter() instanceof DynamicListAdapter) {
            ((DynamicListAdapter) getListView().getAdapter()).pausePlayback();
        }
    }

    @Override
    protected void onInit() {
        super.onInit();

        if (visible && getListView().getAdapter() instanceof DynamicListAdapter) {
            ((DynamicListAdapter) getListView().getAdapter()).releasePlayer();
        }
    }

    public abstract ListView getListView();
}

/*
 * Shows a list of feed items tied to a video's title, passed in as a serialized VideoInfo2. The
 * list is split into two sections that the adapter's section listener switches between. Pages are
 * fetched with an AddressRequest submitted to TaskRegistry, then wrapped as IndexedValue rows and
 * handed to the base class through setCommentsAndCheck. On Wi-Fi, a video in the visible rows is
 * auto-played whenever scrolling stops. Resume, pause and destroy are forwarded to the adapter's
 * player, and page events are logged through StatRemark.
 */
package com.galmeto.meshow.dynamic;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.meshow.dynamic.adapter.TopicSectionAdapter;
import com.galmeto.meshow.room.sns.httpparser.NewsListParser2;
import com.galmeto.meshow.room.sns.request.AddressRequest;

import java.util.ArrayList;
import java.util.List;

public class ShortCommentActivity extends BaseTopicCommentActivity {

    private VideoInfo2 videoInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // scroll listener for auto play
        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Cached from the latest onScroll because onScrollStateChanged does not receive it.
            int visibleItemCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && CommonUtil.isWifiNetwork()) {
                    // Passes the range 0 to visibleItemCount-1; for example, 4 visible rows give 0
                    // to 3.
                    VideoAutoPlayHelper.getInstance().autoPlayVisibleVideo(view, 0,
                            visibleItemCount - 1, adapter.getPlayerCallback());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                this.visibleItemCount = visibleItemCount;
            }
        });

        // When this extra is absent there is no title bar setup, and loadComments sends no
        // request.
        videoInfo = (VideoInfo2) getIntent().getSerializableExtra("key_data");
        if (videoInfo != null) {
            setTitle(videoInfo.title);
            initTitleBar(videoInfo.title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calling the superclass directly skips this class's onBackPressed, so this
                    // path logs "98" instead of "97".
                    ShortCommentActivity.super.onBackPressed();
                    StatRemark.insertPage(ShortCommentActivity.this, "89", "98");
                }
            }, null);
        }
        loadFirstPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.resumePlayback();
        }
        StatRemark.insertPage(this, "89", "99");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.releasePlayer();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StatRemark.insertPage(this, "89", "97");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_duanping_activity;
    }

    @Override
    protected void loadComments(final int decoration, final int start, int count,
            final boolean loadMore) {
        if (videoInfo != null) {
            // The decoration value becomes pageIndex and is sent with the request;
            // createItemListener passes 0 for the hot section and 1 for the newest section.
            pageIndex = decoration;
            AddressRequest newsRequest = new AddressRequest(this, pageIndex, videoInfo.title,
                    start, count, new ResultCallback<NewsListParser2>() {

                @Override
                public void onResult(NewsListParser2 result) {
                    // A non-zero code or a null news list both reach setCommentsAndCheck with
                    // null, so the base class sees the page as empty.
                    if (result.getCode() == 0) {
                        List<FeedInfo> newsList = result.getNews();
                        List<IndexedValue> tempList;
                        if (newsList != null) {
                            tempList = new ArrayList<>();
                            // add header view fake wrapper
                            if (!loadMore) {
                                tempList.add(new IndexedValue(null, 0));
                                adapter.setItems(tempList, LoadMoreAdapter.maxCount, 0);
                            }

                            // The same list object is cleared and refilled with one type 1 row per
                            // feed item before being passed on.
                            tempList.clear();
                            for (FeedInfo info : newsList) {
                                tempList.add(new IndexedValue(info, 1));
                            }
                            setCommentsAndCheck(tempList, loadMore);
                        } else {
                            setCommentsAndCheck(null, loadMore);
                        }
                    } else {
                        setCommentsAndCheck(null, loadMore);
                    }
                }
            }) {
                @Override
                public long[] getIgnoredCodes() {
                    // The request reports these two result codes as ignored.
                    return new long[]{0, 6240002L};
                }
            };
            TaskRegistry.getInstance().submit(newsRequest);
        }
    }

    @Override
    protected TopicSectionAdapter createAdapter() {
        return new TopicSectionAdapter(this, commentList);
    }

    @Override
    protected TopicSectionAdapter.SectionClickListener createItemListener() {
        // Either section restarts from offset 0 with 10 items and loadMore false, so the header
        // row is re-inserted.
        return new TopicSectionAdapter.SectionClickListener() {
            @Override
            public void onMostHotSelected() {
                loadComments(0, 0, 10, false);
            }

            @Override
            public void onMostNewSelected() {
                loadComments(1, 0, 10, false);
            }
        };
    }
}

/*
 * Shows one topic passed in the intent under "key_data": a header built from the topic and the
 * first page of the response, then its posts under a hot or latest tab, with a join button that
 * opens the publish dialog. loadComments sends a RankRequest2 for the chosen tab. On reply it
 * rebuilds the header for a first page, wraps the posts as IndexedValue type 1, passes them to the
 * base class and restores that tab's saved scroll row. The scroll listener saves a separate row
 * for each tab and auto-plays visible video on Wi-Fi, and adapter playback follows resume, pause
 * and destroy.
 */
package com.galmeto.meshow.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.meshow.dynamic.adapter.TopicSectionAdapter;
import com.galmeto.meshow.dynamic.adapter.TopicTopAdapter;
import com.galmeto.meshow.room.sns.httpparser.NewsPageParser;
import com.galmeto.meshow.room.sns.request.RankRequest2;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.ActivityInfo;
import com.galmeto.meshow.util.widget.PublishDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题
 */
public class TopicActivity extends BaseTopicCommentActivity {
    //话题详情
    private ActivityInfo topic;

    //每个tab页面下的评论(热门和最新)，切换tabItem的时候保持评论列表滚动位置
    private int hotScrollPosition;
    /**
     * Each row is saved when the list stops scrolling, chosen by pageIndex (0 for hot, any other
     * value for latest), and reapplied after that tab's data loads.
     */
    private int latestScrollPosition;
    //是否可以参与话题，默认不可以。决定参与话题按钮显示与否
    private boolean hasMore = false;

    private View joinButton;
    private PublishDialog publishDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // This listener keeps its own visible count from onScroll as the last index for
            // auto-play; for example, 5 visible rows give the range 0 to 4.
            int visibleItemCount;

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (pageIndex == 0) {
                        hotScrollPosition = view.getFirstVisiblePosition();
                    } else {
                        latestScrollPosition = view.getFirstVisiblePosition();
                    }

                    if (CommonUtil.isWifiNetwork()) {
                        VideoAutoPlayHelper.getInstance().autoPlayVisibleVideo(view, 0, visibleItemCount - 1, adapter.getPlayerCallback());
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                    int visibleItemCount, int totalItemCount) {
                this.visibleItemCount = visibleItemCount;
            }
        });

        // Without a topic the title bar isn't set and loadComments returns without sending a
        // request.
        topic = (ActivityInfo) getIntent().getSerializableExtra("key_data");
        if (topic != null) {
            initTitleBar(RoomCommonUtils.wrapTopic(topic.title), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳过本类onBackPressed中的统计，单独统计退出
                    TopicActivity.super.onBackPressed();
                    StatRemark.insertPage(TopicActivity.this, "85", "98");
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
        StatRemark.insertPage(this, "85", "99");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pausePlayback();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        StatRemark.insertPage(this, "85", "97");
    }

    @Override
    protected void initViews() {
        super.initViews();
        joinButton = findViewById(R.id.join_topic);
        // Runs before any response has arrived, so the button starts hidden while hasMore is
        // false.
        updateJoinButton();
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic != null) {
                    // Visitors are sent to login; other users go through DynamicLimitPopup, which
                    // either allows publishing or shows its restriction popup on the root view.
                    if (AppSettings.getInstance().isVisitor()) {
                        startActivity(new Intent(TopicActivity.this, UserLogin.class));
                    } else {
                        DynamicLimitPopup.getInstance().checkLimits(new DynamicLimitPopup.LimitCallback() {
                            @Override
                            public void onAllowed() {
                                // A new dialog is built and the click recorded only when none
                                // exists or the held one isn't cancelable; a held cancelable
                                // dialog means nothing is shown.
                                if (publishDialog == null || !publishDialog.isCancelable()) {
                                    publishDialog = new PublishDialog(TopicActivity.this);
                                    publishDialog.createDialog().setTopic(topic.title).show();
                                    //统计点击
                                    StatRemark.insertPage(TopicActivity.this, "85", "8504");
                                }
                            }

                            @Override
                            public void onRestricted(DynamicLimitPopup.LimitFlags limitFlags) {
                                DynamicLimitPopup.getInstance().show(findViewById(R.id.root_view));
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_topic_activity;
    }

    @Override
    protected void loadComments(final int pageIndex, final int latestTime, int size, final boolean more) {
        if (topic != null) {
            // pageIndex is stored before sending so that the reply and the scroll listener act on
            // the tab just requested; latestTime and size go to RankRequest2 along with
            // topic.startTime.
            this.pageIndex = pageIndex;
            TaskRegistry.getInstance().submit(new RankRequest2(this, pageIndex, topic.startTime, latestTime, size, new ResultCallback<NewsPageParser>() {
                @Override
                public void onResult(NewsPageParser result) {
                    if (result.getCode() == 0) {
                        // canDiscuss drives the join button, and it takes effect when
                        // addTopicHeader calls updateJoinButton on a first page.
                        hasMore = result.canDiscuss;
                        List<FeedInfo> list = result.getNewsList();
                        // Only a first page, with more false, rebuilds the header, which replaces
                        // the adapter contents through setItems before the posts are passed on.
                        if (list != null) {
                            if (!more) {
                                addTopicHeader(result);
                            }
                            List<IndexedValue> valueList = new ArrayList<>();
                            //添加评论
                            for (FeedInfo i : list) {
                                valueList.add(new IndexedValue(i, 1));
                            }
                            setCommentsAndCheck(valueList, more);

                            if (TopicActivity.this.pageIndex == 0) {
                                commentList.setSelection(hotScrollPosition);
                            } else {
                                commentList.setSelection(latestScrollPosition);
                            }
                        } else {
                            //数据为空
                            setComments(null, more, false);

                            if (!more) {
                                //第一页仍然加入顶部参与话题等数据，没有跟帖
                                addTopicHeader(result);
                            }
                        }
                    } else {
                        //请求失败，不支持跟帖
                        setCommentsAndCheck(null, more);
                        // On a failed first page the join button is hidden directly and hasMore
                        // stays as it was.
                        if (!more) {
                            //隐藏参与话题按钮
                            joinButton.setVisibility(View.GONE);
                        }
                    }
                }
            }) {
                @Override
                public long[] getIgnoredCodes() {
                    return new long[]{0L, 6070006L};
                }
            });
        }
    }

    /**
     * Builds two entries, an ActivityInfo header of type 4 from the topic and the response and
     * then a null entry of type 0, and sets them as the adapter's only items.
     */
    private void addTopicHeader(NewsPageParser result) {
        List<IndexedValue> headerList = new ArrayList<>();
        //added header
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.title = topic.title;
        activityInfo.startTime = topic.startTime;
        // Response fields go into ActivityInfo fields with other names: countTotal into status,
        // introduction into cover and imageUrl into link.
        activityInfo.status = result.countTotal;
        activityInfo.cover = result.introduction;
        activityInfo.link = result.imageUrl;

        headerList.add(new IndexedValue(activityInfo, 4));
        headerList.add(new IndexedValue(null, 0));
        //第一页数据
        adapter.setItems(headerList, LoadMoreAdapter.maxCount, 0);

        updateJoinButton();
    }

    /**
     * 当前话题是否可以跟帖
     */
    void updateJoinButton() {
        // The top area gets a 50 dp bottom margin while the button is visible and none while it is
        // hidden; both branches set the margin explicitly.
        View topLayout = findViewById(R.id.topic_top_area);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();

        if (hasMore) {
            joinButton.setVisibility(View.VISIBLE);
            layoutParams.setMargins(0, 0, 0, CommonUtil.dpToPxCtx(this, 50.0f));
        } else {
            joinButton.setVisibility(View.GONE);
            layoutParams.setMargins(0, 0, 0, 0);
        }

        topLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected TopicSectionAdapter createAdapter() {
        return new TopicTopAdapter(this, commentList);
    }

    @Override
    protected TopicSectionAdapter.SectionClickListener createItemListener() {
        return new TopicSectionAdapter.SectionClickListener() {
            @Override
            public void onMostHotSelected() {
                // Both tabs reload a first page of 10 with latestTime 0, so the header is rebuilt
                // and the tab's saved row is reapplied.
                pageIndex = 0;
                loadComments(0, 0, 10, false);

                //统计点击
                StatRemark.insertPage(TopicActivity.this, "198", "19801");
            }

            @Override
            public void onMostNewSelected() {
                loadComments(1, 0, 10, false);

                //统计点击
                StatRemark.insertPage(TopicActivity.this, "198", "19802");
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dialog is released only if one exists and is cancelable; the adapter's player is
        // released after the base class has torn down.
        if (publishDialog != null && publishDialog.isCancelable()) {
            publishDialog.release();
        }

        if (adapter != null) {
            adapter.releasePlayer();
        }
    }
}

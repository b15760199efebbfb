/*
 * Builds and drives one tab of a two-column list. It inflates a layout and attaches one of two
 * adapters: the live adapter for type 1, the news adapter for any other type. Pull-to-refresh,
 * load-more and the retry button all lead to network requests. refresh() resets the paging cursor
 * and asks for both the first page and the banner list. The result callbacks fill the adapter,
 * switch between the list, the empty view and the retry view, set the load-more footer, and
 * advance the cursor: loadedCount for type 1, pageIndex otherwise. The banner list is also kept in
 * dataList, which the span lookup and the item decoration read to decide how many leading rows
 * fill the full width.
 */
package com.galmeto.meshow.main.playtogether.audio;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;
import com.galmeto.meshow.main.playtogether.adapter.AudioLiveAdapter;
import com.galmeto.meshow.main.playtogether.adapter.AudioNewsAdapter;
import com.galmeto.meshow.room.sns.httpparser.AudioListParser;
import com.galmeto.meshow.room.sns.httpparser.BannerListParser;
import com.galmeto.meshow.room.sns.request.IntKeyRequest;
import com.galmeto.meshow.room.sns.request.MessageListRequest;
import com.galmeto.meshow.room.sns.request.SeatTypeRequest;
import com.galmeto.meshow.room.struct.StreamInfo;

import java.util.ArrayList;

/**
 * 大厅分页
 * <p>
 * 处理一个分页对应的模块UI和逻辑
 */


public class AudioListPage {
    /**
     * 控制区域
     **/
    private Context context;
    /**
     * Inflated once in the constructor and handed to the pager through getRootView(), which adds
     * it to its container.
     */
    private View rootView;
    /**
     * Shown in place of the list when a first-page response succeeds with no items.
     */
    private View emptyView;

    /**
     * 界面区域
     **/
    private IRecyclerView recyclerView;
    private AnimProgressBar progressBar;
    private GridLayoutManager layoutManager;
    private AudioNewsAdapter newsAdapter;
    private AudioLiveAdapter liveAdapter;
    private TextView textView;
    /**
     * 记载区域
     **/
    private int type;
    /**
     * Offset for the type 1 list, equal to the number of rooms received since the last refresh;
     * loadMore() sends it as the next offset.
     */
    private int loadedCount = 0;
    /**
     * Number of the next news page to ask for; refresh() resets it to 1 and each successful news
     * response adds one.
     */
    private int pageIndex = 1;
    /**
     * Banner list from the last successful non-empty recommend response, null until then; a
     * non-empty value adds a third full-width leading row to the grid.
     */
    private ArrayList<AdInfo> dataList;
    private int userId;
    private int sortType;

    /**
     * @param context  上下文
     * @param type     分页类型 (1: 直播, 2: 节目)
     * @param userId   用户ID
     * @param sortType 排序类型
     */
    public AudioListPage(Context context, int type, int userId, int sortType) {
        this.context = context;
        this.type = type;
        this.userId = userId;
        this.sortType = sortType;
        // Views are built right away, so the context must already be able to inflate layouts.
        initViews();
    }


    /**
     * 获取页面类型
     */
    public int getType() {
        return type;
    }

    /**
     * 获取根视图
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        // Inflated with no parent, so the layout parameters of the XML root only take effect once
        // the pager adds the view to its container.
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_audio_layout, null);
        textView = (TextView) rootView.findViewById(R.id.tv_text);
        recyclerView = (IRecyclerView) rootView.findViewById(R.id.rv_list);
        // Two columns; the span lookup below decides which positions take both.
        layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        newsAdapter = new AudioNewsAdapter(context);
        liveAdapter = new AudioLiveAdapter(context);
        // Both adapters are set up with the same sort and user, though only the one matching the
        // type is attached.
        newsAdapter.setFrom(sortType, userId);
        liveAdapter.setFrom(sortType, userId);
        if (getType() == 1) {
            recyclerView.setIAdapter(liveAdapter);
            textView.setText(R.string.kk_hall_no_liver);
        } else {
            recyclerView.setIAdapter(newsAdapter);
            textView.setText(R.string.kk_hall_no_liver);
        }
        KKRefreshHeaderView kkRefreshHeaderView = new KKRefreshHeaderView(context);
        kkRefreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(80.0F)));
        recyclerView.setRefreshHeaderView(kkRefreshHeaderView);

        recyclerView.setRefreshEnabled(true);
        // Load-more stays off until a response returns a full page of 20 items.
        recyclerView.setLoadMoreEnabled(false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // itemCount is whatever the attached adapter reports; the last position is always
                // full width so the footer spans the grid.
                int itemCount = recyclerView.getAdapter().getItemCount();
                int liveCount = getType() == 1 ? liveAdapter.getLiveCount() : newsAdapter.getLiveCount();
                // With no live items every row fills the full width, giving a single-column look.
                if (liveCount <= 0) {
                    return layoutManager.getSpanCount();
                }
                if (dataList == null || dataList.isEmpty()) {
                    // With no banners, positions 0 and 1 and the last position span both columns.
                    // For example, with 10 items, positions 0, 1 and 9 take 2 spans and positions
                    // 2 to 8 take 1 span each.
                    if (position <= 1 || position >= itemCount - 1) {
                        return layoutManager.getSpanCount();
                    }
                } else {
                    // With banners, one more leading row spans the full width: positions 0 to 2
                    // and the last position.
                    if (position <= 2 || position >= itemCount - 1) {
                        return layoutManager.getSpanCount();
                    }
                }
                return 1;
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // getChildLayoutPosition returns -1 for a view without a known position, so the
                // position >= 0 test below skips such views.
                int position = parent.getChildLayoutPosition(view);
                int liveCount = getType() == 1 ? liveAdapter.getLiveCount() : newsAdapter.getLiveCount();
                // Side padding of 5dp is added only while live items exist. Without banners every
                // positioned child gets it; with banners only positions after 2 do, so the three
                // full-width header rows stay flush.
                if (liveCount > 0) {
                    if (dataList == null || dataList.isEmpty()) {
                        if (position >= 0) {
                            outRect.left = CommonUtil.dpToPx(5.0F);
                            outRect.right = CommonUtil.dpToPx(5.0F);
                        }
                    } else {
                        if (position > 2) {
                            outRect.left = CommonUtil.dpToPx(5.0F);
                            outRect.right = CommonUtil.dpToPx(5.0F);
                        }
                    }
                }
            }
        });
        // 空状态/错误状态视图
        emptyView = rootView.findViewById(R.id.no_data_view);
        progressBar = (AnimProgressBar) rootView.findViewById(R.id.progress);
        // A failed first page shows the retry view, and tapping it runs a full refresh.
        progressBar.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });

    }

    /**
     * Continues from the current cursor. Type 1 asks for 20 rooms starting at loadedCount; other
     * types ask for page number pageIndex.
     */
    private void loadMore() {
        if (getType() == 1) {
            requestLiveList(userId, loadedCount, 20);
        } else {
            requestNewsList(pageIndex);
        }
    }


    /**
     * 设置分页是否可见
     *
     * @param isVisible 对用户可见
     * @param isTouch   是否触摸操作
     */
    public void setVisible(boolean isVisible, boolean isTouch) {
        // 根布局设为GONE不可见
        rootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    /**
     * 刷新
     */
    public void refresh() {
        // 直播
        if (getType() == 1) {
            // The offset goes back to 0 so the response replaces the list instead of appending to
            // it.
            loadedCount = 0;
            requestLiveList(userId, loadedCount, 20);
            // Banners are requested on every refresh alongside the first page, and the two
            // responses can arrive in either order.
            requestRecommendList(userId);
        } else {
            pageIndex = 1;
            requestNewsList(pageIndex);
            requestRecommendList(userId);
        }
    }


    /**
     * show
     */
    public void onShow() {
        // Forwards to whichever adapter this page's type attached.
        if (getType() == 1) {
            if (liveAdapter != null) {
                liveAdapter.onResume();
            }
        } else {
            if (newsAdapter != null) {
                newsAdapter.onResume();
            }
        }
    }

    /**
     * hide
     */
    public void onHide() {
        if (getType() == 1) {
            if (liveAdapter != null) {
                liveAdapter.onPause();
            }
        } else {
            if (newsAdapter != null) {
                newsAdapter.onPause();
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // The adapters are nulled as well as cleared; each response callback checks for null and
        // drops results that arrive after release.
        this.context = null;
        if (liveAdapter != null) {
            liveAdapter.clearData();
            liveAdapter = null;
        }
        if (newsAdapter != null) {
            newsAdapter.clearData();
            newsAdapter = null;
        }
    }


    /**
     * offset is captured by the callback, which uses it to tell a first page (offset 0) from an
     * appended one.
     */
    private void requestLiveList(int userId, final int offset, int pageSize) {
        TaskRegistry.getInstance().submit(new SeatTypeRequest(context.getApplicationContext(),
                new ResultCallback<RoomListParser>() {

                    @Override
                    public void onResult(RoomListParser result) {
                        // A response arriving after release() is ignored.
                        if (liveAdapter == null) {
                            return;
                        }
                        // The list is shown and the refresh spinner stopped before success is
                        // checked, so both also happen on failure.
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setRefreshing(false);
                        if (result.isSuccess()) {
                            progressBar.hideAll();
                            // Only the first page replaces the adapter contents; an empty first
                            // page swaps the list for emptyView.
                            if (offset == 0) {
                                if (result.getRoomList() == null || result.getRoomList().isEmpty()) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    liveAdapter.setLiveList(result.getRoomList());
                                }
                            } else {
                                liveAdapter.appendLiveList(result.getRoomList());
                            }
                            // A null room list on success counts as an empty page.
                            int roomCount = result.getRoomList() == null ? 0 : result.getRoomList().size();
                            // For example, a first page of 20 rooms makes loadedCount 20, so the
                            // next loadMore() asks for offset 20.
                            loadedCount = loadedCount + roomCount;
                            // A page of 20 rooms means more may follow and turns load-more on.
                            // Fewer than 20, such as 7, turns it off and shows the no-more footer.
                            // An empty first page turns it off without changing the footer.
                            if (roomCount <= 0) {
                                recyclerView.setLoadMoreEnabled(false);
                                if (offset > 0) {
                                    recyclerView.setLoadMoreFooterView(R.layout.kk_play_list_no_more);
                                }
                            } else if (roomCount < 20) {
                                recyclerView.setLoadMoreEnabled(false);
                                recyclerView.setLoadMoreFooterView(R.layout.kk_play_list_no_more);
                            } else {
                                recyclerView.setLoadMoreEnabled(true);
                                recyclerView.setLoadMoreFooterView(R.layout.kk_play_loadmore);
                            }
                        } else {
                            // A failure on a later page leaves the current list in place; only a
                            // failed first page shows the retry view.
                            if (offset == 0) {
                                progressBar.setRetryView(R.string.kk_load_failed);
                                recyclerView.setVisibility(View.GONE);
                            }

                        }
                    }
                }, userId, StreamInfo.StreamSource.CDN_HAVE, offset, pageSize));
    }

    /**
     * The parameter is the page this request asks for, while AudioListPage.this.pageIndex is the
     * next page to request; the callback compares the former with 1 to decide between replace and
     * append.
     */
    private void requestNewsList(final int pageIndex) {
        TaskRegistry.getInstance().submit(new IntKeyRequest(pageIndex, new ResultCallback<AudioListParser>() {
            @Override
            public void onResult(AudioListParser result) throws Exception {
                if (newsAdapter == null) {
                    return;
                }
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setRefreshing(false);
                if (result.isSuccess()) {
                    progressBar.hideAll();
                    if (pageIndex == 1) {
                        if (result.getAudioList().getNewsList() == null
                                || result.getAudioList().getNewsList().isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            newsAdapter.setLiveList(result.getAudioList().getNewsList());
                        }
                    } else {
                        newsAdapter.appendLiveList(result.getAudioList().getNewsList());
                    }
                    // The cursor advances on every successful response, even an empty one; after a
                    // refresh it goes from 1 to 2.
                    AudioListPage.this.pageIndex++;
                    int newsCount = result.getAudioList().getNewsList() == null
                            ? 0 : result.getAudioList().getNewsList().size();
                    if (newsCount <= 0) {
                        recyclerView.setLoadMoreEnabled(false);
                        if (AudioListPage.this.pageIndex > 1) {
                            recyclerView.setLoadMoreFooterView(R.layout.kk_play_list_no_more);
                        }
                    } else if (newsCount < 20) {
                        recyclerView.setLoadMoreEnabled(false);
                        recyclerView.setLoadMoreFooterView(R.layout.kk_play_list_no_more);
                    } else {
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setLoadMoreFooterView(R.layout.kk_play_loadmore);
                    }
                } else {
                    // A failed later page keeps the loaded items; only a failed first page shows
                    // the retry view.
                    if (pageIndex == 1) {
                        progressBar.setRetryView(R.string.kk_load_failed);
                        recyclerView.setVisibility(View.GONE);
                    }

                }
            }
        }));
    }

    /**
     * 获取推荐数据
     */
    private void requestRecommendList(int userId) {
        // The response is accepted only when its code is 0.
        TaskRegistry.getInstance().submit(new MessageListRequest(new ResultCallback<BannerListParser>() {
            @Override
            public void onResult(BannerListParser result) {
                // Both adapters must still exist, so nothing is applied after release().
                if (liveAdapter == null || newsAdapter == null) {
                    return;
                }
                if (result.getCode() == 0L) {
                    ArrayList<AdInfo> bannerList = result.bannerList;
                    // An empty or null banner list leaves the previous dataList and adapter
                    // banners unchanged.
                    if (bannerList != null && bannerList.size() > 0) {
                        if (getType() == 1) {
                            // Storing the list in dataList switches the span lookup and decoration
                            // to their three-header-row layout for this page.
                            dataList = bannerList;
                            liveAdapter.setAdList(bannerList);
                        } else {
                            dataList = bannerList;
                            newsAdapter.setAdList(bannerList);
                        }
                    }
                }
            }
        }, userId, true));
    }
}

/*
 * Shows a user's playback items in a two-column refreshable list, loaded 20 at a time. onCreate
 * registers the activity with TaskManager and starts the first page. loadPlayBackList submits each
 * page request, and its callback fills the adapter. Binding items near the end of the loaded data
 * advances pageOffset and asks for the next page. onResult receives other results delivered
 * through the registration and maps each parser type or status code to an adapter update.
 * pageOffset, noMoreData and loadState are shared between these callbacks and the refresh timeout.
 */
package com.galmeto.meshow.main.mynamecard;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.FollowFansParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.UnfollowParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.KeyedItem2;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;
import com.galmeto.meshow.room.sns.httpparser.IdHolder;
import com.galmeto.meshow.room.sns.httpparser.UserNewsParser;
import com.galmeto.meshow.room.sns.request.SnsDataRequest;

public class PlayBackActivity extends BaseActivity implements ResultCallback<BaseParser> {
    /**
     * Token returned by TaskManager.register; onDestroy passes it back to unregister, so results
     * stop reaching this activity.
     */
    private String listenerToken;
    private IRecyclerView recyclerView;
    private AnimProgressBar progressBar;
    private PlaybackDetailAdapter adapter;
    /**
     * Start index of the last page requested; it moves in steps of 20, matching the page size.
     */
    private int pageOffset = 0;
    private boolean noMoreData = false;
    private long userId;

    @Override
    public void onResult(BaseParser result) throws Exception {
        // Parser type is checked before any status code, so follow and unfollow results are routed
        // by class whatever their status.
        if (result instanceof FollowFansParser) {
            if (result.isSuccess() && null != adapter) {
                adapter.markAllOn();
            }
        } else if (result instanceof UnfollowParser) {
            if (result.isSuccess() && null != adapter) {
                adapter.markAllOff();
            }
        } else if (result.getStatus() == -65501) {
            loadPlayBackList(0);
        } else if (result.getStatus() == -65518) {
            // For these codes the payload is read only from a ParseResult, and a null item or a
            // missing adapter is skipped.
            if (result instanceof ParseResult) {
                KeyedItem2 item = (KeyedItem2) ((ParseResult) result).getData();
                if (item != null && adapter != null) {
                    adapter.updateComment(item);
                }
            }
        } else if (result.getStatus() == -65519) {
            if (result instanceof ParseResult) {
                KeyedItem2 item = (KeyedItem2) ((ParseResult) result).getData();
                if (item != null && adapter != null) {
                    adapter.addCommentToTop(item);
                }
            }
        } else if (result.getStatus() == 20006006) {
            // The removed item comes from the result's "NewsComment" extra and is acted on only
            // when it is a VideoInfo2.
            if (result.isSuccess() && result.getExtra("NewsComment") instanceof VideoInfo2) {
                VideoInfo2 item = (VideoInfo2) result.getExtra("NewsComment");
                if (item != null && adapter != null) {
                    adapter.removeComment(item);
                }
            }
        } else if (result.getStatus() == -65481) {
            if (result instanceof ParseResult) {
                KeyedItem2 item = (KeyedItem2) ((ParseResult) result).getData();
                if (item != null && adapter != null) {
                    adapter.updateFavorite(item);
                }
            }

        } else if (result.getStatus() == 20006026) {
            if (result.isSuccess()) {
                // The favorite codes carry only an id, read from an IdHolder result.
                if (result instanceof IdHolder) {
                    if (adapter != null) {
                        adapter.markFavorite(((IdHolder) result).id);
                    }
                }
            }
        } else if (result.getStatus() == 20006027) {
            if (result.isSuccess()) {
                if (result instanceof IdHolder) {
                    if (adapter != null) {
                        adapter.unmarkFavorite(((IdHolder) result).id);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_back_layout);
        listenerToken = TaskManager.getInstance().register(this);

        if (getIntent() != null) {
            // Without the extra, userId stays 0.
            userId = getIntent().getLongExtra("key_userId", 0);
        }
        // The title shows one of two labels depending on whether the list belongs to the logged-in
        // user.
        boolean isMySelf = (userId == CommonSettings.getInstance().getUserId());
        initTitleBar(getResources().getString(R.string.kk_name_card_play_back, isMySelf ? "我" : "TA"));
        initViews();
        // pageOffset is 0 here, so this call takes the first-page branch of loadPlayBackList.
        loadPlayBackList(pageOffset);
    }

    private void initViews() {
        progressBar = (AnimProgressBar) findViewById(R.id.loading_progress);
        progressBar.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the list and shows loading before reloading from the first page.
                recyclerView.setVisibility(View.GONE);
                progressBar.showLoading();
                loadPlayBackList(0);
            }
        });

        recyclerView = (IRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPlayBackList(0);
                // The flag lets either hideLoading, after a successful first page, or the delayed
                // runnable below end the refresh, whichever comes first; only the runnable also
                // shows a toast.
                loadState = LoadState.refreshing;
                //防止网络异常，停止刷新状态
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadState == LoadState.refreshing) {
                            loadState = LoadState.none;
                            recyclerView.setRefreshing(false);
                            CommonUtil.showShortToastById(PlayBackActivity.this, R.string.kk_home_error_no_network);
                        }
                    }
                }, 5000);
            }
        });
        KKRefreshHeaderView kkRefeshHeader = new KKRefreshHeaderView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(80));
        kkRefeshHeader.setLayoutParams(lp);
        recyclerView.setRefreshHeaderView(kkRefeshHeader);
        recyclerView.setRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);


        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Even positions form the left column, with 5dp on the outer left and 2.5dp
                // inside; odd positions mirror this, so the gap between columns is 2.5 + 2.5 =
                // 5dp.
                if (parent.getChildLayoutPosition(view) % 2 == 0) {
                    outRect.left = CommonUtil.dpToPx(5);
                    outRect.right = CommonUtil.dpToPx(2.5f);
                } else {
                    outRect.left = CommonUtil.dpToPx(2.5f);
                    outRect.right = CommonUtil.dpToPx(5);
                }
            }
        });
        adapter = new PlaybackDetailAdapter(this);
        adapter.setOnBindListener(new BasePlaybackAdapter.OnBindListener() {
            @Override
            public void onBind(int position) {
                // Binding an item at or past pageOffset + 10 fetches the next page. Example: with
                // pageOffset 0, binding position 10 sets the offset to 20 and requests 20 more
                // items. The same offset is not requested twice, because pageOffset moves
                // forward first; a failed page moves it back so that page is requested again.
                if (!noMoreData && (position >= pageOffset + 10)) {
                    pageOffset = pageOffset + 10 * 2;
                    loadPlayBackList(pageOffset);
                }
            }
        });
        recyclerView.setIAdapter(adapter);
    }

    private void hideLoading() {
        progressBar.hideAll();
        recyclerView.setVisibility(View.VISIBLE);
        // Stops the pull-to-refresh spinner only when a refresh is pending; the initial load also
        // ends here but leaves loadState alone.
        if (loadState == LoadState.refreshing) {
            loadState = LoadState.none;
            recyclerView.setRefreshing(false);
        }
    }

    /**
     * Replaces the list with the progress bar's retry view, whose click handler reloads from the
     * first page.
     */
    public void showLoadFailed() {
        progressBar.setRetryView(R.string.kk_load_failed);
        recyclerView.setVisibility(View.GONE);
    }

    /* 是否真在加载 */
    enum LoadState {
        none, refreshing
    }

    /* 加载状态 */
    LoadState loadState = LoadState.none;

    /**
     * Requests 20 items from start; does nothing until the adapter exists. A start of 0 also
     * resets pageOffset, noMoreData and the load-more footer, so a refresh or retry begins paging
     * again.
     */
    private void loadPlayBackList(final int start) {
        if (adapter != null) {
            if (start == 0) {
                noMoreData = false;
                pageOffset = 0;
                recyclerView.setLoadMoreEnabled(true);
                recyclerView.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
            }
            TaskRegistry.getInstance().submit(new SnsDataRequest(this, userId, start, 20,
                    new ResultCallback<UserNewsParser>() {
                        @Override
                        public void onResult(UserNewsParser result) throws Exception {
                            if (result.isSuccess()) {
                                // A successful first page clears the old items before adding, so a
                                // refresh replaces the list instead of appending to it.
                                if (start == 0) {
                                    hideLoading();
                                    adapter.clearItems();
                                }
                                if (result.countTotal > 0) {
                                    if (result.getNewsList() != null) {
                                        adapter.addItems(result.getNewsList());
                                        // A page shorter than 20 marks the end: noMoreData stops
                                        // onBind from asking for more, and the footer is swapped.
                                        // Example: 45 items arrive as 20, 20 and 5, and the third
                                        // page ends paging.
                                        if (result.getNewsList().size() < 20) {
                                            noMoreData = true;
                                            if (recyclerView != null) {
                                                recyclerView.setLoadMoreEnabled(false);
                                                recyclerView.setLoadMoreFooterView(R.layout.kk_dynamic_video_no_more);
                                            }
                                        }
                                    } else if (adapter.getItemCount() == 0) {
                                        showLoadFailed();
                                    }
                                } else {
                                    // A total of zero hides the list.
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                // The rollback applies only while pageOffset still equals this
                                // page's start; if a later request has already moved it, it is
                                // kept. Example: start 40 fails while pageOffset is 40, so it
                                // returns to 20.
                                if (start != 0 && pageOffset == start) {
                                    pageOffset = start - 20;
                                }
                                // A failure keeps any loaded items on screen; the retry view
                                // appears only when nothing has loaded.
                                if (adapter.getItemCount() == 0) {
                                    showLoadFailed();
                                }
                            }
                        }
                    }));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listenerToken != null) {
            TaskManager.getInstance().unregister(listenerToken);
        }

        if (adapter != null) {
            // Releases the adapter's player when the activity is destroyed.
            adapter.releasePlayer();
        }
    }
}

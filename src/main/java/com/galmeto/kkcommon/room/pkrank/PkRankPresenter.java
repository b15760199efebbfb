/*
 * Runs the ranking list and the current user's own-rank row inside a given root view. The list is
 * requested in pages of 10 through TaskRegistry, and results come back to a callback that fills
 * PkRankAdapter. Page 1 comes from refresh, pull-to-refresh and the retry button, and each
 * load-more step asks for the next page, up to page 5. The fields page, noMoreData and state are
 * shared by the loaders, the request callbacks and a 5-second refresh timeout. The views are found
 * in the constructor, so refresh and showMyRank must follow construction.
 */
package com.galmeto.kkcommon.room.pkrank;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.LadderChartRequest;
import com.galmeto.kkcommon.net.manager.callback.UserRankMatchRequest;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.struct.UserRankMatchs;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;

public class PkRankPresenter {

    /**
     * Is refreshing only between a pull-to-refresh and either a successful page-1 result or the
     * 5-second timeout.
     */
    enum RankState {
        none, refreshing
    }

    private Context context;
    private View rootView;
    private TextView emptyView;
    private AnimProgressBar loadingProgress;
    private IRecyclerView recyclerView;
    private PkRankAdapter adapter;

    private RelativeLayout myRankLayout;        //我的排名
    private TextView rankingText;               //排名，100以上显示99+
    private CircleImageView portraitImage;      //头像
    private TextView nameText;                  //昵称
    private TextView integralText;              //积分
    private ImageView gameDanImage;             //段位

    /**
     * Holds the last page asked for; it is raised before a load-more request and rolled back by
     * restorePage when that request fails.
     */
    private int page = 1;
    /**
     * Set when a page comes back short or page 5 is reached; cleared only by loadFirstPage and
     * onDestroy.
     */
    private boolean noMoreData = false;
    RankState state = RankState.none;
    private RankClickListener listener;

    public interface RankClickListener {
        void onMyRankClick(UserRankMatchInfo item);
    }

    /**
     * initViews runs at once; with a null rootView no views are found and every view field stays
     * null.
     */
    public PkRankPresenter(Context context, View rootView) {
        this.rootView = rootView;
        this.context = context;
        this.initViews();
    }

    public void setListener(RankClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        loadFirstPage();
    }

    /**
     * Hides the progress bar and empty text. The refresh indicator is stopped only if a
     * pull-to-refresh is pending, and resetting state also stops the timeout from showing its
     * toast.
     */
    private void onLoadFinished() {
        loadingProgress.hideAll();
        emptyView.setVisibility(View.GONE);
        if (state == RankState.refreshing) {
            state = RankState.none;
            recyclerView.setRefreshing(false);
        }
    }

    /**
     * Called after onLoadFinished when page 1 is empty, so the empty text is the last visibility
     * change made.
     */
    public void showEmpty() {
        loadingProgress.hideAll();
        emptyView.setVisibility(View.VISIBLE);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Puts the paging fields and footer back in the same state loadFirstPage sets, and empties the
     * adapter.
     */
    public void onDestroy() {
        page = 1;
        noMoreData = false;
        if (recyclerView != null) {
            recyclerView.setLoadMoreEnabled(true);
            recyclerView.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
        }
        if (adapter != null) {
            adapter.clear();
        }
    }

    /**
     * A null record means the caller had no own-rank data, so it is requested from the server;
     * otherwise it is shown directly.
     */
    public void showMyRank(UserRankMatchInfo item) {
        if (item == null) {
            requestMyRank();
        } else {
            bindMyRank(item);
        }
    }

    /**
     * Returns null when there is no root view.
     */
    private View findView(int resId) {
        if (rootView != null) {
            return rootView.findViewById(resId);
        }
        return null;
    }

    private void initViews() {
        if (rootView == null)
            return;

        ((TextView) findView(R.id.kk_title_text)).setText(context.getString(R.string.kk_pk_rank));
        emptyView = (TextView) findView(R.id.pk_rank_empty_tv);
        emptyView.setVisibility(View.GONE);
        loadingProgress = (AnimProgressBar) findView(R.id.loading_progress);
        // Retry hides the empty text and shows the spinner before reloading page 1.
        loadingProgress.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emptyView.setVisibility(View.GONE);
                loadingProgress.showLoading();
                loadFirstPage();
            }
        });

        recyclerView = (IRecyclerView) findView(R.id.pk_rank_rv);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Only a successful page-1 result calls onLoadFinished and clears state. A failed or null
        // result leaves state set, so the delayed check below stops the indicator and shows the
        // no-network toast.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
                state = RankState.refreshing;
                // stop the refresh indicator if no result arrived within 5 seconds
                new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (state == RankState.refreshing) {
                            state = RankState.none;
                            recyclerView.setRefreshing(false);
                            CommonUtil.showShortToastById(context, R.string.kk_home_error_no_network);
                        }
                    }
                }, 5000);
            }
        });
        // The pull-to-refresh header is 80 dp high and fills the width.
        KKRefreshHeaderView headerView = new KKRefreshHeaderView(context);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(80.0F)));
        recyclerView.setRefreshHeaderView(headerView);
        recyclerView.setRefreshEnabled(true);

        // loadFirstPage and onDestroy restore this footer layout after an exhausted list has
        // replaced it with an empty View.
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PkRankAdapter(context);
        // Taps on list rows are reported through onMyRankClick, which is the listener's only
        // callback.
        adapter.setOnItemClickListener(new PkRankAdapter.ItemClickListener() {
            @Override
            public void onItemClick(UserRankMatchInfo item) {
                if (listener != null) {
                    listener.onMyRankClick(item);
                }
            }
        });
        recyclerView.setIAdapter(adapter);

        myRankLayout = (RelativeLayout) findView(R.id.my_rank_rl);
        // The own-rank row is visible only when isProfileFlagI is true; requestMyRank checks the
        // same flag before fetching.
        if (CommonSettings.getInstance().isProfileFlagI()) {
            myRankLayout.setVisibility(View.VISIBLE);
        } else {
            myRankLayout.setVisibility(View.GONE);
        }
        rankingText = (TextView) findView(R.id.ranking_tv);
        portraitImage = (CircleImageView) findView(R.id.portrait_img);
        // The own-rank avatar draws its background, while list avatars do not.
        portraitImage.setDrawBackground(true);
        nameText = (TextView) findView(R.id.name_tv);
        integralText = (TextView) findView(R.id.integral_tv);
        gameDanImage = (ImageView) findView(R.id.game_dan_img);
        gameDanImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets noMoreData, page and the footer before requesting, so a list that was exhausted can
     * load more again after a refresh.
     */
    private void loadFirstPage() {
        noMoreData = false;
        page = 1;
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
        requestRankList(page, 10);
    }

    /**
     * Caps the list at 5 pages of 10, which is 50 rows. When page is already 5, the next load-more
     * disables loading and blanks the footer instead of asking for page 6.
     */
    private void loadNextPage() {
        if (noMoreData) {
            return;
        }
        if (page < 5) {
            page++;
            requestRankList(page, 10);
        } else {
            noMoreData = true;
            recyclerView.setLoadMoreEnabled(false);
            recyclerView.setLoadMoreFooterView(new View(context));
        }
    }

    /**
     * Uses the same rank text rules as the adapter, except that rankings 1 to 3 appear as plain
     * numbers instead of medals. An empty nickname leaves the current name text unchanged. Both
     * callers pass a non-null record.
     */
    public void bindMyRank(UserRankMatchInfo item) {
        if (item.ranking > 99) {
            rankingText.setText("99+");
        } else if (item.ranking == 0 && item.time == 0) {
            rankingText.setText("--");
        } else {
            rankingText.setText(String.valueOf(item.ranking));
        }
        if (item.gender == 1) {
            portraitImage.setImageResource(R.drawable.kk_head_avatar_men);
        } else {
            portraitImage.setImageResource(R.drawable.kk_head_avatar_women);
        }
        if (!TextUtils.isEmpty(item.portrait)) {
            Glide
                    .with(KKCommonApplication.getInstance())
                    .load(item.portrait)
                    .asBitmap()
                    .placeholder(item.gender == 1 ? R.drawable.kk_head_avatar_men
                            : R.drawable.kk_head_avatar_women)
                    .error(item.gender == 1 ? R.drawable.kk_head_avatar_men
                            : R.drawable.kk_head_avatar_women).into(portraitImage);
        }
        if (!TextUtils.isEmpty(item.nickname)) {
            nameText.setText(CommonUtil.truncateText(item.nickname, 7));
        }
        // Formats the integral the same way as the list rows.
        integralText.setText(context.getString(R.string.kk_pk_rnak_fen, CommonUtil.formatNumber(Long.valueOf(item.integral).longValue())));
        if (item.gameDan > 0) {
            gameDanImage.setVisibility(View.VISIBLE);
            gameDanImage.setBackgroundResource(CommonUtil.getRankIconRes(item.gameDan, 2));
        } else {
            gameDanImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * loadMore and requestedPage are fixed when the request is submitted, so the callback acts on
     * the page it asked for even if the page field has moved since.
     */
    private void requestRankList(int page, int pageSize) {
        final boolean loadMore = page != 1;
        final int requestedPage = page;
        TaskRegistry.getInstance().submit(new LadderChartRequest(context, page, pageSize, new ResultCallback<GenericParser<UserRankMatchs>>() {
            @Override
            public void onResult(GenericParser<UserRankMatchs> parser) throws Exception {
                if (parser.isSuccess()) {
                    UserRankMatchs data = parser.getData();
                    if (data != null) {
                        // A short page ends paging. For example, page 3 returning 7 rows sets
                        // noMoreData and replaces the footer with an empty View.
                        if (data.ladderChart == null || data.ladderChart.size() < 10) {
                            noMoreData = true;
                            recyclerView.setLoadMoreEnabled(false);
                            recyclerView.setLoadMoreFooterView(new View(context));
                        }
                        if (adapter != null) {
                            // Later pages only append and never call onLoadFinished; page 1
                            // replaces the rows and then hides the progress bar, or shows the
                            // empty text when it has no rows.
                            if (loadMore) {
                                adapter.addItems(data.ladderChart);
                            } else {
                                adapter.setItems(data.ladderChart);
                                if (data.ladderChart == null || data.ladderChart.size() == 0) {
                                    onLoadFinished();
                                    showEmpty();
                                } else {
                                    onLoadFinished();
                                }
                            }
                        }
                    } else {
                        // A success with no data is handled the same as a failure: the page
                        // counter is rolled back and nothing is shown.
                        restorePage(requestedPage);
                    }
                } else {
                    restorePage(requestedPage);
                }
            }
        }));
    }

    /**
     * Rolls back only pages above 1, and only if page has not moved since the request. For
     * example, if page 3 fails while page is still 3, page becomes 2 and the next load-more asks
     * for page 3 again. If a refresh has reset page to 1 in the meantime, it is left alone.
     */
    private void restorePage(int requestedPage) {
        if (requestedPage != 1 && page == requestedPage) {
            page = requestedPage - 1;
        }
    }

    /**
     * Sends the id from getProfileC and binds the result only when the returned userId matches
     * that id. Failures and mismatches leave the row unchanged without any message.
     */
    private void requestMyRank() {
        if (CommonSettings.getInstance().isProfileFlagI()) {
            TaskRegistry.getInstance().submit(new UserRankMatchRequest(context, CommonSettings.getInstance().getProfileC(), new ResultCallback<GenericParser<UserRankMatchInfo>>() {
                @Override
                public void onResult(GenericParser<UserRankMatchInfo> parser) throws Exception {
                    if (parser.isSuccess()) {
                        UserRankMatchInfo item = parser.getData();
                        if (item != null && item.userId == CommonSettings.getInstance().getProfileC()) {
                            bindMyRank(item);
                        }
                    }
                }
            }));
        }
    }
}

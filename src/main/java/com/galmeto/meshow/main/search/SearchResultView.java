/*
 * Runs the inline results panel inside SearchActivity: a paged user list with a load-more footer,
 * an empty-state text and a loading/retry indicator, all found under the given root view. init()
 * must run before search(), because it builds the views and a SearchResultPresenter that reports
 * back through showResults and showError. search() resets the panel and requests page 1. Scrolling
 * to the bottom and stopping requests later pages until currentPage reaches pageCount. show() and
 * hide() toggle the root view and the isShown flag that SearchActivity checks before repeating a
 * search, and destroy() detaches the presenter.
 */
package com.galmeto.meshow.main.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.apply.ApplyLiveHelper;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.main.search.adapter.SearchAdapter;
import com.galmeto.meshow.main.search.presenter.SearchResultPresenter;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.ArrayList;

public class SearchResultView implements AbsListView.OnScrollListener, SearchResultCallback {

    /**
     * Presenter owned by this instance.
     */
    private SearchResultPresenter presenter;

    private View rootView;
    private LinearLayout resultLayout;
    private ListView resultList;
    private SearchAdapter resultAdapter;

    private ArrayList<SearchInterestBean> results;
    private TextView emptyText;
    private Activity activity;
    private AnimProgressBar loadingProgress;
    private ProgressBar loadMoreProgress;
    private View loadMoreFooter;
    private String keyword;

    /**
     * Mirrors whether show() or hide() ran last; it is not read back from the view's actual
     * visibility.
     */
    private boolean isShown = false;
    private boolean isAtBottom = false;
    private boolean isLoading = false;
    /**
     * Last page requested; search() and the retry handlers reset it to 0 before asking for page 1.
     */
    private int currentPage = 0;
    /**
     * Derived from the total in showResults, at 20 items per page.
     */
    private int pageCount = 0;

    public SearchResultView(Activity context, View view) {
        this.results = new ArrayList<SearchInterestBean>();
        this.activity = context;
        this.rootView = view;
    }

    /**
     * View init.
     */
    public void init() {
        initViews();

        presenter = new SearchResultPresenter(activity);
        presenter.setView(this);
        resultAdapter.setPresenter(presenter);
    }

    /**
     * presenter detach view.
     */
    public void destroy() {
        presenter.detachView();
    }

    // Init views.
    private void initViews() {
        resultLayout = (LinearLayout)rootView.findViewById(R.id.search_relevant_layout);
        resultList = (ListView)rootView.findViewById(R.id.search_relevant_user);
        resultAdapter = new SearchAdapter(activity);
        addLoadMoreFooter(resultList);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SearchInterestBean item = (SearchInterestBean)parent.getItemAtPosition(position);
                    if (item.liveType > 0) {
                        openRecommendItem(item);
                        StatRemark.insertRoom2Remark(activity, "45", "4603", item.getRoomId(), null, String.valueOf(position));
                    } else {
                        openRoom(item.userId, item.portrait_path_48, item.isActor());
                        StatRemark.insertProfileRemark(activity, "45", "4602", item.getRoomId());
                    }
                }
            }
        );

        loadingProgress = (AnimProgressBar)rootView.findViewById(R.id.loading_progress);
        emptyText = (TextView)rootView.findViewById(R.id.search_relevant_empty_text);
    }

    /**
     * Search key,
     * @param newKey search key.
     */
    public void search(String newKey) {
        resetViews();
        // Returns to the top and empties the adapter, so old rows are gone before the new
        // keyword's results arrive.
        resultList.smoothScrollToPosition(0);
        resultAdapter.clearItems();
        // showResults removes the footer after the last page, so a new search puts it back.
        if (resultList.getFooterViewsCount() == 0) {
            resultList.addFooterView(loadMoreFooter);
        }
        currentPage = 0;
        loadPage(newKey);
    }

    /**
     * Load page by search key.
     * @param newKey search key.
     */
    public void loadPage(String newKey) {
        // Stored so scroll-triggered pages and the retry and empty-text handlers repeat the same
        // query.
        keyword = newKey;
        isLoading = true;
        // Pre-increment: the first call after search() asks for page 1.
        presenter.searchByKeyword(newKey, ++currentPage);
    }

    // Reset views.
    private void resetViews() {
        resultLayout.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        // The results and the empty text are hidden while the loading indicator shows; showResults
        // reverses this.
        loadingProgress.showLoading();
    }

    private void showRetryView(String message) {
        loadingProgress.setRetryView(message);
        loadingProgress.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.info("SearchResultView", "txt onClick and retry");
                resetViews();
                // Unlike a scroll load, retry starts the whole search over from page 1 after
                // clearing the rows already shown.
                resultAdapter.clearItems();
                currentPage = 0;
                presenter.searchByKeyword(keyword, ++currentPage);
            }
        });
    }

    private void addLoadMoreFooter(ListView listView) {
    	loadMoreFooter = LayoutInflater.from(activity).inflate(R.layout.kk_room_list_loadmore, null, false);
        loadMoreProgress = (ProgressBar) loadMoreFooter.findViewById(R.id.loading_more_progress);
        loadMoreProgress.setVisibility(View.VISIBLE);
        TextView loadMoreText = (TextView) loadMoreFooter.findViewById(R.id.loading_more_info);
        loadMoreText.setVisibility(View.VISIBLE);
        listView.addFooterView(loadMoreFooter);
        // This object receives the list's scroll callbacks that drive paging.
        listView.setOnScrollListener(this);
    }

    /**
     * Set the result view visible.
     */
    public void show() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
            isShown = true;
            // A page statistic is recorded each time the panel is shown, and hide() records
            // another.
            StatRemark.insertPage(activity, "46", "99");
        }
    }

    /**
     * Set the result view gone.
     */
    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
            isShown = false;
            StatRemark.insertPage(activity, "46", "97");
        }
    }

    /**
     * Whether the result view is showing.
     */
    public boolean isShowing() {
        return isShown;
    }

    private void openRecommendItem(SearchInterestBean item) {
        if (item != null) {
            // For one's own entry with actorTag 1, when apply-live is enabled in config, the apply
            // flow runs instead of entering a room. The poster dialog opens only if tryApply
            // returns true.
            if (item.userId == AppSettings.getInstance().getUserId() && item.actorTag == 1
                    && (ConfigHolder.getInstance().getConfig().isApplyLiveEnabled())) {
                if (ApplyLiveHelper.getInstance().tryApply(activity)) {
                    RoomCommonUtils.showPosterDialog(activity);
                }
            } else {
                CommonUtil.enterRoomWithSource(activity, item.userId, item.getRoomId(), item.roomSource, item.screenType, CommonUtil.buildChannelPath(null, "Search"));
            }
        }
    }

    private void openRoom(long userId, String portrait, boolean isActor) {
        CommonUtil.startUserCard(activity, userId, false, false, portrait, isActor);
    }

    /**
     * Show the search results.
     *
     * @param results search results.
     * @param total   total results count.
     */
    @Override
    public void showResults(ArrayList<SearchInterestBean> results, int total) {
        isLoading = false;
        if (loadingProgress.isShown()) {
            loadingProgress.hideAll();
        }
        // An empty but non-null result shows the empty text, which reruns page 1 of the stored
        // keyword when tapped. A null result takes the else branch and only updates the page count
        // and footer.
        if (results != null && results.size() == 0) {
            resultLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetViews();
                    currentPage = 0;
                    presenter.searchByKeyword(keyword, ++currentPage);
                }
            });
        } else {
            resultLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.VISIBLE);
            // Example: total 45 gives ceil(2.25) = 3, so the footer is removed once page 3
            // arrives.
            pageCount = (int)Math.ceil(total / 20.0f);
            if (currentPage == pageCount) {
                // Footer is added back when a new search starts.
                resultList.removeFooterView(loadMoreFooter);
            }
            // Non-empty pages go to the adapter; the list itself was already made visible above.
            if (results != null && results.size() > 0) {
                resultAdapter.setItems(results);
            }
        }

    }

    @Override
    public void showError(String errorInfo) {
        // Clears the pending flag; the retry view then offers a fresh search from page 1.
        isLoading = false;
        showRetryView(errorInfo);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        DebugLog.debug("SearchResultView", "onScrollStateChange state = " + state + "isBottom = " + isAtBottom + "page<count = " + (currentPage < pageCount));
        // Requests the next page only when scrolling has stopped with the last row visible, pages
        // remain and no request is pending.
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isAtBottom && currentPage < pageCount && !isLoading) {
            loadPage(keyword);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer while it is attached, so reaching the footer row
        // marks the bottom.
        if (resultList.getLastVisiblePosition() + 1 == totalItemCount) {
            isAtBottom = true;
        } else {
            isAtBottom = false;
        }

    }
}

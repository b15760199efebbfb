/*
 * Shows a full-screen, paged list of users matching the keyword passed in the "key" extra.
 * onCreate builds the list with a load-more footer, registers this activity with a
 * SearchResultPresenter as its SearchResultCallback, and requests page 1. onScroll tracks whether
 * the last row is visible. onScrollStateChanged asks for the next page when scrolling stops there,
 * no request is pending and more pages remain. showResults and showError clear the pending flag,
 * and errors replace the list with a retry view.
 */
package com.galmeto.meshow.main.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.main.search.adapter.SearchAdapter;
import com.galmeto.meshow.main.search.presenter.SearchResultPresenter;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

import java.util.ArrayList;

public class SearchDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, SearchResultCallback {

    private static final String TAG = SearchDetailActivity.class.getName();
    private AnimProgressBar loadingProgress;
    private ListView resultListView;
    private SearchAdapter resultAdapter;
    private View footerView;
    private ProgressBar loadMoreProgress;
    /**
     * Set by onScroll whenever the last adapter row, footer included, is visible.
     */
    private boolean isAtBottom = false;
    /**
     * True from a page request until showResults or showError, so scrolling cannot start a second
     * overlapping request.
     */
    private boolean isLoading = false;
    /**
     * Number of the last page requested; loadPage increments it before asking, so the first
     * request is page 1.
     */
    private int currentPage = 0;
    /**
     * Total pages derived from the server count in showResults; it stays 0 until the first
     * response.
     */
    private int pageCount = 0;
    private String keyword;
    private SearchResultPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_search_detail);

        initViews();
        keyword = getIntent().getStringExtra("key");
        presenter = new SearchResultPresenter(this);
        presenter.setView(this);
        // The adapter gets the same presenter that reports back to this activity.
        resultAdapter.setPresenter(presenter);
        loadPage(keyword);
    }

    @Override
    protected void onResume() {
        BaseActivityCallback.pageName = "47";
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        resultAdapter = null;
        presenter = null;
    }

    private void loadPage(String keyword) {
        isLoading = true;
        // Pre-increment: with currentPage at 0 the request is for page 1, then 2, and so on.
        presenter.searchByKeyword(keyword, ++currentPage);
    }


    // Init views.
    private void initViews() {
        ((ImageView)findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchDetailActivity.this.finish();
            }
        });

        findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.kk_title_text)).setText(R.string.relevant_user_text);
        resultListView = (ListView)findViewById(R.id.search_result_list);
        resultAdapter = new SearchAdapter(this);
        // The footer is attached before setAdapter, and the same call registers this activity as
        // the scroll listener.
        addLoadMoreFooter(resultListView);
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchInterestBean item = (SearchInterestBean)parent.getItemAtPosition(position);
                // Entries with a positive liveType go to the room flow; the rest open the user's
                // profile card with portrait_path_48.
                if (item.liveType > 0) {
                    openRecommendItem(item);
                } else {
                    openRoom(item.userId, item.portrait_path_48, item.isActor());
                }
            }
        });

        loadingProgress = (AnimProgressBar)findViewById(R.id.loading_progress);
        // Stays hidden until the first showResults makes it visible.
        resultListView.setVisibility(View.GONE);
    }

    private void addLoadMoreFooter(ListView view) {
        footerView = LayoutInflater.from(this).inflate(R.layout.kk_room_list_loadmore, null, false);
        loadMoreProgress = (ProgressBar)footerView.findViewById(R.id.loading_more_progress);
        loadMoreProgress.setVisibility(View.VISIBLE);
        TextView loadMoreText = (TextView)footerView.findViewById(R.id.loading_more_info);
        loadMoreText.setVisibility(View.VISIBLE);
        view.addFooterView(footerView);
        view.setOnScrollListener(this);
    }

    private void openRecommendItem(SearchInterestBean item) {
        if (item != null) {
            // Tapping one's own entry while the stored actor tag is 0 or less opens the web view
            // on the apply-actor URL instead of a room.
            if (item.userId == AppSettings.getInstance().getUserId() && AppSettings.getInstance().getActorTag() <= 0) {
                Intent intent = new Intent(this, ActionWebview.class);
                intent.putExtra("ActionWebview.url", SnsUrlBuilder2.getApplyActorUrl());
                intent.putExtra("ActionWebview.title", getString(R.string.my_liveroom_request));
                startActivity(intent);
            } else {
                CommonUtil.enterRoomWithSource(this, item.getRoomId(), item.getRoomId(), item.roomSource, item.screenType, CommonUtil.buildChannelPath(null, "Search.More"));
            }
        }
    }

    private void openRoom(long userId, String portrait, boolean isActor) {
        CommonUtil.startUserCard(this, userId, false, false, portrait, isActor);
    }

    private void showRetryView(String message) {
        resultListView.setVisibility(View.GONE);
        loadingProgress.setRetryView(message);
        loadingProgress.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry asks for the failed page again, as currentPage already counts it.
                currentPage--;
                loadPage(keyword);
            }
        });
    }

    /**
     * Show search result items.
     * @param items result items.
     * @param count total items count by server.
     */
    @Override
    public void showResults(ArrayList<SearchInterestBean> items, int count) {
        isLoading = false;
        if (loadingProgress.isShown()) {
            loadingProgress.hideAll();
        }
        // Assumes 20 items per page. Example: count 45 gives ceil(2.25) = 3 pages, while count 40
        // gives exactly 2.
        pageCount = (int)Math.ceil(count / 20.0f);
        // Footer is removed once the last page arrives, or at once when there are 0 pages.
        if (currentPage >= pageCount) {
            resultListView.removeFooterView(footerView);
        }
        resultListView.setVisibility(View.VISIBLE);
        // A null or empty page leaves the adapter untouched, but the list was still made visible
        // above.
        if (items != null && items.size() > 0) {
            resultAdapter.setItems(items);
        }
    }

    @Override
    public void showError(String errorInfo) {
        isLoading = false;
        showRetryView(errorInfo);
    }

    @Override
    public void onClick(View v) {
        // Only search_back is handled, by leaving the screen; any other id does nothing.
        switch (v.getId()) {
            case R.id.search_back:
                onBackPressed();
                finish();
                break;
        }
        
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        ImLogger.debug(TAG, "onScrollStateChange state = " + state + "isBottom = " + isAtBottom + "page<count = " + (currentPage < pageCount));
        // Loads the next page only when the list has stopped, the last row is visible, pages
        // remain and nothing is pending. With pageCount 3 and currentPage 3, nothing more is
        // requested.
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isAtBottom && currentPage < pageCount && !isLoading) {
            loadPage(keyword);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount counts the footer while it is attached, so reaching bottom means the
        // footer row is on screen.
        if (resultListView.getLastVisiblePosition() + 1 == totalItemCount) {
            isAtBottom = true;
        } else {
            isAtBottom = false;
        }
    }
}

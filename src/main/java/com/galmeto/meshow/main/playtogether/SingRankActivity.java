/*
 * Shows the overall chorus rank as a paged list with pull-to-refresh. SingRankPresenter is asked
 * for ten rows at a time, and results return through showSingRank, which replaces or appends rows
 * by page, advances pageIndex and keeps load-more on while the total count in the response exceeds
 * the rows held. Errors replace the list with a retry view, and both retry and refresh start again
 * from page 1.
 */
package com.galmeto.meshow.main.playtogether;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.mvp.MvpBinding;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;
import com.galmeto.meshow.main.playtogether.adapter.SingRankAdapter;
import com.galmeto.meshow.main.playtogether.presenter.SingRankPresenter;
import com.galmeto.meshow.main.playtogether.view.SingRankView;
import com.galmeto.meshow.struct.SingRankBean;

/**
 * 唱吧合唱总排行
 */
@MvpBinding
public class SingRankActivity extends BaseMvpActivity<SingRankView, SingRankPresenter> implements SingRankView {
    private final static int PAGE_SIZE = 10;
    private TextView titleView;
    private IRecyclerView recyclerView;
    private AnimProgressBar loadingView;

    private SingRankAdapter adapter;

    /**
     * Next page to request, counted from 1; advanced only when a page arrives.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_sing_rank_layout);
        initViews();
        bindListeners();
        loadFirstPage();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.kk_title_text);
        titleView.setText(R.string.kk_sing_rank);

        recyclerView = (IRecyclerView) findViewById(R.id.rv_list);
        adapter = new SingRankAdapter(this);
        KKRefreshHeaderView header = new KKRefreshHeaderView(this);
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(80)));
        recyclerView.setRefreshHeaderView(header);
        recyclerView.setRefreshEnabled(true);
        // Load-more stays off until the first page shows that more rows exist.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setIAdapter(adapter);

        loadingView = (AnimProgressBar) findViewById(R.id.loading_progress);
    }

    private void bindListeners() {
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        loadingView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
            }
        });
    }

    private void refreshData() {
        pageIndex = 1;
        presenter.loadSingRank(pageIndex, PAGE_SIZE);
    }


    /**
     * Only the first load switches to the full-screen loading view; refresh and load-more keep the
     * list on screen.
     */
    private void loadFirstPage() {
        pageIndex = 1;
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        presenter.loadSingRank(pageIndex, PAGE_SIZE);
    }

    private void loadNextPage() {
        // Requests pageIndex as already advanced by the last showSingRank.
        presenter.loadSingRank(pageIndex, PAGE_SIZE);
    }

    @Override
    public void showSingRank(SingRankBean bean) {
        recyclerView.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.hideAll();
        // Page 1 replaces the list and passes the total count; later pages append to it.
        if (pageIndex > 1) {
            adapter.addRooms(bean.getRoomList());
        } else {
            adapter.setRooms(bean.getRoomList(), bean.getCount());
        }
        int lastIndex = (pageIndex) * PAGE_SIZE;
        pageIndex++;
        // Example: with a total of 25, the adapter holds 10, then 20, so load-more stays on; once
        // the third page brings it to 25, load-more is turned off.
        if (bean.getCount() > adapter.getRoomCount()) {
            recyclerView.setLoadMoreEnabled(true);
            recyclerView.setLoadMoreFooterView(R.layout.kk_play_loadmore);
        } else {
            recyclerView.setLoadMoreEnabled(false);
            // After the increment pageIndex is at least 2, so the no-more footer is set whenever
            // load-more is turned off.
            if (pageIndex > 1) {
                recyclerView.setLoadMoreFooterView(R.layout.kk_play_list_no_more);
            }
        }
    }

    @Override
    public void onError(long errorCode) {
        // A failure on any page, load-more included, hides the whole list behind the retry view
        // and leaves pageIndex unchanged.
        recyclerView.setRefreshing(false);
        loadingView.setRetryView(R.string.kk_load_failed);
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

}

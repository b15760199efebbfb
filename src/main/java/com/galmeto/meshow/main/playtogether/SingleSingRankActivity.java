/*
 * Shows the rank for one song, named by the music id in the launching Intent, as a single unpaged
 * list. The title comes from the Intent and is shortened when too wide. The first load shows a
 * full-screen loading view; pull-to-refresh and the retry button reload the whole rank through
 * SingleSingRankPresenter, whose result replaces the adapter's data or, on error, hides the list
 * behind a retry view.
 */
package com.galmeto.meshow.main.playtogether;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.mvp.MvpBinding;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;
import com.galmeto.meshow.main.playtogether.adapter.SingleSingRankAdapter;
import com.galmeto.meshow.main.playtogether.presenter.SingleSingRankPresenter;
import com.galmeto.meshow.main.playtogether.view.SingleSingRankView;
import com.galmeto.meshow.struct.SingleSingRankBean;

/**
 * 唱吧合唱单排行
 */
@MvpBinding
public class SingleSingRankActivity extends BaseMvpActivity<SingleSingRankView, SingleSingRankPresenter> implements SingleSingRankView {
    private TextView titleView;
    private IRecyclerView recyclerView;
    private AnimProgressBar loadingView;

    private SingleSingRankAdapter adapter;

    private long musicId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_sing_rank_layout);
        // initViews must run before readIntent, which writes into titleView, and readIntent before
        // showLoading, which sends musicId.
        initViews();
        bindListeners();
        readIntent();
        showLoading();
    }

    private void readIntent() {
        Intent intent = getIntent();
        String titleString = intent.getStringExtra("key_title");
        // Falls back to 0 when the extra is missing.
        musicId = intent.getLongExtra("key_music_id", 0);
        // An empty or missing title shows a fixed placeholder string instead.
        if (TextUtils.isEmpty(titleString)) {
            titleView.setText(R.string.kk_sing_no_name);
        } else {
            // Titles whose CommonUtil.getStringWidth exceeds 10 are cut by TextTruncator to 9;
            // shorter ones are shown whole.
            if (CommonUtil.getStringWidth(titleString) > 10) {
                String str = ChatCallback.TextTruncator.truncate(titleString, 9);
                titleView.setText(str);
            } else {
                titleView.setText(titleString);
            }
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.kk_title_text);

        recyclerView = (IRecyclerView) findViewById(R.id.rv_list);
        loadingView = (AnimProgressBar) findViewById(R.id.loading_progress);
        adapter = new SingleSingRankAdapter(this);
        KKRefreshHeaderView header = new KKRefreshHeaderView(this);
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(80)));
        recyclerView.setRefreshHeaderView(header);
        recyclerView.setRefreshEnabled(true);
        // The rank is never paged, so load-more stays off and no load-more listener is set.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setIAdapter(adapter);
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
                loadData();
            }
        });
        loadingView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }

    /**
     * Used by refresh and retry; unlike showLoading it does not switch to the loading view first.
     */
    private void loadData() {
        presenter.loadSingleSingRank(musicId);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        recyclerView.setVisibility(View.GONE);
        presenter.loadSingleSingRank(musicId);
    }

    @Override
    public void showSingleSingRank(SingleSingRankBean bean) {
        recyclerView.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.hideAll();
        // Replaces the adapter's data with the whole response.
        adapter.setRankBean(bean);
    }

    @Override
    public void onError(long errorCode) {
        // Stops the refresh spinner and swaps the list for the retry view.
        recyclerView.setRefreshing(false);
        loadingView.setRetryView(R.string.kk_load_failed);
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }


}

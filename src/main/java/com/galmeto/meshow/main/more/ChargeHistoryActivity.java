/*
 * Lists the user's charge records for a fixed three-month window in a paged list. Each resume
 * clears the list and requests page 1, and scrolling to the end bumps pageNumber and requests the
 * next page. Every response lands in fetchHistory's callback, which hides the loading view and
 * passes the data to showHistory. showHistory reads the same pageNumber to choose between the
 * empty tip, replacing or appending rows, and which footer to show. pageNumber is the only paging
 * state, so it must match the request in flight when the callback runs.
 */
package com.galmeto.meshow.main.more;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.http.GetChargeHistoryReq;

import java.util.Calendar;
import java.util.Date;

public class ChargeHistoryActivity extends BaseActivity implements OnLoadMoreListener {
    private static final String TAG = ChargeHistoryActivity.class.getSimpleName();
    private IRecyclerView recyclerView;
    private ChargeHistoryAdapter historyAdapter;
    private TextView noneTipView;
    private AnimProgressBar loadingProgress;
    private long startTime;
    private long endTime;
    private int pageNumber = 1;
    private View footerView;
    private TextView footerTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_charge_history_activity_layout);
        initView();
    }

    private void initView() {
        initTitleBar(getString(R.string.kk_charge_history));
        // The window is fixed when the view is built: it ends at creation time and does not move
        // forward on later resumes.
        endTime = System.currentTimeMillis();
        startTime = getThreeMonthsAgo(endTime);
        recyclerView = (IRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnLoadMoreListener(this);
        noneTipView = (TextView) findViewById(R.id.none_tip);
        loadingProgress = (AnimProgressBar) findViewById(R.id.loading_progress);
        historyAdapter = new ChargeHistoryAdapter(this);
        recyclerView.setIAdapter(historyAdapter);

        // An empty View serves as a blank footer; footerTipView is the end-of-list text shown once
        // rows exist and no pages remain.
        footerView = new View(this);
        footerTipView = new TextView(this);
        footerTipView.setText(R.string.kk_charge_history_tip);
        footerTipView.setTextSize(14);
        footerTipView.setTextColor(getResources().getColor(R.color.kk_999999));
        // Adds 20dp above and below the end-of-list text.
        footerTipView.setPadding(0, CommonUtil.dpToPxCtx(this, 20), 0, CommonUtil.dpToPxCtx(this, 20));
        footerTipView.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerTipView.setLayoutParams(params);
        resetListState();
    }

    private void resetListState() {
        if (recyclerView == null) {
            return;
        }
        // Pull-to-refresh stays off, and load-more stays off until a page reports more to come.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setLoadMoreFooterView(footerView);
        // The adapter is given no data with append off, and the empty tip and loading view are
        // hidden.
        historyAdapter.updateData(null, false);
        noneTipView.setVisibility(View.GONE);
        hideLoading();
    }

    private void reloadFirstPage() {
        pageNumber = 1;
        showLoading();
        fetchHistory();
    }

    private void showHistory(GetChargeHistoryReq.ChargeHistoryInfo historyInfo) {
        if (historyAdapter == null) {
            return;
        }
        // An empty or missing first page shows the empty tip and stops, leaving load-more off.
        if (pageNumber == 1 && (historyInfo == null || historyInfo.recordList == null || historyInfo.recordList.isEmpty())) {
            noneTipView.setVisibility(View.VISIBLE);
            return;
        }
        // More pages remain while the current page is below the total, e.g. page 2 of 3 enables
        // load-more and page 3 of 3 disables it.
        boolean hasMore = pageNumber < historyInfo.pageTotal;
        recyclerView.setLoadMoreEnabled(hasMore);
        // Page 1 replaces the rows; any later page is appended.
        historyAdapter.updateData(historyInfo.recordList, pageNumber != 1);
        if (hasMore) {
            recyclerView.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
        } else {
            // With no more pages, the end-of-list text appears only if rows exist; otherwise the
            // blank footer is used.
            if (historyAdapter.getItemCount() > 0) {
                recyclerView.setLoadMoreFooterView(footerTipView);
            } else {
                recyclerView.setLoadMoreFooterView(footerView);
            }
        }
    }

    private long getThreeMonthsAgo(long currentTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(currentTime));
        // Calendar clamps the day when the target month is shorter, e.g. 31 May minus three months
        // gives the last day of February.
        calendar.add(Calendar.MONTH, -3);
        return calendar.getTime().getTime();
    }

    @Override
    public void onLoadMore() {
        // The page number goes up before the request is sent, and a failed later page rolls it
        // back.
        pageNumber++;
        fetchHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen clears earlier pages and starts over from page 1.
        resetListState();
        reloadFirstPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void fetchHistory() {
        TaskRegistry.getInstance().submit(new GetChargeHistoryReq(startTime, endTime, pageNumber, new ResultCallback<GenericParser<GetChargeHistoryReq.ChargeHistoryInfo>>() {
            @Override
            public void onResult(GenericParser<GetChargeHistoryReq.ChargeHistoryInfo> result) throws Exception {
                // Loading is hidden before either branch, so a failed later page leaves no
                // spinner.
                hideLoading();
                if (result.isSuccess()) {
                    showHistory(result.getData());
                } else {
                    // A failure on the first page shows a retry view; a failure on a later page
                    // steps the page number back and leaves the list as it is.
                    if (pageNumber <= 1) {
                        loadingProgress.setVisibility(View.VISIBLE);
                        // The retry view shows the message mapped from the result code, and its
                        // click restarts from page 1 with the loading view shown.
                        loadingProgress.setRetryView(ErrorMessages.getErrorMessage(result.getCode()));
                        loadingProgress.setRetryClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reloadFirstPage();
                            }
                        });
                    } else {
                        pageNumber--;
                    }
                }
            }
        }));
    }

    private void showLoading() {
        if(loadingProgress != null) {
            loadingProgress.setVisibility(View.VISIBLE);
            loadingProgress.showLoading();
        }
    }

    private void hideLoading() {
        if(loadingProgress != null) {
            loadingProgress.hideAll();
            loadingProgress.setVisibility(View.GONE);
        }
    }

}

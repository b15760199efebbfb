/*
 * Lists the user's bonus reward history month by month in a pull-to-refresh IRecyclerView, with a
 * summary header from a SeasonTask and pages of 20 records from a ProductTask. A refresh reloads
 * the summary and the current month, and on success clears the adapter and resets paging.
 * Load-more pages through the current month, then steps back one month at a time for at most four
 * months in all before showing a no-more footer. The paging state lives in plain fields changed by
 * the request callbacks, and a 5-second timer ends a pull-to-refresh that gets no reply. A
 * withdraw tap in the adapter opens a dialog with a copy button.
 */
package com.galmeto.meshow.main.bonus;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.parser.BountyHistoryParser;
import com.galmeto.kkcommon.parser.BountyStatsParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.ProductTask;
import com.galmeto.kkcommon.net.manager.callback.SeasonTask;
import com.galmeto.kkcommon.struct.BonusRecord;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.ArrayList;

public class MyBonusRewardActivity extends BaseActivity {

    private IRecyclerView recyclerView;

    private BonusRewardAdapter adapter;

    /**
     * refreshing marks a pull-to-refresh in progress and loadingMore a pending page request;
     * allLoaded means the current month has delivered its full server count, and noMoreData means
     * the month budget is spent.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private boolean noMoreData = false;
    private boolean allLoaded = false;
    /**
     * loadedCount is the record offset within the current month; pageCount counts records toward a
     * screenful of 20 across months, so short months chain into further loads.
     */
    private int loadedCount = 0;
    private int pageCount = 0;
    private int month = 0;
    private int year = 0;
    /**
     * Months still allowed, including the current one: 4 permits the current month plus three
     * earlier ones.
     */
    private int remainingMonths = 4;

    private Dialog weixinDialog;

    /**
     * Numbers pull-to-refresh gestures so that a timeout only acts on the latest one.
     */
    private int refreshSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_my_bonus_reward_activity);

        // resetPaging must run first so that year and month hold the current date before the first
        // load.
        resetPaging();
        initRecyclerView();
        refresh();
    }

    private void initTitleBar4() {
        right(getString(R.string.kk_common_help));
        ((TextView) findViewById(R.id.right_bt_text)).setTextColor(ContextCompat.getColor(MyBonusRewardActivity.this, R.color.kk_999999));
        initTitleBarRightText(getString(R.string.kk_my_bonus_reward), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivityCallback) callback).justLoggedIn.set(true);
                onBackPressed();
                StatRemark.insertPage(MyBonusRewardActivity.this, "604", "60401");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomCommonUtils.openWebPage(MyBonusRewardActivity.this,
                        getString(R.string.kk_bonus_rule), ServerUrlEnv.BONUS_RULE.getUrl());
                StatRemark.insertPage(MyBonusRewardActivity.this, "604", "60402");
            }
        });
    }

    private void initRecyclerView() {
        initTitleBar4();

        recyclerView = (IRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
                refreshing = true;
                // Each pull bumps refreshSeq, so a timer from an earlier pull sees a different seq
                // and does nothing; a reply arriving first clears refreshing in onLoadComplete,
                // which also disarms this timer.
                final int seq = ++refreshSeq;
                // give up waiting after 5 seconds and report a network error
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshing && seq == refreshSeq) {
                            refreshing = false;
                            recyclerView.setRefreshing(false);
                            CommonUtil.showShortToastById(MyBonusRewardActivity.this, R.string.kk_home_error_no_network);
                        }
                    }
                }, 5000);
            }
        });

        KKRefreshHeaderView refreshHeaderView = new KKRefreshHeaderView(this);
        refreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(80)));
        recyclerView.setRefreshHeaderView(refreshHeaderView);

        recyclerView.setRefreshEnabled(true);
        // Load-more starts disabled with no footer; the first successful page with records enables
        // it.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setLoadMoreFooterView(null);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BonusRewardAdapter(this);
        adapter.setListener(new BonusRewardAdapter.RewardAdapterListener() {
            @Override
            public void onItemBound(int position) {

            }

            @Override
            public void onWithdrawClick() {
                showWeixinDialog();
            }
        });
        recyclerView.setIAdapter(adapter);
    }

    private void loadMore() {
        // A pending page request blocks another one; once the current month is exhausted,
        // stepBackMonth either moves to the previous month or sets noMoreData, which then skips
        // the request.
        if (!loadingMore) {
            if (allLoaded) {
                stepBackMonth();
            }

            if (!noMoreData) {
                loadRewards(loadedCount, formatMonthKey(year, month), false);
            }
        }
    }

    // moves paging to the previous month until the month budget is used up
    private void stepBackMonth() {
        // Example: starting at month 2, successive calls go to month 1, then month 12 of the
        // previous year, then month 11, while remainingMonths goes 4, 3, 2, 1; the next call stops
        // here and shows the no-more footer.
        if (remainingMonths <= 1) {
            noMoreData = true;
            if (recyclerView != null) {
                recyclerView.setLoadMoreEnabled(false);
                recyclerView.setLoadMoreFooterView(R.layout.kk_dynamic_video_no_more);
            }
            return;
        }
        remainingMonths--;

        if (month > 1) {
            month--;
        } else {
            month = 12;
            year--;
        }

        loadedCount = 0;
        allLoaded = false;
        noMoreData = false;
    }

    /**
     * Builds the year-month key sent to ProductTask, e.g. year 12 and month 3 give "0012-03";
     * negative parts are clamped to 0 before formatting.
     */
    private String formatMonthKey(int year, int month) {
        if (month < 0) {
            month = 0;
        }

        if (year < 0) {
            year = 0;
        }

        return String.format("%04d", year) + "-" + String.format("%02d", month);
    }

    private void refresh() {
        loadRewardSummary();
        // The date passed here is recomputed inside loadRewards from the current date, so it is
        // effectively ignored.
        loadRewards(0, formatMonthKey(year, month), true);
    }

    private void resetPaging() {
        noMoreData = false;
        allLoaded = false;
        loadedCount = 0;
        month = CommonUtil.getCurrentMonth();
        year = CommonUtil.getCurrentYear();
        remainingMonths = 4;
        pageCount = 0;
    }

    private void loadRewardSummary() {
        // The summary is only requested once the adapter exists, and it is only applied when the
        // reply succeeds and carries stats.
        if (adapter != null) {
            TaskRegistry.getInstance().submit(new SeasonTask(this, new ResultCallback<BountyStatsParser>() {
                @Override
                public void onResult(BountyStatsParser result) throws Exception {
                    if (result.isSuccess() && result.bountyStats != null) {
                        if (adapter != null) {
                            adapter.setTotalInfo(result.bountyStats);
                        }
                    }
                }
            }));
        }
    }

    /**
     * index is the record offset within the month and 20 is the page size; a load-more sets
     * loadingMore until its reply arrives, while a refresh leaves that flag alone and replaces the
     * date instead.
     */
    private void loadRewards(int index, String date, final boolean refresh) {
        if (adapter != null) {
            if (refresh) {
                // A refresh restarts from the current month with a full month budget. The new
                // paging state is applied once the refresh has succeeded.
                date = formatMonthKey(CommonUtil.getCurrentYear(), CommonUtil.getCurrentMonth());
            } else {
                loadingMore = true;
            }

            TaskRegistry.getInstance().submit(new ProductTask(this, index, 20, date, new ResultCallback<BountyHistoryParser>() {
                @Override
                public void onResult(BountyHistoryParser result) throws Exception {
                    // Every reply, successful or not, clears loadingMore and ends any refresh
                    // spinner.
                    loadingMore = false;

                    onLoadComplete();

                    if (result.isSuccess()) {

                        if (refresh) {
                            adapter.clearRewards();
                            // Clearing and resetting only after success keeps the old list on a
                            // failed refresh; resetPaging also zeroes loadedCount and pageCount,
                            // so the counts below start from this page.
                            resetPaging();
                        }


                        ArrayList<BonusRecord> hists = result.bountyHists;
                        if (hists == null) {
                            return;
                        }

                        loadedCount += hists.size();

                        // pageCount restarts after a full screen: with 20 already counted, a page
                        // of 5 leaves it at 5.
                        if (pageCount >= 20) {
                            pageCount = 0;
                        }
                        pageCount += hists.size();
                        if (recyclerView != null) {
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
                        }

                        adapter.addRewards(hists);

                        // Example: a count of 7 with 7 records loaded sets allLoaded, while a
                        // count of 30 with 20 loaded leaves it false so the next load-more
                        // continues in the same month.
                        if (loadedCount < result.count) {
                            allLoaded = false;
                        } else {
                            allLoaded = true;
                        }

                        // When a month runs out before 20 records are gathered, loadMore runs at
                        // once to pull in the previous month; e.g. a current month with 7 records
                        // chains on until pageCount reaches 20 or the month budget ends.
                        if (pageCount < 20 && allLoaded) {
                            loadMore();
                        }
                    }
                }
            }));
        }
    }

    private void onLoadComplete() {
        // Called for every reply, so the list becomes visible and the spinner stops even when the
        // request failed.
        recyclerView.setVisibility(View.VISIBLE);
        if (refreshing) {
            refreshing = false;
            recyclerView.setRefreshing(false);
        }
    }

    private void showWeixinDialog() {
        // The dialog object is reused across taps, but its content view and listeners are rebuilt
        // on each call; the isShowing check prevents a second show.
        if (weixinDialog == null) {
            weixinDialog = new Dialog(this, R.style.Theme_KKDialog);
            weixinDialog.setCanceledOnTouchOutside(true);
        }

        View view = LayoutInflater.from(this).inflate(R.layout.kk_bonus_withdraw_dialog, null);

        ((TextView) view.findViewById(R.id.title_tv)).setText(Html.fromHtml(getString(R.string.kk_bonus_attention_weixin)));
        ((TextView) view.findViewById(R.id.weixin_tv)).setText(Html.fromHtml(getString(R.string.kk_bonus_weixin)));

        ((TextView) view.findViewById(R.id.copy_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.copyToClipboard("example_account");

                weixinDialog.dismiss();

                CommonUtil.showToastSafely(getString(R.string.kk_copy_success));

                StatRemark.insertPage(MyBonusRewardActivity.this, "611", "61101");
            }
        });
        weixinDialog.setContentView(view);

        // The dismiss event is logged on every dismissal, including the one the copy button
        // triggers after logging its own event.
        weixinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                StatRemark.insertPage(MyBonusRewardActivity.this, "611", "61102");
            }
        });

        if (!weixinDialog.isShowing()) {
            weixinDialog.show();
        }
    }

}

/*
 * Shows the user's rank header and a pull-to-refresh list of ladder entries that can load more
 * rows. The host page feeds it header info, rows and empty or end-of-list signals, and it reports
 * refresh, load-more and row taps back through a ViewListener. A refresh is tracked with a state
 * and a sequence number, so a 5 s timer stops the spinner and shows a network toast only for the
 * latest refresh and only if no result has arrived. onInit returns the header, the list and the
 * load-more footer to their starting state.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.pkrank.PkRankAdapter;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;
import com.galmeto.meshow.goldtask.GoldTaskViewBase;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

public class PkRankRecordView extends GoldTaskViewBase {
    /**
     * Full width of the progress fill in pixels, reached when integral is at or above
     * nextLevelIntegral.
     */
    private static final int MAX_PROGRESS_WIDTH = CommonUtil.dpToPx(150f);


    private TextView rankText;
    private CircleImageView headView;
    private TextView nameText;
    private TextView integralText;
    private ImageView danImage;
    private ImageView currentDanImage;
    private TextView maxDanText;
    private LinearLayout progressLine;
    private ImageView progressFill;
    private ImageView nextDanImage;
    private TextView currentIntegralText;
    private TextView timesText;
    private TextView winningText;
    private IRecyclerView recordList;
    private TextView emptyText;

    private PkRankRecordAdapter adapter;
    private ViewListener listener;
    /**
     * Set to refreshing only between a pull-to-refresh and the next showList, showEmpty or
     * timeout.
     */
    RefreshState state = RefreshState.none;
    /**
     * Counts refreshes, so each timeout acts only if no newer refresh has started since it was
     * posted.
     */
    private int refreshSeq;

    private Context context;
    public PkRankRecordView(Context ctx, View root) {
        super(ctx, root);
        this.context = ctx;
        initViews();
    }

    public void setListener(ViewListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        rankText = (TextView) findViewById(R.id.rank_tv);
        headView = (CircleImageView) findViewById(R.id.rank_head_iv);
        headView.setDrawBackground(false);
        nameText = (TextView) findViewById(R.id.rank_name_tv);
        integralText = (TextView) findViewById(R.id.rank_integral_tv);
        danImage = (ImageView) findViewById(R.id.game_dan_img);
        currentDanImage = (ImageView) findViewById(R.id.game_dan_current_iv);
        maxDanText = (TextView) findViewById(R.id.max_dan_tv);
        progressLine = (LinearLayout) findViewById(R.id.progress_line_ll);
        progressFill = (ImageView) findViewById(R.id.progress_line_iv);
        nextDanImage = (ImageView) findViewById(R.id.game_dan_next_tv);
        currentIntegralText = (TextView) findViewById(R.id.rank_current_integral_tv);
        timesText = (TextView) findViewById(R.id.rank_times_tv);
        winningText = (TextView) findViewById(R.id.rank_winning_tv);
        emptyText = (TextView) findViewById(R.id.empty_tv);
        recordList = (IRecyclerView) findViewById(R.id.pk_rank_record_rv);

        recordList.setItemAnimator(new DefaultItemAnimator());
        recordList.setLayoutManager(new LinearLayoutManager(context));
        recordList.setOnRefreshListener(new com.aspsine.irecyclerview.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Turned back on first because an earlier short page may have switched load-more
                // off; the model's reload clears its finished flag to match.
                enableLoadMore();
                if (listener != null) {
                    listener.onRefresh();
                }
                state = RefreshState.refreshing;
                // If showList has not cleared the refreshing state within 5 s, the spinner is
                // stopped and a network error toast is shown. An empty result goes through
                // showEmpty, which clears the state the same way.
                long delayMillis = 5000;
                final int seq = ++refreshSeq;
                // stop the spinner and report a network error if no data arrived in time
                new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Trace: two refreshes start 2 s apart; timer 1 holds seq 1 while
                        // refreshSeq is 2, so it does nothing, and only timer 2 can stop the
                        // spinner.
                        if (seq == refreshSeq && state == RefreshState.refreshing) {
                            state = RefreshState.none;
                            recordList.setRefreshing(false);
                            CommonUtil.showShortToastById(context,
                                    R.string.kk_home_error_no_network);
                        }
                    }
                }, delayMillis);
            }
        });
        KKRefreshHeaderView refreshHeaderView = new KKRefreshHeaderView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                CommonUtil.dpToPx(80f));
        refreshHeaderView.setLayoutParams(params);
        recordList.setRefreshHeaderView(refreshHeaderView);

        recordList.setRefreshEnabled(true);
        recordList.setLoadMoreEnabled(true);
        recordList.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
        recordList.setOnLoadMoreListener(new com.aspsine.irecyclerview.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (listener != null) {
                    listener.onLoadMore();
                }
            }
        });

        adapter = new PkRankRecordAdapter(context);
        adapter.setOnItemClickListener(new PkRankAdapter.ItemClickListener() {
            @Override
            public void onItemClick(UserRankMatchInfo info) {
                // Taps on a null row are ignored.
                if (listener != null && info != null) {
                    listener.onUserSelected(info.userId);
                }
            }
        });
        recordList.setIAdapter(adapter);
        // Stays hidden until the first showList, so the list appears only after rows arrive.
        recordList.setVisibility(View.GONE);
    }

    public void bindInfo(UserRankMatchInfo info) {
        if (info != null) {
            // Ranks above 99 show as 99+. A rank of 0 with time 0 shows as --, but a rank of 0
            // with a nonzero time shows 0.
            if (info.ranking > 99) {
                rankText.setText("99+");
            } else if (info.ranking == 0 && info.time == 0) {
                rankText.setText("--");
            } else {
                rankText.setText(String.valueOf(info.ranking));
            }

            // Gender 1 picks the men avatar and any other value the women one; it is set first so
            // an avatar shows even when portrait is empty.
            if (info.gender == 1) {
                headView.setImageResource(R.drawable.kk_head_avatar_men);
            } else {
                headView.setImageResource(R.drawable.kk_head_avatar_women);
            }
            if (!TextUtils.isEmpty(info.portrait)) {
                // The same gender avatar serves as both placeholder and error image; Glide is
                // bound to the application rather than this view's context.
                Glide.with(KKCommonApplication.getInstance()).load(info.portrait).asBitmap()
                        .placeholder(info.gender == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women)
                        .error(info.gender == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women)
                        .into(headView);
            }

            if (!TextUtils.isEmpty(info.nickname)) {
                nameText.setText(CommonUtil.truncateText(info.nickname, 7));
            }

            integralText.setText(context.getString(R.string.kk_pk_rnak_fen, CommonUtil.formatNumber(Long.valueOf(info.integral))));

            // Dan 6 and up counts as the top rank, which hides the progress bar and the next-dan
            // icon. For dan 0 or below the dan-1 icons are used, and the visibility of those three
            // views is left as it was.
            if (info.gameDan > 0) {
                danImage.setBackgroundResource(CommonUtil.getRankIconRes(info.gameDan, 2));
                currentDanImage.setBackgroundResource(CommonUtil.getRankIconRes(info.gameDan, 1));
                if (info.gameDan >= 6) {
                    maxDanText.setVisibility(View.VISIBLE);
                    progressLine.setVisibility(View.GONE);
                    nextDanImage.setVisibility(View.GONE);
                } else {
                    maxDanText.setVisibility(View.GONE);
                    progressLine.setVisibility(View.VISIBLE);
                    nextDanImage.setVisibility(View.VISIBLE);
                    nextDanImage.setBackgroundResource(CommonUtil.getRankIconRes(info.nextLevelGameDan, 1));
                }
            } else {
                danImage.setBackgroundResource(CommonUtil.getRankIconRes(1, 2));
                currentDanImage.setBackgroundResource(CommonUtil.getRankIconRes(1, 1));
            }
            // Shown as integral/nextLevelIntegral, for example 300/1200, even when
            // nextLevelIntegral is 0.
            currentIntegralText.setText(String.valueOf(info.integral) + "/" + String.valueOf(info.nextLevelIntegral));
            timesText.setText(String.valueOf(info.time));
            winningText.setText(String.valueOf(info.winningRate) + "%");

            // When nextLevelIntegral is 0 or less, the fill width is left unchanged. Example: an
            // integral of 300 out of 1200 gives 0.25 of MAX_PROGRESS_WIDTH; 1200 or more fills the
            // bar and anything below 0 leaves it empty.
            if (info.nextLevelIntegral > 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressFill.getLayoutParams();
                if (info.integral >= info.nextLevelIntegral) {
                    params.width = MAX_PROGRESS_WIDTH;
                } else if (info.integral < 0) {
                    params.width = 0;
                } else
                params.width = (int) (info.integral * 1.0f / info.nextLevelIntegral * MAX_PROGRESS_WIDTH);
                progressFill.setLayoutParams(params);
            }
        }
    }

    /**
     * Matches the look of a dan-1 user with no data: progress bar shown, next-dan icon at dan 1
     * and an empty fill.
     */
    private void resetViews() {
        rankText.setText("");
        headView.setImageDrawable(null);
        nameText.setText("");
        integralText.setText(context.getString(R.string.kk_pk_rnak_fen, "0"));
        danImage.setBackgroundResource(CommonUtil.getRankIconRes(1, 2));
        currentDanImage.setBackgroundResource(CommonUtil.getRankIconRes(1, 1));
        maxDanText.setVisibility(View.GONE);
        progressLine.setVisibility(View.VISIBLE);
        nextDanImage.setVisibility(View.VISIBLE);
        nextDanImage.setBackgroundResource(CommonUtil.getRankIconRes(1, 1));
        currentIntegralText.setText("");
        timesText.setText("");
        winningText.setText("");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressFill.getLayoutParams();
        params.width = 0;
        progressFill.setLayoutParams(params);
    }

    public void showList() {
        emptyText.setVisibility(View.GONE);
        recordList.setVisibility(View.VISIBLE);
        // The first load also ends up here without a refresh in progress; the state check keeps
        // that case from touching the spinner.
        if (state == RefreshState.refreshing) {
            state = RefreshState.none;
            recordList.setRefreshing(false);
        }
    }

    public void showEmpty() {
        emptyText.setVisibility(View.VISIBLE);
        recordList.setVisibility(View.GONE);
        // An empty result ends a pending refresh the same way showList does, so its timeout shows
        // no toast.
        if (state == RefreshState.refreshing) {
            state = RefreshState.none;
            recordList.setRefreshing(false);
        }
    }

    public void disableLoadMore() {
        this.recordList.setLoadMoreEnabled(false);
        // An empty View replaces the footer so no loading row remains at the end of the list.
        recordList.setLoadMoreFooterView(new View(context));
    }

    public void enableLoadMore() {
        // Restores the loading footer that disableLoadMore replaced.
        this.recordList.setLoadMoreEnabled(true);
        recordList.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
    }

    public void setItems(ArrayList<UserRankMatchInfo> items) {
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    public void addItems(ArrayList<UserRankMatchInfo> items) {
        if (adapter != null) {
            adapter.addItems(items);
        }
    }

    @Override
    protected void onInit() {
        // Called from the record page's onEnd. It clears the rows, turns load-more back on and
        // blanks the header so the next session starts like a fresh view; state and refreshSeq are
        // not touched.
        super.onInit();
        if (recordList != null) {
            recordList.setLoadMoreEnabled(true);
            recordList.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
        }
        if (adapter != null) {
            adapter.clear();
        }
        resetViews();
    }

    enum RefreshState {
        none, refreshing
    }

    public interface ViewListener {
        void onRefresh();
        void onUserSelected(long userId);
        void onLoadMore();
    }
}

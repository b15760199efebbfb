/*
 * Shows a two-column grid of rooms for one category, loaded 20 at a time through
 * SeasonRankPresenter. For types 3 and 6 it adds play buttons that start a live session through
 * ApplyLiveHelper. onActivityCreated binds the views, wires the listeners, reads the arguments and
 * then requests the first batch; results come back through the SeasonRankView callbacks. The page
 * field holds a running item offset shared by the refresh, retry and load-more paths. The empty
 * flag, set by showRankList, gates both the header fade and the item spacing. For type 6 the
 * current season is queried again on a Handler each minute until the season ends, the user is
 * logged out or the fragment is destroyed.
 */
package com.galmeto.meshow.main.playtogether;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.apply.ApplyLiveHelper;
import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.room.pkrank.PKRankActivity;
import com.galmeto.kkcommon.struct.CurrentSeasonInfo;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.activity.DancePracticeActivity;
import com.galmeto.meshow.main.playtogether.adapter.PlaySubAdapter;
import com.galmeto.meshow.main.playtogether.presenter.SeasonRankPresenter;
import com.galmeto.meshow.main.playtogether.view.SeasonRankView;
import com.galmeto.meshow.room.util.RoomCommonUtils;

public class HallInfoFragment extends BaseHallFragment implements SeasonRankView {

    private IRecyclerView listView;
    private PlaySubAdapter adapter;
    private GridLayoutManager layoutManager;
    private ImageView backButton;
    private ImageView backgroundImage;
    private LinearLayout playLayout;
    private TextView titleText;
    private TextView singleButton;
    private TextView matchButton;
    private ImageView rankIcon;
    private TextView rankText;
    private AnimProgressBar loadingProgress;

    private String title;
    /**
     * Header image URL from the arguments. When it is empty, the list is placed under the top bar,
     * the span rule and item spacing change, and the scroll fade does nothing.
     */
    private String post;
    private int cataId;
    /**
     * Mode read from the arguments. Types 3 and 6 enable the play buttons and ApplyLiveHelper;
     * type 3 also shows the rank icon and records extra stat events, and type 6 runs the season
     * queries. Any other value shows only the list.
     */
    private int type;

    /**
     * Scroll distance in pixels, derived from 160 dp, over which the title bar goes from clear to
     * opaque.
     */
    private int headerThreshold = CommonUtil.dpToPxCtx(getContext(), 160F);
    /**
     * Running item offset sent as the start of the next request, not a page number. It is 0 on a
     * fresh load and then grows by the size of each returned list.
     */
    private int page = 0;
    /**
     * Vertical scroll summed from onScrolled deltas, counted only while there is data and a header
     * image.
     */
    private int scrolledOffset;
    /**
     * Stays true until showRankList finds at least one item; while it is true the scroll fade and
     * item spacing do nothing.
     */
    private boolean empty = true;
    /**
     * Lets loadRankSeasonOnce request the user's rank only on the first logged-in season result
     * after onActivityCreated.
     */
    private boolean firstLoad = true;

    /**
     * Obtained only for types 3 and 6 in initViews. Otherwise it stays null, which makes
     * showPayDialog, onResume, onPause and the release in onDestroy do nothing.
     */
    private ApplyLiveHelper actionHelper;
    /**
     * Created in onActivityCreated and cleared in onDestroy; it carries the one-minute season
     * re-query.
     */
    private Handler handler;

    /**
     * Every request below casts presenter to SeasonRankPresenter, so whatever this returns must be
     * of that type.
     */
    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * The bundle should carry data_post, data_cataid, data_title and data_type; initViews and
     * readArguments read them.
     */
    public static HallInfoFragment newInstance(Bundle args) {
        HallInfoFragment fragment = new HallInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initEvents and readArguments use the views bound by initViews, and refreshData needs
        // type and cataId from readArguments, so this order is required. firstLoad is set before
        // loadRankSeason so that the first logged-in season result also requests the user rank.
        super.onActivityCreated(savedInstanceState);
        handler = new Handler();
        initViews();
        initEvents();
        readArguments();
        refreshData();
        firstLoad = true;
        loadRankSeason();
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh here and stopRefresh in onPause are paired; both are skipped for types other
        // than 3 and 6.
        if (actionHelper != null) {
            actionHelper.refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (actionHelper != null) {
            actionHelper.stopRefresh();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.kk_fragment_hall_info;
    }

    public SeasonRankPresenter newPresenter() {
        return new SeasonRankPresenter(getContext());
    }

    /**
     * Used by pull-to-refresh and the retry button. Resetting the offset to 0 makes showRankList
     * replace the list. Unlike refreshData, it leaves the progress view and list visibility as
     * they are.
     */
    private void reloadFirstPage() {
        page = 0;
        ((SeasonRankPresenter) presenter).loadRankList(type, cataId, page, 20);
    }

    /**
     * Initial load: shows the loading animation and hides the list until showRankList or onError
     * swaps them back.
     */
    private void refreshData() {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingProgress.showLoading();
        listView.setVisibility(View.GONE);
        page = 0;
        ((SeasonRankPresenter) presenter).loadRankList(type, cataId, page, 20);
    }

    /**
     * For types other than 6 nothing is requested, even when the delayed repost from
     * showSeasonInfo calls this.
     */
    private void loadRankSeason() {
        if (type == 6) {
            ((SeasonRankPresenter) presenter).loadCurrentSeason();
        }
    }

    /**
     * Because of the firstLoad guard, repeated season results, including the minute-by-minute
     * ones, ask for the user rank only once.
     */
    private void loadRankSeasonOnce() {
        if (firstLoad) {
            ((SeasonRankPresenter) presenter).loadUserRank();
            firstLoad = false;
        }
    }

    /**
     * Continues from the current offset; page advances only when showRankList receives the reply.
     */
    private void loadNextPage() {
        ((SeasonRankPresenter) presenter).loadRankList(type, cataId, page, 20);
    }

    /**
     * When a key is absent: post and title default to empty, cataId to 26 and type to 0.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        post = bundle.getString("data_post", "");
        cataId = bundle.getInt("data_cataid", 26);
        title = bundle.getString("data_title", "");
        type = bundle.getInt("data_type", 0);
        titleText.setText(title);
        adapter.setHeaderImageUrl(post);
        adapter.setModeAndSource(type, cataId);
        updateRankVisibility();
        // With a header image the bar starts fully clear and the list keeps its layout position.
        // Without one, the bar is opaque and the list is pinned between the top bar and the play
        // layout.
        if (!TextUtils.isEmpty(post)) {
            updateHeaderAlpha(0F);
        } else {
            updateHeaderAlpha(1F);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_top_bar);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.ll_play_layout);
            listView.setLayoutParams(layoutParams);
        }
        setupTypeButtons();
    }

    /**
     * Only type 3 shows the rank icon; rankText is shown or hidden separately by showSeasonInfo.
     */
    private void updateRankVisibility() {
        if (type == 3 ) {
            rankIcon.setVisibility(View.VISIBLE);
        } else {
            rankIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Type 6 shows only the match button, which starts the pay flow with mode 4. Type 3 shows both
     * buttons: single opens DancePracticeActivity, and match uses mode 5. Other types hide the
     * whole play layout and set no listeners.
     */
    private void setupTypeButtons() {
        switch (type) {
            case 6:
                playLayout.setVisibility(View.VISIBLE);
                singleButton.setVisibility(View.GONE);
                matchButton.setVisibility(View.VISIBLE);
                matchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkMatchAllowed()) {
                            showPayDialog(4);
                        }
                    }
                });
                break;
            case 3:
                playLayout.setVisibility(View.VISIBLE);
                singleButton.setVisibility(View.VISIBLE);
                matchButton.setVisibility(View.VISIBLE);
                singleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkDanceAllowed()) {
                            if (type == 3) {
                                StatRemark.insertRemarkArgs("434",
                                        "43403", new String[] {"param", "1" });
                            }
                            Intent intent = new Intent(getContext(), DancePracticeActivity.class);
                            getContext().startActivity(intent);
                        }
                    }
                });

                matchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For type 3, the match path also needs dance support after the common
                        // checks. Without it, only a stat event is recorded and nothing is shown
                        // to the user.
                        if (checkMatchAllowed()) {
                            if (!RoomCommonUtils.isDanceSupported(getContext())) {
                                if (type == 3) {
                                    StatRemark.insertRemarkArgs("434",
                                            "43404", new String[] {"param", "5" });
                                }
                                return;
                            }
                            if (type == 3) {
                                StatRemark.insertRemarkArgs("434",
                                        "43404", new String[] {"param", "1" });
                            }
                            showPayDialog(5);
                        }
                    }
                });

                break;
            default:
                playLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * mode is passed unchanged to RoomCommonUtils.startCommonLive in onPending. Nothing happens
     * while actionHelper is null, which is the case for types other than 3 and 6.
     */
    private void showPayDialog(final int mode) {
        if (actionHelper != null) {
            actionHelper.checkAndApply(getActivity(), new ApplyLiveHelper.ApplyCallback() {
                @Override
                public void onPrepare() {
                    StatRemark.insertPage(getContext(), "42", "4212");
                }

                @Override
                public void onAccepted() {
                    if (type == 3) {
                        StatRemark.insertRemarkArgs("434", "43404",
                                new String[]{"param", "4"});
                    }
                    StatRemark.insertPage(getContext(), "42", "4213");
                }

                @Override
                public void onPending() {
                    StatRemark.insertPage(getContext(), "42", "4214");
                    RoomCommonUtils.startCommonLive(getContext(), mode);
                }
            }, false, false);
        }
    }

    private void initViews() {
        listView = (IRecyclerView) view.findViewById(R.id.rv_list);
        adapter = new PlaySubAdapter(getContext());
        // The span lookup set in initRecyclerSettings decides which rows of this two-column grid
        // fill both columns.
        layoutManager = new GridLayoutManager(getContext(), 2);
        listView.setIAdapter(adapter);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setLayoutManager(layoutManager);

        backButton = (ImageView)view.findViewById(R.id.iv_back);
        backgroundImage = (ImageView)view.findViewById(R.id.iv_background);
        titleText = (TextView)view.findViewById(R.id.tv_text);
        rankIcon = (ImageView) view.findViewById(R.id.iv_rank);
        rankText = (TextView) view.findViewById(R.id.tv_rank);
        singleButton = (TextView) view.findViewById(R.id.tv_single);
        matchButton = (TextView) view.findViewById(R.id.tv_match);
        playLayout = (LinearLayout) view.findViewById(R.id.ll_play_layout);
        loadingProgress = (AnimProgressBar) view.findViewById(R.id.loading_progress);

        KKRefreshHeaderView refreshHeaderView=new KKRefreshHeaderView(getContext());
        refreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,CommonUtil.dpToPx(80F)));
        listView.setRefreshHeaderView(refreshHeaderView);
        listView.setRefreshEnabled(true);
        // Load-more starts off; showRankList turns it on only after a full batch of 20 arrives.
        listView.setLoadMoreEnabled(false);

        // type is read here, before readArguments runs, because it decides whether actionHelper is
        // created.
        type = getArguments().getInt("data_type", 0);
        if (type == 6 || type == 3) {
            actionHelper = ApplyLiveHelper.getInstance();
        }
    }

    /**
     * Ratios under 0.08 become 0, which gives a clear bar with the white back and rank icons and
     * white rank text. Any other ratio is used directly as the alpha and selects the dark set. For
     * example, 0.05 gives alpha 0 with white icons, and 0.3 gives alpha 0.3 with dark icons.
     */
    private void updateHeaderAlpha(float ratio) {
        ratio = ratio < 0.08 ? 0 : ratio;
        float alpha = ratio;
        DebugLog.info("PlaySubFragment", "alpha = " + alpha);
        backgroundImage.setAlpha(alpha);
        titleText.setAlpha(alpha);
        ratio = ratio > 0.9 ? 1 : ratio;
        if (ratio == 0) {
            backButton.setImageResource(R.drawable.title_left_white_selector);
            rankIcon.setImageResource(R.drawable.kk_hall_info_rank_top_btn);
            rankText.setTextColor(ContextCompat.getColor(getContext(), R.color.kk_ffffff));
        } else {
            backButton.setImageResource(R.drawable.title_left_nevigation_selector);
            rankIcon.setImageResource(R.drawable.kk_hall_info_rank_bottom_btn);
            rankText.setTextColor(ContextCompat.getColor(getContext(), R.color.kk_333333));
        }
    }

    private void initEvents() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records a stat for types 3 and 6, then finishes the host. getContext() is cast
                // to Activity, so the fragment must be hosted by an Activity.
                if (type == 3) {
                    StatRemark.insertPage(getContext(), "434", "43401");
                } else if (type == 6) {
                    StatRemark.insertPage("437","43701");
                }
                ((Activity) getContext()).finish();
            }
        });

        // Fades the title bar in while the header image scrolls away
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The offset is not accumulated without data or a header image. Example: with
                // headerThreshold at 480 px, a total offset of 240 gives ratio 0.5; past 480 the
                // bar stays fully opaque.
                if (empty || TextUtils.isEmpty(post)) return;
                scrolledOffset += dy;
                if (scrolledOffset <= headerThreshold) {
                    float ratio = scrolledOffset / (float) headerThreshold;
                    updateHeaderAlpha(ratio);
                } else {
                    updateHeaderAlpha(1F);
                }
            }
        });

        rankIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only type 3 opens SingRankActivity, which matches the icon being visible only
                // for type 3.
                if (type == 3) {
                    StatRemark.insertPage(getContext(), "434", "43402");
                    Intent intent = new Intent(getContext(), SingRankActivity.class);
                    startActivity(intent);
                }
            }
        });

        rankText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rankText opens PKRankActivity only for type 6.
                if (type == 6) {
                    Intent intent = new Intent(getContext(), PKRankActivity.class);
                    startActivity(intent);
                    StatRemark.insertPage("437", "43702");
                }
            }
        });

        initRecyclerSettings();
    }

    private void initRecyclerSettings() {

        // Header and footer rows span the full width, room items take one column
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with a header image and getItemCount() of 10, itemCount is 12.
                // Positions 0 to 3 and 12 onward fill both columns, and positions 4 to 11 take one
                // column each. Without a header, only positions 0 and 1 are full width at the top.
                // With no data, every position is full width.
                int itemCount = adapter.getItemCount() + 2;
                if (adapter.getDataCount() <= 0) {
                    return layoutManager.getSpanCount();
                }
                if (TextUtils.isEmpty(post)) {
                    return (position <= 1 || position >= itemCount) ? layoutManager.getSpanCount() : 1;
                } else {
                    return (position <= 3 || position >= itemCount) ? layoutManager.getSpanCount() : 1;
                }
            }
        });

        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // No spacing is added while empty. With a header, positions 0 to 2 get none;
                // without one, every laid-out position gets 5 dp on each side. A position of -1,
                // returned for a view that has no layout position, gets none.
                int pos = parent.getChildLayoutPosition(view);
                if (empty) {
                    return;
                }
                if (!TextUtils.isEmpty(post)) {
                    if (pos > 2) {
                        outRect.left = CommonUtil.dpToPx(5F);
                        outRect.right = CommonUtil.dpToPx(5F);
                    }
                } else if (pos >= 0){
                    outRect.left = CommonUtil.dpToPx(5F);
                    outRect.right = CommonUtil.dpToPx(5F);
                }
            }
        });

        loadingProgress.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadFirstPage();
            }
        });

        listView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadFirstPage();
            }
        });
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one prompt appears. The
     * order is: dance support (no message), network type 0 (network error toast), CommonSettings
     * login (opens login), AppSettings.isShow1v1Float (kk_stealth_toast), then
     * CommonUtil.isLoginRequired (bind-phone dialog). Each failure records a 43403 stat, for type
     * 3 only. Returns true only when every check passes.
     */
    public boolean checkDanceAllowed() {
        if (!RoomCommonUtils.isDanceSupported(getContext())) {
            if (type == 3) {
                StatRemark.insertRemarkArgs("434",
                        "43403", new String[]{"param", "4"});
            }
            return false;
        }
        if (CommonUtil.getNetworkType(getContext()) == 0) {
            if (type == 3) {
                StatRemark.insertRemarkArgs("434",
                        "43403", new String[]{"param", "4"});
            }
            CommonUtil.showShortToastById(getContext(), R.string.kk_dance_net_work_error);
        } else if (CommonSettings.getInstance().isLoginRequired()) {
            if (type == 3) {
                StatRemark.insertRemarkArgs("434",
                        "43403", new String[]{"param", "2"});
            }
            CommonUtil.startLogin(getContext());
        } else if (AppSettings.getInstance().isShow1v1Float()) {
            if (type == 3) {
                StatRemark.insertRemarkArgs("434",
                        "43403", new String[]{"param", "4"});
            }
            CommonUtil.showShortToastById(getContext(), R.string.kk_stealth_toast);
        } else if (CommonUtil.isLoginRequired()) {
            if (type == 3) {
                StatRemark.insertRemarkArgs("434",
                        "43403", new String[]{"param", "3"});
            }
            RoomCommonUtils.showBindPhoneDialog(getContext(), R.string.kk_chat_check_phone_hint);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Same chain as checkDanceAllowed but without the dance-support check, recording 43404 stats
     * for type 3. Returns true only when no branch fails.
     */
    public boolean checkMatchAllowed() {
        if (CommonUtil.getNetworkType(getContext()) == 0) {
            if (type == 3) {
                StatRemark.insertRemarkArgs("434",
                        "43404", new String[]{"param", "5"});
            }
            CommonUtil.showShortToastById(getContext(), R.string.kk_dance_net_work_error);
        } else if (CommonSettings.getInstance().isLoginRequired()) {
            if (type == 3) {
                StatRemark.insertRemarkArgs("434",
                        "43404", new String[]{"param", "2"});
            }
            CommonUtil.startLogin(getContext());
        } else if (AppSettings.getInstance().isShow1v1Float()) {
            if (type == 3) {
                StatRemark.insertRemarkArgs("434",
                        "43404", new String[]{"param", "5"});
            }
            CommonUtil.showShortToastById(getContext(), R.string.kk_stealth_toast);
        } else if (CommonUtil.isLoginRequired()) {
            if (type == 3) {
                StatRemark.insertRemarkArgs("434",
                        "43404", new String[]{"param", "3"});
            }
            RoomCommonUtils.showBindPhoneDialog(getContext(), R.string.kk_chat_check_phone_hint);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Whether to replace or append is decided by the offset, where 0 means the request started
     * from the top. Example: a first reply of 20 sets the list, page becomes 20 and load-more
     * turns on. A next reply of 7 is appended, page becomes 27, and because 7 is fewer than 20,
     * load-more turns off and the no-more footer is set. An empty first reply keeps page at 0 and
     * leaves the footer unchanged.
     */
    @Override
    public void showRankList(RoomListParser data) {
        listView.setRefreshing(false);
        listView.setVisibility(View.VISIBLE);
        loadingProgress.hideAll();
        if (page > 0) {
            adapter.addItems(data.getRoomList());
        } else {
            adapter.setItems(data.getRoomList());
        }
        page += data.getRoomList().size();
        if (data.getRoomList().size() <= 0) {
            listView.setLoadMoreEnabled(false);
            if (page > 0) {
                listView.setLoadMoreFooterView(R.layout.kk_play_list_no_more);
            }
        } else if (data.getRoomList().size() < 20) {
            listView.setLoadMoreEnabled(false);
            listView.setLoadMoreFooterView(R.layout.kk_play_list_no_more);
        } else {
            listView.setLoadMoreEnabled(true);
            listView.setLoadMoreFooterView(R.layout.kk_play_loadmore);
        }
        // Recomputed after every reply, so a refresh that returns nothing turns off the scroll
        // fade and item spacing again.
        empty = adapter.getDataCount() > 0 ? false : true;
    }

    @Override
    public void onError(long code) {
        listView.setRefreshing(false);
        loadingProgress.setRetryView(R.string.kk_load_failed);
        loadingProgress.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * When logged in, this asks once for the user rank; when a season is given, it shows rankText
     * and passes the season to the adapter. When logged out, it hides rankText and drops every
     * pending callback, which ends the re-query loop.
     */
    @Override
    public void showSeasonInfo(boolean isLogin, CurrentSeasonInfo seasonInfo) {
        if (isLogin) {
            loadRankSeasonOnce();
            if (seasonInfo != null) {
                if (rankText != null) {
                    rankText.setVisibility(View.VISIBLE);
                }
                if (adapter != null) {
                    adapter.setSeasonInfo(seasonInfo);
                }
                // Query the season again in a minute while it is still running
                if (handler != null && !seasonInfo.isSeasonEnd()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadRankSeason();
                        }
                    }, 60000L);
                }
            }
        } else {
            if (rankText != null) {
                rankText.setVisibility(View.GONE);
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public void showUserRank(UserRankMatchInfo info) {
        if (info != null && adapter != null) {
            adapter.setRankInfo(info);
        }
    }

    @Override
    public void onDestroy() {
        // ApplyLiveHelper.release is static and is called only when this fragment obtained the
        // instance. Removing the handler's callbacks stops a pending season re-query, and nulling
        // the handler makes later showSeasonInfo calls skip scheduling.
        super.onDestroy();
        if (adapter != null) {
            adapter.releaseItems();
        }
        if (actionHelper != null) {
            ApplyLiveHelper.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}

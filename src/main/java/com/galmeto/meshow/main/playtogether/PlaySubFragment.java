/*
 * Shows a two-column grid of rooms for one category, loaded 20 per page through DollRoomPresenter.
 * An optional header image is shown, and the title bar fades in as the list scrolls away from it.
 * onActivityCreated binds the views, wires the listeners and reads the arguments before asking for
 * page 1; replies arrive in showDollRoom or onError. Unlike the offset paging in HallInfoFragment,
 * page here is a 1-based page number advanced by one per reply. Load-more stays on while the
 * reported total exceeds the rooms held, and the play-button layout is always hidden.
 */
package com.galmeto.meshow.main.playtogether;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;
import com.galmeto.meshow.main.playtogether.adapter.PlayRoomAdapter;
import com.galmeto.meshow.main.playtogether.presenter.DollRoomPresenter;
import com.galmeto.meshow.main.playtogether.view.DollRoomView;
import com.galmeto.meshow.struct.DollRoomBean;

public class PlaySubFragment extends BaseHallFragment implements DollRoomView {

    private IRecyclerView listView;
    private PlayRoomAdapter adapter;
    private GridLayoutManager layoutManager;
    private ImageView backButton;
    private ImageView backgroundImage;
    private TextView titleText;
    private AnimProgressBar loadingProgress;

    private String title;
    /**
     * Header image URL. When it is empty there is no header: the list is placed below the top bar
     * and the fade does nothing.
     */
    private String post;
    private int cataId;

    /**
     * Scroll distance in pixels, derived from 160 dp, over which the bar goes from clear to
     * opaque.
     */
    private int headerThreshold = CommonUtil.dpToPxCtx(getContext(), 160F);
    /**
     * 1-based number of the page to request next; showDollRoom increments it after each reply.
     */
    private int page = 1;
    private int scrolledOffset;
    /**
     * Set by showDollRoom from the adapter's room count; while it is true the scroll fade and item
     * spacing do nothing.
     */
    private boolean empty = true;

    /**
     * Every request casts presenter to DollRoomPresenter, so whatever this returns must be of that
     * type.
     */
    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public static PlaySubFragment newInstance(Bundle args) {
        PlaySubFragment fragment = new PlaySubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The other steps use the views bound by initViews, so it must run first; readArguments
        // sets cataId before refreshData sends the first request.
        super.onActivityCreated(savedInstanceState);
        initViews();
        initEvents();
        readArguments();
        refreshData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.kk_fragment_hall_info;
    }

    public DollRoomPresenter newPresenter() {
        return new DollRoomPresenter(getContext());
    }

    /**
     * Used by pull-to-refresh and retry. Page 1 makes showDollRoom replace the list; the progress
     * view and list visibility are left as they are.
     */
    private void reloadFirstPage() {
        page = 1;
        ((DollRoomPresenter) presenter).loadDollRooms(cataId, page, 20);
    }

    private void refreshData() {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingProgress.showLoading();
        listView.setVisibility(View.GONE);
        page = 1;
        ((DollRoomPresenter) presenter).loadDollRooms(cataId, page, 20);
    }

    /**
     * Requests the page number stored by the previous reply.
     */
    private void loadNextPage() {
        ((DollRoomPresenter) presenter).loadDollRooms(cataId, page, 20);
    }

    /**
     * cataId defaults to 26 when absent. With a header image the bar starts clear; without one it
     * is opaque and the list is placed between the top bar and the play layout.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        post = bundle.getString("data_post", "");
        cataId = bundle.getInt("data_cataid", 26);
        title = bundle.getString("data_title", "");
        titleText.setText(title);
        adapter.setHeaderImageUrl(post);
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
    }

    private void initViews() {
        listView = (IRecyclerView) view.findViewById(R.id.rv_list);
        adapter = new PlayRoomAdapter(getContext());
        layoutManager = new GridLayoutManager(getContext(), 2);
        listView.setIAdapter(adapter);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setLayoutManager(layoutManager);

        backButton = (ImageView)view.findViewById(R.id.iv_back);
        backgroundImage = (ImageView)view.findViewById(R.id.iv_background);
        titleText = (TextView)view.findViewById(R.id.tv_text);
        // This screen has no play buttons, so their layout is always hidden.
        view.findViewById(R.id.ll_play_layout).setVisibility(View.GONE);
        loadingProgress = (AnimProgressBar) view.findViewById(R.id.loading_progress);

        KKRefreshHeaderView refreshHeaderView=new KKRefreshHeaderView(getContext());
        refreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,CommonUtil.dpToPx(80F)));
        listView.setRefreshHeaderView(refreshHeaderView);
        listView.setRefreshEnabled(true);
        // Load-more stays off until showDollRoom sees a total larger than the rooms held.
        listView.setLoadMoreEnabled(false);
    }

    /**
     * Ratios below 0.08 count as zero, so the bar is fully clear near the top. Example: a ratio of
     * 0.5 gives an alpha of 0.5. The later 0.9 snap only affects which back icon is chosen, not
     * the alpha.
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
        } else {
            backButton.setImageResource(R.drawable.title_left_nevigation_selector);
        }
    }

    private void initEvents() {

        // getContext() is cast to Activity, so the host must be an Activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) getContext()).finish();
            }
        });

        // Fades the title bar in while the header image scrolls away
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: with headerThreshold at 480 px and 120 px scrolled, the ratio is 0.25
                // and the bar is a quarter opaque.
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

        initRecyclerSettings();
    }

    private void initRecyclerSettings() {

        // Header and footer rows span the full width, room items take one column
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example without a header: getItemCount() of 6 gives itemCount 8. Positions 0, 1
                // and 8 onward fill both columns, and positions 2 to 7 take one column each. With
                // a header, the leading full-width rows are 0 to 3.
                int itemCount = adapter.getItemCount() + 2;
                if (adapter.getRoomCount() <= 0) {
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
                // With a header, positions 0 to 2 get no side spacing; without one, every laid-out
                // position gets 5 dp on each side.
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
     * Example with a total of 45: the first reply sets 20 rooms, page becomes 2 and load-more
     * turns on. The third reply brings the count to 45, page becomes 4 and load-more turns off.
     * page is at least 2 after the increment, so the no-more footer depends only on a positive
     * total; a total of 0 leaves the footer unchanged.
     */
    @Override
    public void showDollRoom(DollRoomBean data) {
        listView.setRefreshing(false);
        listView.setVisibility(View.VISIBLE);
        loadingProgress.hideAll();
        if (page > 1) {
            adapter.addRoomList(data.getRoomList());
        } else {
            adapter.setRoomList(data.getRoomList());
        }
        page += 1;
        if (data.getRoomTotal() > adapter.getRoomCount()) {
            listView.setLoadMoreEnabled(true);
            listView.setLoadMoreFooterView(R.layout.kk_play_loadmore);
        } else {
            listView.setLoadMoreEnabled(false);
            if (page > 1 && data.getRoomTotal() > 0) {
                listView.setLoadMoreFooterView(R.layout.kk_play_list_no_more);
            }
        }
        empty = adapter.getRoomCount() > 0 ? false : true;
    }

    @Override
    public void onError(long code) {
        listView.setRefreshing(false);
        loadingProgress.setRetryView(R.string.kk_load_failed);
        loadingProgress.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.clearRooms();
        }
        page = 1;
    }
}

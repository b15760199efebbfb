/*
 * Shows one category's rooms in a two-column grid with pull-to-refresh and paging, fed by
 * RecommendNewPresenter. onCreate reads the intent extras, builds the views, binds the listeners
 * and loads the first page, in that order, because each step uses fields set by the step before
 * it. loadedCount acts as the paging cursor: a first load or a refresh resets it to 0, and each
 * successful answer adds its room count. showRoomInfo uses it to choose between replacing and
 * appending the list. A failed answer swaps the grid for a retry view.
 */
package com.galmeto.meshow.main.homeFrag.channel;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.mvp.MvpBinding;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;
import com.galmeto.meshow.main.homeFrag.adapter.RecommendNewAdapter;
import com.galmeto.meshow.main.homeFrag.i.ChannelDataView;
import com.galmeto.meshow.main.homeFrag.m.RecommendNewPresenter;
import com.galmeto.meshow.room.struct.StreamInfo;

@MvpBinding
public class RecommendNewActivity extends BaseMvpActivity<ChannelDataView, RecommendNewPresenter> implements ChannelDataView {

    private String title;
    private int categoryId;
    private StreamInfo.StreamSource cdnType;
    private IRecyclerView recyclerView;
    private RecommendNewAdapter adapter;
    private GridLayoutManager layoutManager;
    private ImageView backButton;
    private TextView titleText;
    private AnimProgressBar loadingProgress;

    /**
     * Counts the rooms received since the last reset; while it is 0, the next answer replaces the
     * list.
     */
    private int loadedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_recommend_new_layout);
        init();
        initView();
        bindListener();
        loadFirstPage();
    }

    private void init() {
        title = getIntent().getStringExtra("key_title");
        categoryId = getIntent().getIntExtra("key_id", 0);
        cdnType = (StreamInfo.StreamSource) getIntent().getSerializableExtra("key_cdn");
    }

    private void initView() {
        recyclerView = (IRecyclerView) findViewById(R.id.rv_list);
        adapter = new RecommendNewAdapter(this);
        adapter.setTabId(categoryId);
        // The grid has two spans per row, and the span lookup in bindListener decides which rows
        // use one span and which use both.
        layoutManager = new GridLayoutManager(this, 2);
        backButton = (ImageView) findViewById(R.id.left_bt);
        titleText = (TextView) findViewById(R.id.kk_title_text);
        titleText.setText(title);
        loadingProgress = (AnimProgressBar) findViewById(R.id.loading_progress);

        recyclerView.setIAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        KKRefreshHeaderView header = new KKRefreshHeaderView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                CommonUtil.dpToPx(80.0F));
        header.setLayoutParams(params);
        recyclerView.setRefreshHeaderView(header);
        recyclerView.setRefreshEnabled(true);
        // Load more starts off and is switched on only after a full page of 20 arrives.
        recyclerView.setLoadMoreEnabled(false);
    }

    private void bindListener() {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with 10 items in the recycler adapter, count becomes 9, so positions 2
                // to 8 take one span each and positions 0, 1 and 9 fill the whole row; with no
                // rooms, every position is full width.
                int count = recyclerView.getAdapter().getItemCount();
                count--;  //减去footer
                if (adapter.getCount() > 0 && position > 1 && position < count) {
                    return 1;
                }
                return layoutManager.getSpanCount();
            }
        });

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                // Each room gets 5dp of space on the left and right; nothing is added while the
                // adapter is empty or the view has no layout position.
                if (adapter.getCount() > 0 && position >= 0) {
                    outRect.left = CommonUtil.dpToPx(5.0F);
                    outRect.right = CommonUtil.dpToPx(5.0F);
                }
            }
        });

        loadingProgress.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadFirstPage() {
        // The grid stays hidden behind the progress view until the first answer reaches
        // showRoomInfo or showUserCount.
        loadingProgress.setVisibility(View.VISIBLE);
        loadingProgress.showLoading();
        recyclerView.setVisibility(View.GONE);
        loadedCount = 0;
        // Passes the category id, the stream source, the number of rooms loaded so far and a page
        // size of 20, in that order.
        presenter.loadPage(categoryId, cdnType, loadedCount, 20);
    }

    private void refresh() {
        // Resetting to 0 makes the next answer replace the list; the grid stays visible under the
        // refresh header.
        loadedCount = 0;
        presenter.loadPage(categoryId, cdnType, loadedCount, 20);
    }

    private void loadMore() {
        presenter.loadPage(categoryId, cdnType, loadedCount, 20);
    }

    /**
     * The choice between appending and replacing uses loadedCount before this page is added.
     * Example: a first page of 20 rooms sets it to 20 and turns load more on; a following page of
     * 7 is appended, brings it to 27 and shows the no-more footer.
     */
    @Override
    public void showRoomInfo(RoomListParser object) {
        recyclerView.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
        loadingProgress.hideAll();
        if (loadedCount > 0) {
            adapter.appendItems(object.getRoomList());
        } else {
            adapter.replaceItems(object.getRoomList());
        }
        loadedCount += object.getRoomList().size();

        // An empty page stops paging, but the no-more footer is set only when rooms are already
        // loaded, so an empty first page keeps whatever footer was there before.
        if (object.getRoomList().size() <= 0) {
            recyclerView.setLoadMoreEnabled(false);
            if (loadedCount > 0) {
                recyclerView.setLoadMoreFooterView(R.layout.kk_play_list_no_more);
            }
        } else if (object.getRoomList().size() < 20) {
            recyclerView.setLoadMoreEnabled(false);
            recyclerView.setLoadMoreFooterView(R.layout.kk_play_list_no_more);
        } else {
            recyclerView.setLoadMoreEnabled(true);
            recyclerView.setLoadMoreFooterView(R.layout.kk_play_loadmore);
        }
    }

    /**
     * The presenter calls this on any failed answer; the code is not used, and the grid is
     * replaced by a retry view whose click calls refresh.
     */
    @Override
    public void showUserCount(long code) {
        recyclerView.setRefreshing(false);
        loadingProgress.setRetryView(R.string.kk_load_failed);
        loadingProgress.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

}

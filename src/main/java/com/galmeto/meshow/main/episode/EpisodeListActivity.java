/*
 * Shows a two-column, pull-to-refresh grid of acts loaded ten per page. loadFirstPage runs at
 * start, on pull-to-refresh and from the retry button; page 1 replaces the adapter's data and
 * later pages append to it. handleResult uses each page's size to decide whether load-more stays
 * enabled and which page comes next, so nextPage only has meaning after a full page has arrived.
 */
package com.galmeto.meshow.main.episode;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;
import com.galmeto.meshow.room.sns.request.ThreeIntSnsListRequest;
import com.galmeto.meshow.room.sns.httpparser.EpisodeSortParser;
import com.galmeto.meshow.struct.ItemInfo;

import java.util.List;

public class EpisodeListActivity extends BaseActivity {
    private AnimProgressBar progressBar;
    private View noDataView;

    private IRecyclerView recyclerView;
    private EpisodeAdapter adapter;
    /**
     * Page that the load-more listener requests next. Only handleResult sets it, after a full
     * page.
     */
    private int nextPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_episode_list);

        initTitleBar(R.string.kk_positive_energy);
        initViews();
    }

    private void initViews() {
        noDataView = findViewById(R.id.no_data_view);
        TextView tvNoData = (TextView) noDataView.findViewById(R.id.tv_text);
        if (tvNoData != null) {
            tvNoData.setText(R.string.kk_temp_no_data);
        }

        progressBar = (AnimProgressBar) findViewById(R.id.progress);
        progressBar.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });

        recyclerView = (IRecyclerView) findViewById(R.id.rv_list);

        adapter = new EpisodeAdapter(this);

        KKRefreshHeaderView refreshHeaderView = new KKRefreshHeaderView(this);
        refreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(80.0F)));
        recyclerView.setRefreshHeaderView(refreshHeaderView);
        recyclerView.setRefreshEnabled(true);
        // Load-more stays off until handleResult sees a full first page.
        recyclerView.setLoadMoreEnabled(false);

        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setIAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The count comes from recyclerView.getAdapter(), not from adapter, and the
                // pre-decrement makes the last index qualify. With a count of 14, positions 0, 1
                // and 13 span both columns and 2 to 12 take one each. When adapter is empty, every
                // position spans both.
                int itemCount = recyclerView.getAdapter().getItemCount();
                if (adapter.getItemCount() <= 0 || position <= 1 || position >= --itemCount) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage(nextPage);
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                final int position = parent.getChildLayoutPosition(view);
                if (adapter.getItemCount() > 0 && position >= 0) {
                    // Even layout positions get 2.5 dp on the right and odd ones on the left,
                    // giving a 5 dp gap between the columns. Parity counts every row the recycler
                    // view lays out.
                    if ((position % 2) == 0) {
                        outRect.right = CommonUtil.dpToPx(2.5f);
                    } else {
                        outRect.left = CommonUtil.dpToPx(2.5f);
                    }
                }
            }
        });

        loadFirstPage();
    }

    private void loadFirstPage() {
        loadPage(1);
    }

    private void loadPage(final int page) {
        // The page size of 10 must match the threshold in hasFullPage, which decides whether
        // paging continues.
        TaskRegistry.getInstance().submit(new ThreeIntSnsListRequest(this, 5, page,
                10, new ResultCallback<EpisodeSortParser>() {
            @Override
            public void onResult(EpisodeSortParser parser) {
                if (parser.isSuccess()) {
                    List<ItemInfo> list = parser.getPreviewActs();
                    // Page 1 clears the progress and refresh indicators and replaces the data. An
                    // empty first page shows the no-data view and never reaches handleResult.
                    if (page == 1) {
                        progressBar.hideAll();
                        recyclerView.setRefreshing(false);
                        if (list != null && list.size() != 0) {
                            noDataView.setVisibility(View.GONE);
                            adapter.setData(list);
                            if (!recyclerView.isShown()) {
                                recyclerView.setVisibility(View.VISIBLE);
                            }

                            handleResult(list, page);
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        // Later pages append, and a null or short page ends paging through
                        // handleResult.
                        adapter.appendData(list);
                        handleResult(list, page);
                    }
                } else {
                    // A failed first page swaps the list for the retry state. A failed later page
                    // is treated like a short page, so load-more is turned off and the no-more
                    // footer is shown.
                    if (page == 1) {
                        recyclerView.setVisibility(View.GONE);
                        progressBar.showRetry();
                    } else {
                        handleResult(null, page);
                    }
                }
            }
        }));
    }

    protected void handleResult(List<ItemInfo> list, int page) {
        // For example, page 2 returning 10 items sets nextPage to 3 and keeps load-more on. 7
        // items switch it off and show the no-more footer.
        if (hasFullPage(list)) {
            nextPage = page + 1;
            recyclerView.setLoadMoreEnabled(true);
            recyclerView.setLoadMoreFooterView(R.layout.kk_play_loadmore);
        } else {
            recyclerView.setLoadMoreEnabled(false);
            recyclerView.setLoadMoreFooterView(R.layout.kk_play_list_no_more);
        }
    }

    private boolean hasFullPage(List<ItemInfo> pageData) {
        return pageData != null && pageData.size() >= 10;
    }

}

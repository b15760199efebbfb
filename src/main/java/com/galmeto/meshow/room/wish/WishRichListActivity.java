/*
 * Shows the ranking list for one wish gift, passed in as the serializable "wish_detail" extra. A
 * header view shows the gift itself. refreshData hides the content, shows loading and asks the
 * presenter for the ranking using the actor id and wish gift id. The activity implements
 * WishRichView, so showRichGoods fills the list and showError switches to a retry view. The retry
 * view's click runs refreshData again.
 */
package com.galmeto.meshow.room.wish;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.mvp.MvpBinding;
import com.galmeto.kkcommon.struct.WishGoodsDetailsBean;
import com.galmeto.kkcommon.struct.WishGoodsRichBean;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.wish.ui.adapter.WishRichAdapter;
import com.galmeto.meshow.room.wish.ui.presenter.WishRichPresenter;
import com.galmeto.meshow.room.wish.ui.view.WishRichView;
import com.galmeto.meshow.room.wish.view.WishInfoView;

@MvpBinding
public class WishRichListActivity extends BaseMvpActivity<WishRichView, WishRichPresenter> implements WishRichView {

    private final static String TAG = "WishRichListActivity";
    private WishInfoView infoView;
    private IRecyclerView recyclerView;
    private WishRichAdapter adapter;
    private AnimProgressBar progressBar;
    private TextView titleText;
    private WishGoodsDetailsBean goodsDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_wish_rich_list_activity);
        // initView must run first, because loadData and refreshData use infoView, recyclerView and
        // progressBar.
        initView();
        loadData();
    }

    private void loadData() {
        // Expects the intent to carry a WishGoodsDetailsBean. refreshData reads its ids without a
        // null check.
        goodsDetails = (WishGoodsDetailsBean) getIntent().getSerializableExtra("wish_detail");
        infoView.setData(goodsDetails);
        refreshData();
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.kk_title_text);
        titleText.setText(R.string.kk_wish_rich_title);
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WishRichListActivity.this.finish();
            }
        });
        infoView = (WishInfoView) findViewById(R.id.wiv_view);
        recyclerView = (IRecyclerView) findViewById(R.id.rv_list);
        adapter = new WishRichAdapter(this);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        progressBar = (AnimProgressBar) findViewById(R.id.loading_progress);
        progressBar.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.showLoading();
                refreshData();
            }
        });
    }

    private void refreshData() {
        DebugLog.info(TAG, "refreshData");
        infoView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.showLoading();
        // The header and list stay hidden until the presenter reports back through showRichGoods
        // or showError. A retry therefore starts from the same loading state.
        presenter.loadRichGoods(goodsDetails.getActorId(), goodsDetails.getWishGoodsId());
    }


    @Override
    public void showRichGoods(WishGoodsRichBean data) {
        DebugLog.info(TAG, "data = " + data.toString());
        infoView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        // hideAll clears both the loading and retry states before the list is filled.
        progressBar.hideAll();
        adapter.setRichList(data.getWishGoodsRichList());
    }

    @Override
    public void showError(long throwable) {
        // The retry view's click listener was set in initView. Tapping it shows loading again and
        // repeats the request.
        progressBar.setRetryView(R.string.kk_load_failed);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.clear();
        }
    }
}

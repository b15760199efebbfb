/*
 * Lets the user add goods to their wish list or remove them, with the selected goods and a paged
 * list of goods in one recycler. Loading is a chain: loadWishes asks the presenter for the
 * selected goods, showWishes hands them to the adapter and requests a page at offset loadedCount,
 * and appendWishes fills the list and advances the offset. Add and remove both go through
 * presenter.supportGoods with action 1 or 2. onSupportSuccess resets loadedCount to 0 and reruns
 * the whole chain, so the list is rebuilt from the first page. A progress dialog covers each
 * change until appendWishes or showError dismisses it.
 */
package com.galmeto.meshow.room.wish;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.mvp.MvpBinding;
import com.galmeto.kkcommon.struct.WishGoodsBean;
import com.galmeto.kkcommon.struct.WishGoodsDetailsBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.wish.ui.adapter.WishEditAdapter;
import com.galmeto.meshow.room.wish.ui.presenter.WishListPresenter;
import com.galmeto.meshow.room.wish.ui.view.WishListView;

/**
 * 心愿单编辑界面
 *
 */

@MvpBinding
public class WishEditActivity extends BaseMvpActivity<WishListView, WishListPresenter>
        implements WishListView {

    private IRecyclerView recyclerView;
    private WishEditAdapter adapter;
    private TextView titleView;
    private AnimProgressBar progressBar;
    private CustomProgressDialog loadingDialog;
    /**
     * Number of items appended so far. It is the offset for the next page, and a value of 0 tells
     * appendWishes to replace the list rather than extend it.
     */
    private int loadedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_wish_edit_activity);
        initViews();
        bindListeners();
        // The list stays hidden behind the loading view until the first page reaches appendWishes.
        progressBar.showLoading();
        recyclerView.setVisibility(View.GONE);
        loadedCount = 0;
        loadWishes();

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.kk_title_text);
        titleView.setText(R.string.kk_edit);
        recyclerView = (IRecyclerView) findViewById(R.id.rv_selectable);
        progressBar = (AnimProgressBar) findViewById(R.id.loading_progress);
        loadingDialog = new CustomProgressDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private void bindListeners() {
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new WishEditAdapter(this);
        adapter.setListener(new WishEditAdapter.OnWishSelectListener() {
            @Override
            public void onAddWish(WishGoodsDetailsBean wishGoods) {
                loadingDialog.setMessage(WishEditActivity.this.getString(R.string.kk_loading));
                loadingDialog.show();
                // Sends action 1 for add; confirmRemove sends 2 for remove.
                presenter.supportGoods(wishGoods.getWishGoodsId(), 1);
            }

            @Override
            public void onRemoveWish(long wishGoodsId) {
                // Removal asks for confirmation first; adding does not.
                confirmRemove(wishGoodsId);
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the next page straight from loadedCount without reloading the selected
                // goods.
                presenter.loadWishes(loadedCount);
            }
        });
        // Pull-to-refresh is off, so reloads happen only through retry or after a successful
        // change.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setIAdapter(adapter);
        progressBar.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.showLoading();
                recyclerView.setVisibility(View.GONE);
                // Resets the offset so the retry rebuilds the list from the first page.
                loadedCount = 0;
                loadWishes();
            }
        });

    }

    private void loadWishes() {
        presenter.loadGoodsDetail(AppSettings.getInstance().getUserId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.clear();
        }
        loadedCount = 0;
    }

    /**
     * 显示已选心愿单商品
     */
    @Override
    public void showWishes(WishGoodsBean wishGoods) {
        // Always followed by a page request at the current offset, which is 0 after onCreate,
        // after a retry or after a successful change.
        adapter.setSelectedGoods(wishGoods);
        presenter.loadWishes(loadedCount);
    }

    @Override
    public void onSupportSuccess() {
        // Resetting to 0 makes the next appendWishes call setItems, replacing the old list with
        // the updated one.
        loadedCount = 0;
        loadWishes();
    }

    @Override
    public void appendWishes(WishGoodsBean wishGoods) {
        // A null list is ignored entirely, including the progress dialog, which then stays open.
        if (wishGoods.getCwishGoodsList() != null) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // loadedCount still holds the previous total here, so 0 means the first page: replace
            // the items and reveal the list. Any other value means append.
            if (loadedCount > 0) {
                adapter.addItems(wishGoods.getCwishGoodsList());
            } else {
                adapter.setItems(wishGoods.getCwishGoodsList());
                progressBar.hideAll();
                recyclerView.setVisibility(View.VISIBLE);
            }

            // Updated before the paging checks; for example, pages of 20 and 7 take it to 20 and
            // then 27.
            loadedCount += wishGoods.getCwishGoodsList().size();
            // An empty page ends paging. The no-more footer appears only if earlier pages loaded
            // something, so a list that is empty from the start shows no footer.
            if (wishGoods.getCwishGoodsList().size() <= 0) {
                recyclerView.setLoadMoreEnabled(false);
                if (loadedCount > 0) {
                    recyclerView.setLoadMoreFooterView(R.layout.kk_data_list_no_more);
                }
            } else if (wishGoods.getCwishGoodsList().size() < 20) {
                // A page of fewer than 20 items is taken as the last one: 27 items arrive as 20
                // and then 7, and the 7 turns load-more off.
                recyclerView.setLoadMoreEnabled(false);
                recyclerView.setLoadMoreFooterView(R.layout.kk_data_list_no_more);
            } else {
                // A full page keeps load-more on, so the next scroll to the end asks for offset
                // loadedCount.
                recyclerView.setLoadMoreEnabled(true);
                recyclerView.setLoadMoreFooterView(R.layout.kk_data_loadmore);
            }
        }
    }

    @Override
    public void showError(long errorCode) {
        DebugLog.info("WishEditActivity", "errorCode =" + errorCode);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Four specific codes each show their own toast and leave the list as it is; any other
        // code shows the retry view instead.
        if (errorCode == 5105050202L) {
            CommonUtil.showShortToastById(this, R.string.kk_wish_error_default);
        } else if (errorCode == 5105050204L) {
            CommonUtil.showShortToastById(this, R.string.kk_wish_error_limit);
        } else if (errorCode == 5105050206L) {
            CommonUtil.showShortToastById(this, R.string.kk_wish_error_selected);
        } else if (errorCode == 5105050205L) {
            CommonUtil.showShortToastById(this, R.string.kk_wish_error_sold_out);
        } else {
            // The retry click listener set in bindListeners restarts the full load from offset 0.
            progressBar.setRetryView(R.string.kk_load_failed);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the confirm button sends the remove request; the cancel button is given no listener.
     */
    private void confirmRemove(final long wishGoodsId) {
        CommonUtil.createCenteredDialog(WishEditActivity.this, CommonUtil.getStringRes(R.string.kk_wish_remove_title),
                CommonUtil.getStringRes(R.string.kk_wish_remove_message), CommonUtil.getStringRes(R.string.kk_wish_remove),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadingDialog.setMessage(WishEditActivity.this.getString(R.string.kk_loading));
                        loadingDialog.show();
                        presenter.supportGoods(wishGoodsId, 2);
                    }
                }, CommonUtil.getStringRes(R.string.kk_cancel), null, false);

    }
}

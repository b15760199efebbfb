/*
 * Lists the user's withdrawal records page by page, 20 per page. onCreate loads page 1 through the
 * presenter, and each load-more request bumps page and asks for the next page in append mode.
 * showRecords then hands the rows to the adapter and keeps load-more on only while the server's
 * total count exceeds the rows held. Tapping a row opens PayeeRecordDetailsActivity with that
 * record. A failed load shows a retry in the progress bar that starts again from page 1.
 */
package com.galmeto.meshow.payee.payeeRecord;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.mvp.MvpBinding;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.struct.GetWithdrawList;

import java.io.Serializable;
import java.util.ArrayList;

@MvpBinding
public class PayeeRecordActivity extends BaseMvpActivity<PayeeRecordView, PayeeRecordPresenter> implements OnLoadMoreListener, PayeeRecordAdapter.ItemClickListener,PayeeRecordView{
    private IRecyclerView recyclerView;
    private TextView emptyText;
    private AnimProgressBar progressBar;
    private static final String TAG = PayeeRecordActivity.class.getSimpleName();
    private PayeeRecordAdapter adapter;
    /**
     * The last page requested, counted from 1.
     */
    private int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_payee_record);
        initViews();
        loadFirstPage();
    }

    private void initViews() {
        initTitleBar(getString(R.string.kk_imactor_account_record));

        recyclerView = (IRecyclerView) findViewById(R.id.kk_payee_record_recycler_view);
        recyclerView.setRefreshEnabled(false);
        // Stays off until showRecords learns there are more rows than the adapter holds.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnLoadMoreListener(this);
        emptyText = (TextView) findViewById(R.id.kk_payee_record_none_text);
        progressBar = (AnimProgressBar) findViewById(R.id.kk_payee_record_loading_progress);

        adapter = new PayeeRecordAdapter(this);
        recyclerView.setIAdapter(adapter);
        adapter.setItemClickListener(this);
    }

    @Override
    public void onLoadMore() {
        page++;
        presenter.loadRecords(page, 20, true);
    }

    private void loadFirstPage(){
        showLoading();
        page = 1;
        presenter.loadRecords(page, 20, false);
    }

    @Override
    public void onItemClick(int position) {
        // getRecords returns null when the list is empty, so this guard keeps get(position) from
        // running on it.
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        Intent detailIntent = new Intent(this, PayeeRecordDetailsActivity.class);
        // Keyed by GetWithdrawList's simple name, the key PayeeRecordDetailsActivity reads back.
        detailIntent.putExtra(GetWithdrawList.class.getSimpleName(),(Serializable)adapter.getRecords().get(position));
        detailIntent.putExtras(detailIntent);
        startActivity(detailIntent);
    }

    private void showLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.showLoading();
        }
    }

    private void hideLoading() {
        if (progressBar != null) {
            progressBar.hideAll();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRecords(ArrayList<GetWithdrawList.WithdrawListBean> records, int count, boolean loadMore) {
        hideLoading();

        // A null list only hides the loading indicator and leaves the rest of the screen as it
        // was.
        if (records != null) {
            if (records.isEmpty()) {
                findViewById(R.id.kk_payee_record_layout).setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                adapter.addRecords(records, loadMore);
                // Take a total count of 45. After two pages the adapter holds 40, and since 45 >
                // 40, load-more stays on. After the third page it holds 45, so load-more turns off
                // and the no-more footer is shown.
                if (count > adapter.getItemCount()) {
                    recyclerView.setLoadMoreEnabled(true);
                    recyclerView.setLoadMoreFooterView(R.layout.kk_play_loadmore);
                } else {
                    recyclerView.setLoadMoreEnabled(false);
                    recyclerView.setLoadMoreFooterView(R.layout.kk_play_list_no_more);
                }
            }
        }
    }

    @Override
    public void showError(long errorCode) {
        // The list is hidden and the progress bar becomes a retry view showing the message for the
        // error code; tapping it reloads from page 1.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setRetryView(ErrorMessages.getErrorMessage(errorCode));
        progressBar.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoading();
                loadFirstPage();
            }
        });
    }
}

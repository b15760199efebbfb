/*
 * Shows the current user's chosen wishes as a list and links to the edit and realized screens.
 * Loading goes through the MVP presenter: onResume calls loadGoods with the user id, and the
 * presenter answers through showGoods or showError. Because the load runs in onResume, the list is
 * rebuilt each time the screen comes back to the front, for example after WishEditActivity closes.
 * showGoods clears and refills a plain LinearLayout row by row instead of using an adapter.
 */
package com.galmeto.meshow.room.wish;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.mvp.MvpBinding;
import com.galmeto.kkcommon.struct.WishGoodsBean;
import com.galmeto.kkcommon.struct.WishGoodsDetailsBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.wish.ui.presenter.GoodsDetailPresenter;
import com.galmeto.meshow.room.wish.ui.view.GoodsDetailView;

/**
 * 我的心愿单界面
 *
 */

@MvpBinding
public class MyWishActivity extends BaseMvpActivity<GoodsDetailView, GoodsDetailPresenter> implements GoodsDetailView {

    private TextView titleView;
    private LinearLayout selectedLayout, noDataLayout;
    private RelativeLayout editLayout;
    private RelativeLayout realizeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_my_wish_activity);
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs in onResume rather than onCreate, so changes made on another screen appear on
        // return.
        loadWishes();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.kk_title_text);
        titleView.setText(R.string.kk_my_wish);
        editLayout = (RelativeLayout) findViewById(R.id.rl_wish_edit);
        realizeLayout = (RelativeLayout) findViewById(R.id.rl_wish_realize);
        selectedLayout = (LinearLayout) findViewById(R.id.ll_wish_selected);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_no_data);
        // Stays hidden until showGoods receives an empty list.
        noDataLayout.setVisibility(View.GONE);

    }

    private void bindListeners() {
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWishActivity.this.openActivity(WishEditActivity.class);
            }
        });

        realizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWishActivity.this.openActivity(WishRealizedActivity.class);
            }
        });
    }

    private void loadWishes() {
        presenter.loadGoods(AppSettings.getInstance().getUserId());
    }

    /**
     * Starts the given activity with no extras; the edit and realized entries use it.
     */
    public void openActivity(Class cls) {
        Intent intent = new Intent(this, cls);
        this.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Errors are ignored, so a failed load keeps whatever rows were already shown.
     */
    @Override
    public void showError(long errorCode) {

    }

    /**
     * 获取心愿单成功
     */
    @Override
    public void showGoods(WishGoodsBean wishGoodsBean) {
        DebugLog.info("MyWishActivity","wishGoodsBean = " + wishGoodsBean.toString());
        // A null list changes nothing: the old rows and the no-data state stay as they were.
        if (wishGoodsBean.getCwishGoodsList() != null) {
            // Cleared before either branch, so an empty list removes the old rows as well as
            // showing the no-data view.
            selectedLayout.removeAllViews();
            final int len = wishGoodsBean.getCwishGoodsList().size();
            View header;
            if (len <= 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                // A single header row, 50dp tall, reuses the edit screen's item layout with its
                // label restyled to 16sp bold.
                header = LayoutInflater.from(this).inflate(R.layout.kk_wish_edit_selected_item, this.selectedLayout, false);
                LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(50));
                TextView tvSelected = (TextView) header.findViewById(R.id.tv_selected);
                tvSelected.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tvSelected.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvSelected.setText(R.string.kk_wish_action);
                this.selectedLayout.addView(header, headerParams);
                for (int i = 0; i < len; i++) {
                    final WishGoodsDetailsBean wishGoodsBean1 = wishGoodsBean.getCwishGoodsList().get(i);
                    // Copies the outer bean's nickname onto each item before the item goes into
                    // the click intent, so WishRichListActivity receives it with the item.
                    wishGoodsBean1.setNickname(wishGoodsBean.getNickname());
                    View view = LayoutInflater.from(this).inflate(R.layout.kk_my_wish_item, this.selectedLayout, false);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MyWishActivity.this, WishRichListActivity.class);
                            intent.putExtra("wish_detail", wishGoodsBean1);
                            MyWishActivity.this.startActivity(intent);
                        }
                    });
                    WishItemView wishItemView = (WishItemView) view.findViewById(R.id.wiv_view);
                    // The type must be set before setData, because setData chooses what to show by
                    // type; type 3 shows the count, the progress and an arrow.
                    wishItemView.setType(3);
                    wishItemView.setData(wishGoodsBean1);

                    // The last row hides its divider: with 3 items, rows 0 and 1 show one and row
                    // 2 does not.
                    if (i == len - 1) {
                        wishItemView.hideDivider();
                    } else {
                        wishItemView.showDivider();
                    }

                    // Each wish row has a fixed height of 90dp.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(90));
                    this.selectedLayout.addView(view, params);
                }

            }
        }
    }

}

/*
 * Adapter for the recommended list: it inflates the hot row layout and turns on interest-tag
 * display.
 */
package com.galmeto.meshow.main.search.adapter;

import android.content.Context;

import com.galmeto.bang1.R;

/**
 * 搜索页 推荐页adapter
 */

public class HotSearchAdapter extends BaseSearchAdapter{
    public HotSearchAdapter(Context context) {
        super(context);
        showComments = true;
    }

    @Override
    int getLayoutId() {
        return R.layout.kk_meshow_search_item_hot;
    }

}

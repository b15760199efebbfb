/*
 * Search result adapter that uses the base row layout and overrides setItems to append each
 * non-empty page to the existing rows, so only clearItems empties the list.
 */
package com.galmeto.meshow.main.search.adapter;

import android.content.Context;

import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

import java.util.ArrayList;

/**
 * 搜索页adapter
 */

public class SearchAdapter extends BaseSearchAdapter {
    

    public SearchAdapter(Context context) {
        super(context);
    }

    @Override
    int getLayoutId() {
        return 0 ;
    }

    @Override
    public void setItems(ArrayList<SearchInterestBean> items) {
        if (items != null && items.size() != 0) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

}

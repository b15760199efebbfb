/*
 * Contract SearchActivity implements so its presenter can push recommended rooms, with a portrait
 * prefix, and saved history.
 */
package com.galmeto.meshow.main.search;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

import java.util.ArrayList;
import java.util.List;

public interface SearchContentView extends MvpView {

    void showRecommend(ArrayList<SearchInterestBean> items, String prefix);
    void showHistory(List<String> items);
}

/*
 * Receives one page of search results with the server's total count, or a message when a request
 * fails.
 */
package com.galmeto.meshow.main.search;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

import java.util.ArrayList;

public interface SearchResultCallback extends MvpView {

    void showResults(ArrayList<SearchInterestBean> results, int total);
    void showError(String message);
}

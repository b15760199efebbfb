/*
 * Callbacks the presenter drives: a page of members with a total, an empty first page, and a
 * manager change.
 */
package com.galmeto.meshow.news.familymgr;

import com.galmeto.kkcommon.mvp.MvpView;

import java.util.ArrayList;

public interface FamilyMgrView extends MvpView {

    void showMembers(ArrayList<TypedItem> memberInfoList, int total, boolean isLoadMore);

    void showEmpty();

    void onManagerChanged();

}

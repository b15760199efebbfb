/*
 * Callbacks that SingleSingRankPresenter uses to deliver one user's single sing rank or a failure
 * code.
 */
package com.galmeto.meshow.main.playtogether.view;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.struct.SingleSingRankBean;

public interface SingleSingRankView extends MvpView {
    void showSingleSingRank(SingleSingRankBean singleSingRankBean);

    void onError(long errorCode);
}

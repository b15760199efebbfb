/*
 * Callbacks that SingRankPresenter uses to deliver the sing rank bean or a failure code.
 */
package com.galmeto.meshow.main.playtogether.view;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.struct.SingRankBean;

public interface SingRankView extends MvpView{
    void showSingRank(SingRankBean bean);

    void onError(long errorCode);
}

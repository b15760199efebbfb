/*
 * Callbacks that DollRoomPresenter uses to deliver a doll room bean or a failure code.
 */
package com.galmeto.meshow.main.playtogether.view;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.struct.DollRoomBean;

public interface DollRoomView extends MvpView {
    void showDollRoom(DollRoomBean bean);

    void onError(long errorCode);
}

/*
 * Callbacks GoodsDetailPresenter uses to show one goods item or a failure code.
 */
package com.galmeto.meshow.room.wish.ui.view;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.kkcommon.struct.WishGoodsBean;

public interface GoodsDetailView extends MvpView {

	void showGoods(WishGoodsBean goods);

	void showError(long errorCode);
}

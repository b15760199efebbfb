package com.galmeto.meshow.room.wish.ui.view;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.kkcommon.struct.WishGoodsBean;

/**
 * View contract for WishListPresenter's list, detail and support results.
 */
public interface WishListView extends MvpView {

	void showWishes(WishGoodsBean wishBean);

	void showError(long errorCode);

	void appendWishes(WishGoodsBean data);

	void onSupportSuccess();

}

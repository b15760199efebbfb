package com.galmeto.meshow.room.wish.ui.view;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.kkcommon.struct.WishGoodsRichBean;

/**
 * View contract for WishRichPresenter's results and errors.
 */
public interface WishRichView extends MvpView {

	void showError(long errorCode);

	void showRichGoods(WishGoodsRichBean wishGoodsRichBean);

}

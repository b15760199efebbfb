/*
 * Fetches one wish goods item by id and routes the outcome to the attached GoodsDetailView. A
 * WishGoodsTask is submitted to the shared TaskRegistry, and its callback passes the parsed data
 * on success or the result code on failure.
 */
package com.galmeto.meshow.room.wish.ui.presenter;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.WishGoodsTask;
import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.struct.WishGoodsBean;
import com.galmeto.meshow.room.wish.ui.view.GoodsDetailView;

public class GoodsDetailPresenter extends BasePresenter<GoodsDetailView> {

	public void loadGoods(long goodsId) {
		TaskRegistry.getInstance().submit(new WishGoodsTask(getContext(), goodsId, new ResultCallback<GenericParser<WishGoodsBean>>() {
			@Override
			public void onResult(GenericParser<WishGoodsBean> result) throws Exception {
				if (result.isSuccess()) {
					getView().showGoods(result.getData());
				} else {
					getView().showError(result.getCode());
				}
			}
		}));

	}

}

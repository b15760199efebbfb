/*
 * Requests the rich goods data for one user and hands it to the attached WishRichView, or hands
 * over the failure code if the parsed result reports no success.
 */
package com.galmeto.meshow.room.wish.ui.presenter;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.WishGoodsRichRequest;
import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.struct.WishGoodsRichBean;
import com.galmeto.meshow.room.wish.ui.view.WishRichView;

public class WishRichPresenter extends BasePresenter<WishRichView> {

	public void loadRichGoods(long userId, long timestamp) {

		// The request is built from userId, timestamp and a fixed 0, and is submitted through the
		// shared TaskRegistry.
		TaskRegistry.getInstance().submit(new WishGoodsRichRequest(getContext(), userId,timestamp,0, new ResultCallback<GenericParser<WishGoodsRichBean>>() {
			@Override
			public void onResult(GenericParser<WishGoodsRichBean> result) throws Exception {
				if(result.isSuccess()){
					getView().showRichGoods(result.getData());
				}
				else {
					getView().showError(result.getCode());
				}
			}
		}));
	}

}

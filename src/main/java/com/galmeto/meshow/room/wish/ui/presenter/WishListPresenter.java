/*
 * Drives the wish list screen through three independent requests. Each one is submitted to the
 * shared TaskRegistry with a callback that forwards the success data or the failure code to the
 * attached WishListView. Paging, supporting and loading goods details share no state here; the
 * view decides what to do with each reply.
 */
package com.galmeto.meshow.room.wish.ui.presenter;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.UserPageRequest;
import com.galmeto.kkcommon.net.manager.callback.WishGoodsTask;
import com.galmeto.kkcommon.net.manager.callback.WishListTask;
import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.struct.WishGoodsBean;
import com.galmeto.meshow.room.wish.ui.view.WishListView;

public class WishListPresenter extends BasePresenter<WishListView> {

	/**
	 * offset goes straight into WishListTask and successful data is appended, not replaced; the
	 * presenter keeps no count, so the caller must supply the next offset.
	 */
	public void loadWishes(int offset) {
		TaskRegistry.getInstance().submit(new WishListTask(getContext(), offset, new ResultCallback<GenericParser<WishGoodsBean>>() {
			@Override
			public void onResult(GenericParser<WishGoodsBean> result) throws Exception {
				if(result.isSuccess()){
					getView().appendWishes(result.getData());
				}
				else {
					getView().showError(result.getCode());
				}
			}
		}));
	}

	public void supportGoods(long userId,int wishCount) {
		// Sends userId and wishCount in a UserPageRequest; success carries no data and only
		// triggers onSupportSuccess.
		TaskRegistry.getInstance().submit(new UserPageRequest(getContext(),userId,wishCount,new ResultCallback<SimpleParser>() {
			@Override
			public void onResult(SimpleParser result) throws Exception {
				if(result.isSuccess()){
					getView().onSupportSuccess();
				}
				else {
					getView().showError(result.getCode());
				}
			}
		}));

	}

	/**
	 * Uses the same WishGoodsTask as loadWishes' sibling screens, but a successful reply goes to
	 * showWishes rather than appendWishes.
	 */
	public void loadGoodsDetail(long goodsId) {
		TaskRegistry.getInstance().submit(new WishGoodsTask(getContext(), goodsId, new ResultCallback<GenericParser<WishGoodsBean>>() {
			@Override
			public void onResult(GenericParser<WishGoodsBean> result) throws Exception {
				if(result.isSuccess()){
					getView().showWishes(result.getData());
				}
				else {
					getView().showError(result.getCode());
				}
			}
		}));
	}

}

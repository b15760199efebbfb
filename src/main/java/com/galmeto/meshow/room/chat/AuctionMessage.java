/*
 * Chat item for one auction result: onBind writes the bidder's nickname, passed through
 * CommonUtil.truncateText with limit 6, and the price formatted by CommonUtil.formatMoney behind a
 * ¥ sign; getUser exposes the bidder's id.
 */
package com.galmeto.meshow.room.chat;

import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatHolder;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.sns.bean.AuctionResult;

public class AuctionMessage implements ChatCallback<ChatHolder>, ChatCallback.UserItem{

	private final AuctionResult auction;


	public AuctionMessage(AuctionResult auction) {
		this.auction = auction;
	}

	@Override
	public void onBind(ChatHolder vh) {
		
		// 昵称
		vh.nameView.setText(CommonUtil.truncateText(auction.nickname, 6));
		// 文本
		vh.contentView.setText("¥"+CommonUtil.formatMoney(auction.price, false));
	}

	@Override
	public void onClear() {
		
	}

	@Override
	public UserInfo2 getUser() {
		// Builds a fresh UserInfo2 on each call, holding only the user id taken from the auction.
		UserInfo2 sender = new UserInfo2();
		sender.setUserId(auction.userId);
		return sender;
	}

}

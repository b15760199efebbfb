/*
 * ForegroundHttpTask that sends a user id and an order id to the auction URL and reads the orderNo
 * value from the reply with a KeyedParser of String.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.KeyedParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class OrderNoRequest extends ForegroundHttpTask {

	private long userId;
	private long orderId;

	@Override
	public BaseParser createResult() {
		return createParser();
	}

	public OrderNoRequest(Context ctx, long userId, long orderId, ResultCallback<KeyedParser<String>> callback) {
		super(ctx, callback);
		this.userId = userId;
		this.orderId = orderId;
	}

	@Override
	public String getUrl() {
        // userId is passed before orderId, matching the constructor's argument order.
        return SnsUrlBuilder2.getAuctionUrl(userId, orderId);
	}

	public KeyedParser<String> createParser() {
		// The anonymous subclass only names the key read from the reply.
		return new KeyedParser<String>() {
			@Override
			public String getKey() {
				return "orderNo";
			}
		};
	}

	@Override
	public int getId() {
		return 51060502;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}
}

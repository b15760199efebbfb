/*
 * Builds a foreground HTTP task that fetches one order by its id. getUrl asks SnsUrlBuilder2 for
 * the order URL, and createResult returns a new GenericParser typed to OrderInfo, which goes to
 * the callback given at construction.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.struct.OrderInfo;

public class OrderInfoRequest extends ForegroundHttpTask {

	/**
	 * Set once in the constructor and read on every getUrl call; a null id is passed to
	 * SnsUrlBuilder2 as it is.
	 */
	private String orderId;
  	@Override
  	public  BaseParser createResult() {
		return createParser();
	}

 	public OrderInfoRequest(Context context, String orderId, ResultCallback<GenericParser<OrderInfo>> callback) {
		super(context, callback);
		this.orderId = orderId;
	}

 	@Override
 	public String getUrl() {
		return SnsUrlBuilder2.getOrderUrl(orderId);
	}

 	public GenericParser<OrderInfo> createParser() {
		// The empty braces make an anonymous subclass, so the OrderInfo type argument is recorded
		// in its generic superclass and can be read by reflection, which a plain new
		// GenericParser<OrderInfo>() would not allow.
		return new GenericParser<OrderInfo>(){};
	}

	@Override
	public int getId() {
		return 51060503;
	}

	@Override
	public boolean shouldNotify() {
		return true;
	}
}

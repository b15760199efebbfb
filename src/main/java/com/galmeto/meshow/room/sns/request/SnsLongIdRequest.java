/*
 * Fetches product info for one user id. getUrl passes userId to SnsUrlBuilder2.getProductUrl, and
 * createResult calls createParser for a new ProductInfoParser, the type the constructor's callback
 * expects. The id is set once and never changed.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.ProductInfoParser;

public class SnsLongIdRequest extends ForegroundHttpTask {

	private long userId;
  
 	@Override
 	public  BaseParser createResult() {
		return createParser();
	}

 	public SnsLongIdRequest(Context context, long userId, ResultCallback<ProductInfoParser> callback) {
		super(context, callback);
		this.userId = userId;
	}

 	@Override
 	public String getUrl() {
		return SnsUrlBuilder2.getProductUrl(userId);
	}

 	public ProductInfoParser createParser() {
		return new ProductInfoParser();
	}
 	
	@Override
	public int getId() {
		return 51060512;
	}

	@Override
	public boolean shouldNotify() {
		return true;
	}
}

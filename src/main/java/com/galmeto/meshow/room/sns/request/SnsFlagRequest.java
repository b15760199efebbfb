/*
 * Sends one user id to the family join URL from SnsUrlBuilder2 and parses the reply with a new
 * PriceParser, which the PriceParser-typed callback receives. createResult goes through
 * createParser, so a subclass that overrides createParser changes the parser that is used.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.PriceParser;

public class SnsFlagRequest extends ForegroundHttpTask {

	private long userId;
  
 	@Override
 	public  BaseParser createResult() {
		return createParser();
	}

 	public SnsFlagRequest(Context context, long userId, ResultCallback<PriceParser> callback) {
		super(context, callback);
		this.userId = userId;
	}

 	@Override
 	public String getUrl() {
		return SnsUrlBuilder2.getFamilyJoinUrl(userId);
	}

 	public PriceParser createParser() {
		return new PriceParser();
	}

 	@Override
 	public int getId() {
		return 51060107;
	}

	@Override
	public boolean shouldNotify() {
		return true;
	}
}

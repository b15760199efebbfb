/*
 * HttpTask subclass built without a Context that sends a user id to the blacklist URL and parses
 * the reply with an ActorPriceParser.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.ActorPriceParser;

public class BlacklistRequest extends ForegroundHttpTask {
	
	@Override
	public BaseParser createResult() {
		// Returns a new parser on each call via createParser.
		return createParser();
	}

	public BlacklistRequest (ResultCallback<ActorPriceParser> callback, long userId) {
		super(callback);
		this.userId = userId;
	}

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getBlacklistUrl(userId);
	}

	/**
	 * Assigned in the constructor and read by getUrl to build the URL.
	 */
	private long userId;
	
	public ActorPriceParser createParser() {
		return new ActorPriceParser();
	}

	@Override
	public int getId() {
		return 50001106;
	}
	
	public boolean isEnabled()
	{
		return true;
	}

}

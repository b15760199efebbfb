/*
 * Fetches room follow data for a user id through SnsUrlBuilder2.getRoomFollowUrl and parses it
 * with a new CharmListParser. It takes no Context and calls the callback-only base constructor,
 * with the callback placed before userId in the argument list.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.CharmListParser;

public class SnsLongKeyRequest extends ForegroundHttpTask {

	private long userId;
  
 	public SnsLongKeyRequest(ResultCallback<CharmListParser> callback, long userId) {
		super(callback);
		this.userId = userId;
	}

 	@Override
 	public  BaseParser createResult() {
		return createParser();
	}

 	@Override
 	public String getUrl() {
		return SnsUrlBuilder2.getRoomFollowUrl(userId);
	}

	@Override
	public int getId() {
		return 50001032;
	}

 	public CharmListParser createParser() {
		return new CharmListParser();				
	}

	@Override
	public boolean shouldNotify() {
		return true;
	}
}

/*
 * ForegroundHttpTask that sends a user id to the badge URL and reads the reply with a
 * ResultCheckParser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.ResultCheckParser;

public class BadgeRequest extends ForegroundHttpTask {

	/**
	 * Set once in the constructor and read only when the URL is built.
	 */
	private long userId;

	@Override
	public BaseParser createResult() {
		// Delegates to createParser, so a subclass overriding createParser changes the parser this
		// task uses.
		return createParser();
	}

	public BadgeRequest(Context ctx, long userId, ResultCallback<ResultCheckParser> callback) {
		super(ctx, callback);
		this.userId = userId;
	}

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getBadgeUrl(this.userId);
	}

	public ResultCheckParser createParser() {
		return new ResultCheckParser();
	}

	@Override
	public int getId() {
		return 51060209;
	}
	
	public boolean isEnabled()
	{
		return true;
	}
}

/*
 * ForegroundHttpTask that sends a user id to the follow URL and reads the reply with a
 * SimpleParser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

/**
 * isEnabled is not overridden here, so the superclass decides it.
 */
public class FollowRequest extends ForegroundHttpTask {

	private long userId;

	@Override
	public BaseParser createResult() {
		// Returns a new SimpleParser on each call via createParser.
		return createParser();
	}

	public FollowRequest(Context context, long userId, ResultCallback<SimpleParser> callback) {
		super(context, callback);
		this.userId = userId;
	}

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getFollowUrl(this.userId);
	}

	public SimpleParser createParser() {
		return new SimpleParser();
	}

	@Override
	public int getId() {
		return 51060210;
	}
}

/*
 * Fetches a LabelListParser result for one user id. getUrl builds the actor type list URL from
 * userId through SnsUrlBuilder2, and createResult calls createParser, which returns the parser the
 * callback receives.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.LabelListParser;

public class SnsCodeRequest extends ForegroundHttpTask {

	private long userId;
  
 	@Override
 	public  BaseParser createResult() {
		return createParser();
	}

 	public SnsCodeRequest(Context context, long userId, ResultCallback<LabelListParser> callback) {
		super(context, callback);
		this.userId = userId;
	}

 	@Override
 	public String getUrl() {
		return SnsUrlBuilder2.getActorTypeListUrl(userId);
	}

	/**
	 * Returns a new instance on every call, so no parser object is shared between runs.
	 */
	public LabelListParser createParser() {
		return new LabelListParser();							
	}

 	@Override
 	public int getId() {
		return 51060105;
	}

	@Override
	public boolean shouldNotify() {
		return true;
	}
}

/*
 * ForegroundHttpTask with no parameters that fetches the game list URL from ApiUrls, parses the
 * reply with a QuestionParser and supplies its own result code list through getIgnoredCodes.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.httpparser.QuestionParser;

public class ServerTimeRequest extends ForegroundHttpTask {

	@Override
	public BaseParser createResult() {
		return createParser();
	}

	/**
	 * Raw ResultCallback, so the parser type is not checked at compile time.
	 */
	public ServerTimeRequest(Context context, ResultCallback callback) {
		super(context, callback);
	}

	@Override
	public String getUrl() {
		return ApiUrls.getGameListUrl();
	}

	public QuestionParser createParser() {
		return new QuestionParser();
	}

	@Override
	public int getId() {
		return 51050211;
	}

	@Override
	public long[] getIgnoredCodes() {
		return new long[]{
				0L, 40010002L};
	}
	
	public boolean isEnabled(){
		return true;
	}
}

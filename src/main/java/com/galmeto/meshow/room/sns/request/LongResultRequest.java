/*
 * Requests SnsUrlBuilder2.getLongResultUrl for a userId and hands the reply to a JsonResultParser.
 * That parser yields the reply's TagCode and, when the code is 0 or missing, its result flag.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class LongResultRequest extends ForegroundHttpTask {

	private long userId;

	@Override
	public BaseParser createResult() {
		return createParser();
	}


	@Override
	public int getId() {
		return 51060212;
	}

    public LongResultRequest(Context context, long userId, ResultCallback<JsonResultParser> callback) {
        super(context, callback);
		this.userId = userId;
    }

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getLongResultUrl(userId);
	}


	/**
	 * Matches the constructor's ResultCallback<JsonResultParser>, and createResult delegates here.
	 */
	public JsonResultParser createParser() {
		return new JsonResultParser();
	}


}

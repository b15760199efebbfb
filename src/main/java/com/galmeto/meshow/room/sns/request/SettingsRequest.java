/*
 * ForegroundHttpTask with no parameters that fetches the answer notice URL, parses the reply with
 * an AnswerNoticeParser and supplies its own result code list through getIgnoredCodes.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.AnswerNoticeParser;

public class SettingsRequest extends ForegroundHttpTask {

	@Override
	public BaseParser createResult() {
		return createParser();
	}

	/**
	 * Raw ResultCallback leaves the callback's parser type unchecked.
	 */
	public SettingsRequest(Context context, ResultCallback callback) {
		super(context, callback);
	}

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getAnswerNoticeUrl();
	}

	public AnswerNoticeParser createParser() {
		return new AnswerNoticeParser();
	}

	@Override
	public int getId() {
		return 51050413;
	}
	
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public long[] getIgnoredCodes() {
		return new long[]{
				0L, 30001004L, 30001011L, 10000000L,
				10000001L, 20001001L};
	}
}

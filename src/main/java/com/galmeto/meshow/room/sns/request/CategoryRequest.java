/*
 * Declares a request whose URL comes from SnsUrlBuilder2.getAppConfigUrl() with no parameters and
 * whose response is read by a WeeklyGiftParser; it keeps no state of its own beyond what HttpTask
 * holds.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.WeeklyGiftParser;

public class CategoryRequest extends HttpTask {


	public CategoryRequest(ResultCallback<WeeklyGiftParser> resultCallback) {
		super(resultCallback);
	}

    @Override
    public int getId() {
        return 10002074;
    }

    @Override
	public String getUrl() {
		return SnsUrlBuilder2.getAppConfigUrl();
	}

	/**
	 * A new parser is built on each call, so separate responses never share parser state.
	 */
	@Override
	public BaseParser createResult() {
		return new WeeklyGiftParser();
	}

	@Override
	public boolean reset() {
		return true;
	}
}

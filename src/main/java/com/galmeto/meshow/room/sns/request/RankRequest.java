/*
 * Plain HttpTask with no parameters that fetches the rank URL and parses the reply with a
 * TitleListParser.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.TitleListParser;

public class RankRequest extends HttpTask {
	/**
	 * Only a callback is needed; no Context is passed to the superclass.
	 */
	public RankRequest(ResultCallback<TitleListParser> callback) {
		super(callback);
	}

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getRankUrl();
	}

	@Override
	public BaseParser createResult() {
		return new TitleListParser();
	}

	@Override
	public int getId() {
		return 50001004;
	}
	
	public boolean isEnabled(){
		return true;
	}
}

/*
 * HttpTask subclass built without a Context that requests one page of the gift list for a type,
 * with page and count passed to the URL, and parses the reply with an AnswerRankParser.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.AnswerRankParser;

public class GiftRequest extends ForegroundHttpTask {

	private int type;
	private int page;
	private int count;

	@Override
	public BaseParser createResult() {
		return createParser();
	}

	public GiftRequest(int type, int page, int count, ResultCallback<AnswerRankParser> callback) {
		super(callback);
		this.type = type;
		this.page = page;
		this.count = count;
	}

	@Override
	public String getUrl() {
		// The three fields are read when the URL is built and never change after construction.
		return SnsUrlBuilder2.getGiftListUrl(this.type, this.page, this.count);
	}

	public AnswerRankParser createParser() {
		return new AnswerRankParser();
	}

	@Override
	public int getId() {
		return 51050403;
	}
	
	public boolean isEnabled()
	{
		return true;
	}
}

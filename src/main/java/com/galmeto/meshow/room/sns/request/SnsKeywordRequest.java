/*
 * Fetches a game ticket for a keyword and parses it with a new AwardBoxParser. getUrl combines the
 * keyword with the current token from AppSettings. The token is read each time the URL is built,
 * not at construction, so a token change between creating and running the task is picked up.
 * getIgnoredCodes gives the base class a fixed two-code list.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.AwardBoxParser;

public class SnsKeywordRequest extends ForegroundHttpTask {

 	String keyword;
  
 	@Override
 	public  BaseParser createResult() {
		return createParser();
	}

 	public SnsKeywordRequest(Context context, String keyword, ResultCallback<AwardBoxParser> callback) {
		super(context, callback);
		this.keyword = keyword;
	}
 	
	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getGameTicketUrl(keyword, AppSettings.getInstance().getToken());
	}

	public AwardBoxParser createParser() {
		return new AwardBoxParser();
	}

	@Override
	public int getId() {
		return 86000053;
	}

	@Override
	public boolean shouldNotify() {
		return true;
	}

 	@Override
 	public long[] getIgnoredCodes(){
 		// Builds a new array on each call, holding 0 and 40000007.
 		return new long[]{0,40000007};
	}
}

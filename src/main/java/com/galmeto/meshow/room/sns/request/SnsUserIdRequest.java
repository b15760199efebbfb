/*
 * Fetches one news item for a user id through SnsUrlBuilder2.getNewsReadUrl and parses it with a
 * new NewsItemParser. equals and hashCode add only userId to the base class's equality, so two
 * requests for the same id compare equal when the superclass agrees.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.NewsItemParser;

public class SnsUserIdRequest extends ForegroundHttpTask {

 	long userId;
  
  	public SnsUserIdRequest(Context context, long userId, ResultCallback<NewsItemParser> callback) {
		super(context, callback);
		this.userId = userId;
	}

 	@Override
 	public String getUrl() {
		return SnsUrlBuilder2.getNewsReadUrl(userId);
	}

	@Override
	public BaseParser createResult() {
		return new  NewsItemParser();
	}

	@Override
	public boolean shouldNotify() {
		return true;
	}

	@Override
	public int getId() {
		return 20006012;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		SnsUserIdRequest that = (SnsUserIdRequest) o;

		return userId == that.userId;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Folds the long as Long.hashCode does. With base hash 0 and userId 100 the result is
		// 0·31+100 = 100, which stays consistent with equals because it also looks only at userId.
		result = 31 * result + (int) (userId ^ (userId >>> 32));
		return result;
	}
}

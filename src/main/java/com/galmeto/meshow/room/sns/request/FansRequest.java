/*
 * HttpTask subclass built without a Context that fetches a user's fans list and parses it with a
 * TopicCommentListParser; two requests are equal when superclass state and user id match.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.TopicCommentListParser;

public class FansRequest extends ForegroundHttpTask {
	long userId;

	public FansRequest( long userId, ResultCallback<TopicCommentListParser> callback) {
		super(callback);
		this.userId = userId;
	}

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getFansListUrl(userId);
	}

	public BaseParser createResult() {
		return new TopicCommentListParser();
	}

	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		FansRequest that = (FansRequest) o;
		return userId == that.userId;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Folds the 64-bit id into an int by XOR of its high and low halves; e.g. userId 1L<<32
		// gives 1, and userId 1 also gives 1.
		result = 31 * result + (int) (userId ^ (userId >>> 32));
		return result;
	}

	@Override
	public int getId() {
		return 20006029;
	}

}

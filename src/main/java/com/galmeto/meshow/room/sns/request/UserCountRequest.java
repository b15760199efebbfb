/*
 * Builds a request keyed by targetId for SnsUrlBuilder2.getUserCountUrl and reads the reply with
 * an AddPraiseParser, the parser FollowRequest3 also uses. One constructor also takes a typed
 * callback, while the other passes only a Context. Equality and hashing add targetId to the base
 * task's.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser;

public class UserCountRequest extends ForegroundHttpTask {

	/**
	 * Package-private and mutable. getUrl, equals and hashCode all read it at call time.
	 */
	long targetId;

	@Override
	public int getId() {
		return 20006019;
	}

    public UserCountRequest(Context context, long targetId, ResultCallback<AddPraiseParser> callback) {
        super(context, callback);
		this.targetId = targetId;
    }

    public UserCountRequest(Context context, long targetId) {
        super(context);
		this.targetId = targetId;
    }

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getUserCountUrl(targetId);
	}

	@Override
	public BaseParser createResult() {
		return new AddPraiseParser();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		UserCountRequest that = (UserCountRequest) o;

		return targetId == that.targetId;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Folds targetId's two 32-bit halves with XOR. A targetId of 5 gives 31 times the base
		// hash plus 5.
		result = 31 * result + (int) (targetId ^ (targetId >>> 32));
		return result;
	}
}

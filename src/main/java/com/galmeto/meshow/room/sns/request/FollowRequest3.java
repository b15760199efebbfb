/*
 * Builds a request keyed by userId for SnsUrlBuilder2.getFollowUrl and reads the reply with an
 * AddPraiseParser. It can be made with a typed callback and no Context, or with a Context and no
 * callback. Equality and hashing add userId to the base task's own.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser;

public class FollowRequest3 extends ForegroundHttpTask {

	private long userId;

	@Override
	public int getId() {
		return 20006028;
	}

    public FollowRequest3(long userId, ResultCallback<AddPraiseParser> callback) {
        super(callback);
		this.userId = userId;
    }

    public FollowRequest3(Context context, long userId){
        super(context);
        this.userId = userId;
    }

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getFollowUrl(userId);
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

		FollowRequest3 that = (FollowRequest3) o;

		// Reached only after the class check and super.equals both pass.
		return userId == that.userId;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Folds the 64-bit id into 32 bits by XOR of its halves. For example, userId 4294967301
		// (high half 1, low half 5) adds 1^5 = 4.
		result = 31 * result + (int) (userId ^ (userId >>> 32));
		return result;
	}
}

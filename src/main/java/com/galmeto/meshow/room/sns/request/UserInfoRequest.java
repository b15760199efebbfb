/*
 * ForegroundHttpTask with no callback that fetches a user's info and reads the reply with a
 * SimpleParser; requests are equal when superclass state and user id match.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class UserInfoRequest extends ForegroundHttpTask {

	private long userId;

	public UserInfoRequest(Context context, long userId) {
		// Only the Context goes to the superclass; no ResultCallback is supplied.
		super(context);
		this.userId = userId;
	}

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getUserInfoUrl(this.userId);
	}

	@Override
	public BaseParser createResult() {
		return new SimpleParser();
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public int getId() {
		return 20006003;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		UserInfoRequest that = (UserInfoRequest) o;

		return userId == that.userId;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// XOR of the id's high and low halves, so the 64-bit id hashes into an int.
		result = 31 * result + (int) (userId ^ (userId >>> 32));
		return result;
	}
}

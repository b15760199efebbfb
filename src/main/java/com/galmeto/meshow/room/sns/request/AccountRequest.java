/*
 * ForegroundHttpTask that builds the account URL for a user id and parses the reply with a
 * GuardListParser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.GuardListParser;

public class AccountRequest extends ForegroundHttpTask {

	private long userId;

	public AccountRequest(Context context, long userId, ResultCallback<GuardListParser> callback) {
		super(context, callback);
		this.userId = userId;
	}
	
	public boolean isEnabled() {
		return true;
	}

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getAccountUrl(this.userId);
	}

	@Override
	public BaseParser createResult() {
		return new GuardListParser();
	}

	@Override
	public int getId() {
		return 20031003;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Superclass state must match before the user ids are compared.
		if (!super.equals(o)) return false;

		AccountRequest that = (AccountRequest) o;

		// Seen from this request, a positive userId must equal the other's exactly, while a zero
		// or negative userId only matches an other userId of 0; e.g. this -3 matches 0 but not -4.
		if (userId > 0 && userId != that.userId) return false;
		if (userId <= 0 && that.userId != 0) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// The cast keeps only the low 32 bits of userId.
		result = 31 * result + (int) userId;
		return result;
	}
}

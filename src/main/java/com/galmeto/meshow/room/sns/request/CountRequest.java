/*
 * ForegroundHttpTask that fetches a count for a user and reads the value under the key count with
 * a KeyedParser of Integer. Equality treats every zero or negative user id as the same request.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.KeyedParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class CountRequest extends ForegroundHttpTask {

	private long userId;

	@Override
	public BaseParser createResult() {
		return createParser();
	}

	public CountRequest(Context ctx, long userId, ResultCallback<KeyedParser<Integer>> callback) {
		super(ctx, callback);
		this.userId = userId;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getCountUrl(this.userId);
	}

	public KeyedParser<Integer> createParser() {
		// The anonymous subclass only fixes the key that is read from the reply.
		return new KeyedParser<Integer>() {
			@Override
			public String getKey() {
				return "count";
			}
		};
	}

	@Override
	public int getId() {
		return 51010501;
	}

	/**
	 * A positive userId must match exactly. A zero or negative userId matches any request whose
	 * userId is zero or negative.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		CountRequest that = (CountRequest) o;

		if (userId > 0 && userId != that.userId) return false;
		if (userId <= 0 && that.userId > 0) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Zero and negative ids all contribute 0, so requests equal under that rule share this
		// part of the hash; e.g. -5 and 0 both add 0, while 7 adds 7.
		result = 31 * result + (int) (userId > 0 ? userId : 0);
		return result;
	}
}

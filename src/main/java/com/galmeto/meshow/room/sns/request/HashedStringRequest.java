/*
 * Sends a string value to SnsUrlBuilder2.getHashedStringUrl together with the fixed arguments 8
 * and 1, and reads the reply with a new SimpleParser. It extends HttpTask rather than
 * ForegroundHttpTask, and its equality and hashing add value to the base task's.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class HashedStringRequest extends HttpTask {

	/**
	 * Package-private and not final. getUrl, equals and hashCode read it at call time, so a change
	 * here alters the URL and the equality key alike.
	 */
	String value;

    public HashedStringRequest(Context context, String value,
			ResultCallback<SimpleParser> callback) {
        super(context, callback);
		this.value = value;
    }

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getHashedStringUrl(value, 8, 1);
	}

	@Override
	public BaseParser createResult() {
		return new SimpleParser();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public int getId() {
		return 10001022;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		HashedStringRequest that = (HashedStringRequest) o;

		// Null-tolerant: two requests that both hold null are equal, and a null value adds 0 to
		// the hash below.
		return value != null ? value.equals(that.value) : that.value == null;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (value != null ? value.hashCode() : 0);
		return result;
	}
}

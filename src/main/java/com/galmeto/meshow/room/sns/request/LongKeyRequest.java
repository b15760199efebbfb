/*
 * Builds a request keyed by targetId for SnsUrlBuilder2.getLongKeyUrl and reads the reply with a
 * SimpleParser. Only a Context is taken, so no callback is set here. Equality and hashing add
 * targetId to what the base task compares.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class LongKeyRequest extends ForegroundHttpTask {

	/**
	 * Package-private and mutable. Changing it alters both the URL and the hash, so a request
	 * already held in a hash-based collection would no longer be found under its old hash.
	 */
	long targetId;

	@Override
	public int getId() {
		return 20006006;
	}

    public LongKeyRequest(Context context, long targetId) {
        super(context);
		this.targetId = targetId;
    }

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getLongKeyUrl(targetId);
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
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		LongKeyRequest that = (LongKeyRequest) o;

		return targetId == that.targetId;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Folds the two halves by XOR. targetId 7 adds 7, while targetId -1 gives
		// 0xFFFFFFFF00000000, which truncates to 0.
		result = 31 * result + (int) (targetId ^ (targetId >>> 32));
		return result;
	}
}

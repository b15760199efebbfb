/*
 * Requests SnsUrlBuilder2.getUserStatusUrl for a userId given with a Context, and reads the reply
 * with a SimpleParser. No callback is passed to the base task. Equality and hashing cover type and
 * userId on top of the base task's.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class UserStatusRequest extends ForegroundHttpTask {

	private int type;
	private long userId;

	@Override
	public BaseParser createResult() {
		return createParser();
	}


	@Override
	public int getId() {
		return 10005064;
	}

    public UserStatusRequest(Context context, long userId) {
        super(context);
		this.userId = userId;
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		UserStatusRequest that = (UserStatusRequest) o;

		// Both fields must match, and this is checked only after the class check and super.equals
		// pass.
		return type == that.type && userId == that.userId;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + type;
		// type enters the hash before userId. With base hash 0, type 0 and userId 3, the result is
		// 31*(31*0+0)+3 = 3.
		result = 31 * result + (int) (userId ^ (userId >>> 32));
		return result;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getUserStatusUrl(userId);
	}

	public SimpleParser createParser() {
		return new SimpleParser();
	}


}

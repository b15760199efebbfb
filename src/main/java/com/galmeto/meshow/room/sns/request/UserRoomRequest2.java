/*
 * Requests SnsUrlBuilder2.getUserRoomUrl for a userId and reads the reply with a MyPropsParser
 * made through createParser. Equality and hashing add userId to the base task's.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.MyPropsParser;

public class UserRoomRequest2 extends ForegroundHttpTask {

	/**
	 * Being final, it cannot change after construction, so this field's part of the URL and of the
	 * hash stays fixed.
	 */
	private final long userId;

	@Override
	public BaseParser createResult() {
		return createParser();
	}


	@Override
	public int getId() {
		return 10005019;
	}

    public UserRoomRequest2(Context context, long userId, ResultCallback<MyPropsParser> callback) {
        super(context, callback);
		this.userId = userId;
    }

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getUserRoomUrl(userId);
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

		UserRoomRequest2 that = (UserRoomRequest2) o;

		return userId == that.userId;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// For userId 10 and a base hash h, the result is 31*h + 10.
		result = 31 * result + (int) (userId ^ (userId >>> 32));
		return result;
	}

	public MyPropsParser createParser() {
		return new MyPropsParser();
	}
}

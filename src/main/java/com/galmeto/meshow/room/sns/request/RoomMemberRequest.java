/*
 * ForegroundHttpTask that fetches a room member list for a user id and type and parses it with a
 * RoomListParser; requests are equal when superclass state, user id and type all match.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class RoomMemberRequest extends ForegroundHttpTask {

	/**
	 * Both fields are final, so the values equals and hashCode read are fixed once the request is
	 * built.
	 */
	private final long userId;
	private final int type;

	@Override
	public BaseParser createResult() {
		return createParser();
	}

	public RoomMemberRequest(Context context, long userId,int type, ResultCallback<RoomListParser> callback) {
		super(context, callback);
		this.userId = userId;
		this.type = type;
	}

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getRoomMemberUrl(this.userId,this.type);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RoomMemberRequest that = (RoomMemberRequest) o;

		if (userId != that.userId) return false;
		return type == that.type;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Folds userId's high and low 32 bits with XOR, then mixes in type; e.g. userId 5 and type
		// 2 give 31 * (31 * super + 5) + 2.
		result = 31 * result + (int) (userId ^ (userId >>> 32));
		result = 31 * result + type;
		return result;
	}

	public RoomListParser createParser() {
		return new RoomListParser();
	}

	@Override
	public int getId() {
		return 10003013;
	}
	
	public boolean isEnabled(){return true;}
}

/*
 * ForegroundHttpTask that sends a room id to the room-code URL and reads the reply with a
 * SimpleParser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class RoomCodeRequest extends ForegroundHttpTask {

	/**
	 * Package-private and set only in the constructor; getUrl reads it.
	 */
	long roomId;

	@Override
	public BaseParser createResult() {
		// Returns a new parser on each call via createParser.
		return createParser();
	}

	public RoomCodeRequest(Context ctx, long roomId, ResultCallback<SimpleParser> callback) {
		super(ctx, callback);
		this.roomId = roomId;
	}

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getRoomCodeUrl(roomId);
	}

	public SimpleParser createParser() {
		return new SimpleParser();
	}

	@Override
	public int getId() {
		return 10004016;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}
}

/*
 * ForegroundHttpTask that fetches room info for a room id and reads the reply with a SimpleParser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;

public class RoomInfoRequest extends ForegroundHttpTask {

	private long roomId;

	@Override
	public BaseParser createResult() {
		// Delegates to createParser, so overriding that method swaps the parser.
		return createParser();
	}

	public RoomInfoRequest(Context context, long roomId, ResultCallback<SimpleParser> callback) {
		super(context, callback);
		this.roomId = roomId;
	}

	@Override
	public String getUrl() {
		// Builds the URL from ApiUrls rather than SnsUrlBuilder2.
		return ApiUrls.getRoomInfoUrl(this.roomId);
	}

	public SimpleParser createParser() {
		return new SimpleParser();
	}

	@Override
	public int getId() {
		return 51060103;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}
}

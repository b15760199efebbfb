/*
 * Fetches a window of actor news for one room. roomId, offset and count go unchanged to
 * SnsUrlBuilder2.getActorNewsUrl, and a new UserNewsParser parses the reply for the callback. No
 * range check is done here, so a zero or negative offset or count reaches the URL builder as
 * given.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.UserNewsParser;

public class SnsDataRequest extends ForegroundHttpTask {

	private long roomId;
 	private int offset;
 	private int count;
  	@Override
  	public  BaseParser createResult() {
		return createParser();
	}

 	public SnsDataRequest(Context context, long roomId, int offset, int count, ResultCallback<UserNewsParser> callback) {
		super(context, callback);
		this.roomId = roomId;
		this.offset = offset;
		this.count = count;
	}

 	@Override
 	public String getUrl() {
		return SnsUrlBuilder2.getActorNewsUrl(roomId, offset, count);
	}

 	public UserNewsParser createParser() {
		return new UserNewsParser();
	}

	@Override
	public int getId() {
		return 20006030;
	}

	@Override
	public boolean shouldNotify() {
		return true;
	}
}

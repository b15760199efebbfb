/*
 * Fetches room info for one user id through ApiUrls.getRoomInfoUrl, not SnsUrlBuilder2, and parses
 * it with a new RoomMedalParser that the callback receives. It extends HttpTask and takes no
 * Context.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.meshow.room.sns.httpparser.RoomMedalParser;

public class SnsSimpleLongRequest extends HttpTask {

    private long userId;
    public SnsSimpleLongRequest(ResultCallback<RoomMedalParser> callback, long userId) {
		super(callback);
		this.userId = userId;
 	}
 	@Override
 	public String getUrl() {
		return ApiUrls.getRoomInfoUrl(userId);
	}
	@Override
	public BaseParser createResult() {
		return new RoomMedalParser();
	}
	@Override
	public boolean shouldNotify() {
		return true;
	}
	@Override
	public int getId() {
		return 10005066;
	}
}

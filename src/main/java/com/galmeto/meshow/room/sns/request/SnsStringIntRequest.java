/*
 * Fetches a page of user search results for a name, flag and count through
 * SnsUrlBuilder2.getSearchUserPageUrl and parses them with a new RoomListParser. It extends
 * HttpTask with a Context. The name goes to the URL builder as given, including null or empty,
 * with no check here.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class SnsStringIntRequest extends HttpTask {

	private String name;
	private int flag;
	private int count;

 	public SnsStringIntRequest(Context context, ResultCallback<RoomListParser> callback, String name, int flag, int count) {
		super(context, callback);
		this.name = name;
		this.flag = flag;
		this.count = count;
	}

 	@Override
 	public String getUrl() {
		return SnsUrlBuilder2.getSearchUserPageUrl(name,flag,count);
	}

	@Override
	public BaseParser createResult() {
		return new RoomListParser();
	}

	@Override
	public boolean shouldNotify() {
		return true;
	}

	@Override
	public int getId() {
		return 10002008;
	}
}

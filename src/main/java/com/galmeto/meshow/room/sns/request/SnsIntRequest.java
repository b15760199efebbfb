/*
 * Fetches city data from the CDN URL that SnsUrlBuilder2.getCityCdnUrl builds from a single type
 * int, and parses it with a new ChannelParser for the callback. The type is fixed at construction,
 * so a different type needs a new request object.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.ChannelParser;

public class SnsIntRequest extends ForegroundHttpTask {

	private int type;
    @Override
    public  BaseParser createResult() {
		return createParser();
	}

 	public SnsIntRequest(Context context, int type, ResultCallback<ChannelParser> callback) {
		super(context, callback);
		this.type = type;
	}

 	@Override
 	public String getUrl() {
		return SnsUrlBuilder2.getCityCdnUrl(type);
	}

 	public ChannelParser createParser() {
		return new ChannelParser();			
	}

	@Override
	public boolean shouldNotify() {
		return true;
	}

	@Override
	public int getId() {
		return 50001003;
	}
}

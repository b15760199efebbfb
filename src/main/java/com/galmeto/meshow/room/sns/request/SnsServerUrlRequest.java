/*
 * Fetches data parsed by a new WsAddressParser. The URL is the ServerUrlEnv one-to-one room server
 * base with the CommonSettings profile value appended directly. The task takes only a callback and
 * no request parameters.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.meshow.room.sns.httpparser.WsAddressParser;

public class SnsServerUrlRequest extends HttpTask {
	
    @Override
    public  BaseParser createResult() {
		return createParser();
	}

 	public SnsServerUrlRequest(ResultCallback callback) {
		super(callback);
	}

 	@Override
 	public String getUrl() {
		// Plain concatenation with no separator added, so the profile value must carry any path or
		// query characters it needs. Both parts are read on every getUrl call.
		return ServerUrlEnv.ONE_TO_ONE_ROOM__SERVER.getUrl() + CommonSettings.getInstance().getProfileC();
	}

 	public WsAddressParser createParser() {
		return new WsAddressParser();
	}

 	@Override
 	public int getId() {
		return 0;
	}
}

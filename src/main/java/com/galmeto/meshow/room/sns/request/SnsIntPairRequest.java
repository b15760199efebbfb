/*
 * Fetches a server list for a type and subType pair. Both ints go to SnsUrlBuilder2.getTypeListUrl
 * in that order, and a new ServerListParser parses the reply for the callback. The builder takes
 * them by position, so swapping them in the constructor call swaps them in the URL.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.ServerListParser;

public class SnsIntPairRequest extends ForegroundHttpTask {

	private int type;
 	private int subType;
  
  	@Override
  	public  BaseParser createResult() {
		return createParser();
	}
 	public SnsIntPairRequest(Context context, int type, int subType, ResultCallback<ServerListParser> callback) {
		super(context, callback);
		this.type = type;
		this.subType = subType;
	}

 	@Override
 	public String getUrl() {
		return SnsUrlBuilder2.getTypeListUrl(type, subType);
	}

 	public ServerListParser createParser() {
		return new ServerListParser();
	}
 
	@Override
	public int getId() {
		return 51060104;
	}

	@Override
	public boolean shouldNotify() {
		return true;
	}
}

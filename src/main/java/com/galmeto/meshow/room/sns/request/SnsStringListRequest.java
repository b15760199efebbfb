/*
 * Fetches actors in a batch for a list of string ids. type and idList go to
 * SnsUrlBuilder2.getBatchActorUrl, and a new ActorListParser parses the reply for the callback.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.ActorListParser;

import java.util.ArrayList;

public class SnsStringListRequest extends ForegroundHttpTask {

	private int type;
 	private ArrayList<String> idList;
  
  	@Override
  	public  BaseParser createResult() {
		return createParser();
	}
 	public SnsStringListRequest(Context context, int type, ArrayList<String> idList, ResultCallback<ActorListParser> callback) {
		super(context, callback);
		this.type = type;
		// The list reference is kept, not copied, so changes the caller makes to the list before
		// getUrl runs show up in the URL.
		this.idList = idList;
	}

 	@Override
 	public String getUrl() {
		return SnsUrlBuilder2.getBatchActorUrl(type, idList);
	}

 	public ActorListParser createParser() {
		return new ActorListParser();
	}

	@Override
	public int getId() {
		return 50001105;
	}

	@Override
	public boolean shouldNotify() {
		return true;
	}
}

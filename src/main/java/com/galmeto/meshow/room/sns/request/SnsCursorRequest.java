/*
 * Fetches a RankingListParser result for one user, paged by a cursor; getUrl passes userId and
 * cursor to SnsUrlBuilder2's actor relation URL. The two constructors differ only in whether a
 * cursor is given. getIgnoredCodes gives the base class a fixed two-code list.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.RankingListParser;

public class SnsCursorRequest extends ForegroundHttpTask {

	/**
	 * -1 is the value sent when the three-argument constructor is used; the four-argument one
	 * overwrites it with whatever the caller passes, including -1.
	 */
	long cursor = -1;
 	long userId;

  	@Override
  	public  BaseParser createResult() {
		return createParser();
	}

 	public SnsCursorRequest(Context context, long userId,long cursor, ResultCallback<RankingListParser> callback) {
		super(context, callback);
		this.cursor = cursor;
		this.userId = userId;
	}

 	public SnsCursorRequest(Context context, long userId, ResultCallback<RankingListParser> callback) {
		super(context, callback);
		this.userId = userId;
	}

 	@Override
 	public String getUrl() {
		return SnsUrlBuilder2.getActorRelationUrl(userId, cursor);
	}

 	public RankingListParser createParser() {
		return new RankingListParser();
	}

	@Override
	public int getId() {
		return 51020101;
	}
	@Override
	public boolean shouldNotify() {
		return true;
	}

 	@Override
 	public long[] getIgnoredCodes(){
 		// Builds a new array on each call, so a caller that changes it does not affect later
 		// results; it holds 0 and 10000000.
 		return new long[]{0,10000000};
	}
}

/*
 * ForegroundHttpTask that requests a page of the level list by type, page and count and parses the
 * reply with a DollRoomParser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.DollRoomParser;

public class LevelRequest extends ForegroundHttpTask {

	private int page;
	private int count;
	private int type;

	@Override
	public BaseParser createResult() {
		// Each call returns a new parser from createParser.
		return createParser();
	}

	/**
	 * The constructor takes type before page and count, and getUrl passes them in that same type,
	 * page, count order.
	 */
	public LevelRequest(Context ctx, int type, int page, int count, ResultCallback<DollRoomParser> callback) {
		super(ctx, callback);
		this.page = page;
		this.count = count;
		this.type = type;
	}

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getLevelUrl(this.type, this.page, this.count);
	}

	public DollRoomParser createParser() {
		return new DollRoomParser();
	}

	@Override
	public int getId() {
		return 51070202;
	}
	
	public boolean isEnabled()
	{
		return true;
	}
}

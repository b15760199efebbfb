/*
 * Requests one page for a type id through SnsUrlBuilder2.getActorRoomListUrl and parses it with
 * RecommendRoomParser; no Context is taken.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RecommendRoomParser;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class TypeListRequest extends HttpTask {
	private int typeId;

	private int pageNo;

	/**
	 * The callback comes first, then typeId and pageNo, both ints, so swapping those two still
	 * compiles.
	 */
	public TypeListRequest(ResultCallback<RecommendRoomParser> resultCallback,int typeId ,int pageNo) {
		super(resultCallback);
		this.typeId = typeId;
		this.pageNo = pageNo;
	}

	@Override
	public int getId() {
		return 55000001;
	}

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getActorRoomListUrl(typeId,pageNo);
	}

	@Override
	public BaseParser createResult() {
		return new RecommendRoomParser();
	}

	@Override
	public boolean reset() {
		return true;
	}
}

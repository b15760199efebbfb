/*
 * Fetches a room list for an area, built from four ints by SnsUrlBuilder2.getAreaListUrl and
 * parsed by a new RoomListParser. It extends HttpTask rather than ForegroundHttpTask and does not
 * override shouldNotify. Its fields are final, so equals and hashCode, which use all four plus the
 * base class's equality, stay stable while the request is held.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class SnsQuadRequest extends HttpTask {

	private final int typeId;
 	private final int subType;
 	private final int flag;
 	private final int index;

  	/**
  	 * The argument order is typeId, index, subType, flag. It differs from the field declaration
  	 * order but matches the order getUrl passes them on, so callers must follow the constructor's
  	 * order.
  	 */
  	public SnsQuadRequest(int typeId, int index, int subType, int flag, ResultCallback<RoomListParser> callback) {
		super(callback);
		this.typeId = typeId;
		this.subType = subType;
		this.flag = flag;
		this.index = index;
	}

  	@Override
  	public  BaseParser createResult() {
		return createParser();
	}

 	@Override
 	public boolean equals(Object o) {
 		if (this == o) return true;
 		if (o == null || getClass() != o.getClass()) return false;
 		if (!super.equals(o)) return false;

 		SnsQuadRequest that = (SnsQuadRequest) o;

 		// index is part of equals and hashCode, so requests for different pages count as
 		// different requests, matching their different URLs.
 		if (typeId != that.typeId) return false;
 		if (index != that.index) return false;
 		if (subType != that.subType) return false;
 		return flag == that.flag;

 	}

 	@Override
 	public int hashCode() {
 		// Fields are folded in declaration order, not in the order equals checks them; this does
 		// not affect correctness because both methods use the same four fields.
 		int result = super.hashCode();
 		result = 31 * result + typeId;
 		result = 31 * result + subType;
 		result = 31 * result + flag;
 		result = 31 * result + index;
 		return result;
 	}

 	@Override
 	public String getUrl() {
		// index goes second here, as in the constructor.
		return SnsUrlBuilder2.getAreaListUrl(typeId, index, subType, flag);
	}

 	public RoomListParser createParser() {
 		return new RoomListParser();
	}

	@Override
	public int getId() {
		return 10002037;
	}

}

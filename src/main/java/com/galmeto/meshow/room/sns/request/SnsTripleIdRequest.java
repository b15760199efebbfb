/*
 * Fetches a window of comments for a room. roomId, offset and count build the URL through
 * SnsUrlBuilder2.getNewsListUrl, and a new CommentListParser parses the reply. getIgnoredCodes
 * gives the base class a fixed two-code list. equals and hashCode use the same three fields plus
 * the base class's equality.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.CommentListParser;

public class SnsTripleIdRequest extends ForegroundHttpTask {

	long roomId;
 	int offset;
 	int count;
  
  	public SnsTripleIdRequest(Context context, long roomId, int offset, int count, ResultCallback<CommentListParser> callback) {
		super(context, callback);
		this.roomId = roomId;
		this.offset = offset;
		this.count = count;
	}
	
	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getNewsListUrl(roomId, offset, count);
	}

	@Override
	public BaseParser createResult() {
		return new CommentListParser();
	}

	@Override
	public boolean shouldNotify() {
		return true;
	}

	@Override
	public int getId() {
		return 20006007;
	}

 	@Override
 	public long[] getIgnoredCodes(){
 		// Builds a new array on each call, holding 0 and 6070005.
 		return new long[]{0,6070005};
	}

 	@Override
 	public boolean equals(Object o) {
 		if (this == o) return true;
 		if (o == null || getClass() != o.getClass()) return false;
 		if (!super.equals(o)) return false;

 		SnsTripleIdRequest that = (SnsTripleIdRequest) o;

 		if (roomId != that.roomId) return false;
 		if (offset != that.offset) return false;
 		return count == that.count;

 	}

 	@Override
 	public int hashCode() {
 		int result = super.hashCode();
 		// roomId is folded by XORing its two 32-bit halves. With base hash 0, roomId 7, offset 0
 		// and count 20 the result is (7·31+0)·31+20 = 6747.
 		result = 31 * result + (int) (roomId ^ (roomId >>> 32));
 		result = 31 * result + offset;
 		result = 31 * result + count;
 		return result;
 	}
}

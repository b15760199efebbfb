/*
 * Fetches a topic comment list for a start and count, built by SnsUrlBuilder2.getTopicCountUrl and
 * parsed by a new TopicCommentListParser. equals and hashCode add start and count to the base
 * class's equality, so two requests for the same window are equal only if the superclass also
 * agrees.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.TopicCommentListParser;

public class SnsPairRequest extends ForegroundHttpTask {

 	int start;
 	int count;
  
   	public SnsPairRequest(int start, int count, ResultCallback<TopicCommentListParser> callback) {
		super(callback);
		this.start = start;
		this.count = count;
	}

 	@Override
 	public String getUrl() {
		return SnsUrlBuilder2.getTopicCountUrl(start, count);
	}

 	@Override
 	public BaseParser createResult() {
		return new TopicCommentListParser();
	}

	@Override
	public boolean shouldNotify() {
		return true;
	}

 	@Override
 	public boolean equals(Object o) {
 		if (this == o) return true;
 		if (o == null || getClass() != o.getClass()) return false;
 		if (!super.equals(o)) return false;

 		SnsPairRequest that = (SnsPairRequest) o;

 		if (start != that.start) return false;
 		return count == that.count;

 	}

 	@Override
 	public int hashCode() {
 		int result = super.hashCode();
 		// With base hash 0, start 10 and count 20 the result is (0·31+10)·31+20 = 330. equals uses
 		// the same two fields, so equal objects keep equal hashes.
 		result = 31 * result + start;
 		result = 31 * result + count;
 		return result;
 	}

 	@Override
 	public int getId() {
		return 20006021;
	}
}

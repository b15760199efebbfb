/*
 * Fetches a topic list for a start and end index from SnsUrlBuilder2.getPayListUrl. createResult
 * returns an anonymous TopicListParser that overrides only getCountTotalKey and inherits all other
 * behaviour.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.TopicListParser;

public class SnsNewsCountRequest extends ForegroundHttpTask {

 	int startIndex;
 	int endIndex;
  
   	public SnsNewsCountRequest(ResultCallback<TopicListParser> callback, int startIndex, int endIndex) {
		super(callback);
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

 	@Override
 	public String getUrl() {
		return SnsUrlBuilder2.getPayListUrl(startIndex, endIndex);
	}

 	@Override
 	public BaseParser createResult() {
		return new  TopicListParser() {
			@Override
			public String getCountTotalKey() {
				// Replaces the key that TopicListParser would otherwise report; each createResult
				// call builds a new anonymous parser with this override.
				return "newsCount";
			}							
		};
		
	}


	@Override
	public boolean shouldNotify() {
		return true;
	}

	@Override
	public int getId() {
		return 20000406;
	}
}

/*
 * Passes name, id, token and extra to SnsUrlBuilder2.getMultiParamUrl in constructor order and
 * reads the reply with a new SimpleParser. The fields are set once in the constructor and read
 * only when getUrl runs.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class MultiParamRequest extends ForegroundHttpTask {

	private String name;
	private long id;
	private String token;
	private String extra;

	@Override
	public BaseParser createResult() {
		return createParser();
	}


	@Override
	public int getId() {
		return 51060507;
	}

    public MultiParamRequest(Context context, String name, long id, String token, String extra, ResultCallback<SimpleParser> callback) {
        super(context, callback);
		this.name = name;
		this.id = id;
		this.token = token;
		this.extra = extra;
    }

	@Override
	public String getUrl() {
		// The order here must match the builder's parameter order. The String neighbours token and
		// extra could be swapped without any compile error.
		return SnsUrlBuilder2.getMultiParamUrl(name, id, token, extra);
	}

	public SimpleParser createParser() {
		return new SimpleParser();
	}


}

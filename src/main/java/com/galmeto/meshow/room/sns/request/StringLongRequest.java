/*
 * Requests SnsUrlBuilder2.getStringLongUrl for a string key and a long id, and reads the reply
 * with a new SimpleParser. Both values are fixed at construction and read when getUrl runs.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class StringLongRequest extends ForegroundHttpTask {

	private String key;
	/**
	 * This field is separate from the inherited getId(), which returns a fixed number instead of
	 * it.
	 */
	private long id;

	@Override
	public BaseParser createResult() {
		return createParser();
	}


	@Override
	public int getId() {
		return 51060506;
	}

    public StringLongRequest(Context context, String key, long id, ResultCallback<SimpleParser> callback) {
        super(context, callback);
		this.key = key;
		this.id = id;
    }

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getStringLongUrl(key, id);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	public SimpleParser createParser() {
		return new SimpleParser();
	}
}

/*
 * Requests SnsUrlBuilder2.getStringUrl for one string key and reads the reply with a new
 * SimpleParser. The key comes before the callback in the constructor.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class StringRequest extends ForegroundHttpTask {

	private String key;

	@Override
	public BaseParser createResult() {
		return createParser();
	}


	@Override
	public int getId() {
		return 51060510;
	}

    public StringRequest(Context context, String key, ResultCallback<SimpleParser> callback) {
        super(context, callback);
		this.key = key;
    }

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getStringUrl(key);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	/**
	 * createResult delegates here, so changing this parser type changes what both methods return.
	 */
	public SimpleParser createParser() {
		return new SimpleParser();
	}


}

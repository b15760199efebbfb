/*
 * Requests SnsUrlBuilder2.getPlainStringUrl for one string key and reads the reply with a new
 * SimpleParser built through createParser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class PlainStringRequest extends ForegroundHttpTask {

	private String key;

	@Override
	public BaseParser createResult() {
		return createParser();
	}


	@Override
	public int getId() {
		return 50001028;
	}

    /**
     * The callback comes before key here, while StringRequest takes key first.
     */
    public PlainStringRequest(Context context, ResultCallback<SimpleParser> callback, String key) {
        super(context, callback);
		this.key = key;
    }

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getPlainStringUrl(key);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	public SimpleParser createParser() {
		return new SimpleParser();
	}


}

/*
 * ForegroundHttpTask with no parameters that fetches the config URL and parses the reply with a
 * DeliveryInfoParser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.DeliveryInfoParser;

public class ConfigRequest extends ForegroundHttpTask {

	@Override
	public BaseParser createResult() {
		// Returns a fresh parser from createParser on each call.
		return createParser();
	}

	/**
	 * The callback is a raw ResultCallback, so its parser type is not checked at compile time.
	 */
	public ConfigRequest(Context context, ResultCallback callback) {
		super(context, callback);
	}

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getConfigUrl();
	}

	public DeliveryInfoParser createParser() {
		return new DeliveryInfoParser();
	}

	@Override
	public int getId() {
		return 51060213;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}
}

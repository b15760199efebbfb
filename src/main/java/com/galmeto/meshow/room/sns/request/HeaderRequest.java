/*
 * Requests SnsUrlBuilder2.getHeaderUrl(), which takes no arguments, and reads the reply with a
 * DeviceListParser. createResult delegates to the public createParser, so both return a new parser
 * of the same type.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.DeviceListParser;

public class HeaderRequest extends ForegroundHttpTask {


	@Override
	public BaseParser createResult() {
		return createParser();
	}


	@Override
	public int getId() {
		return 50001029;
	}

    /**
     * The callback is a raw ResultCallback, so the compiler does not tie it to DeviceListParser.
     */
    public HeaderRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getHeaderUrl();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	public DeviceListParser createParser() {
		return new DeviceListParser();
	}


}
